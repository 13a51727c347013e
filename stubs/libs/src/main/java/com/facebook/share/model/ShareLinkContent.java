// Stand-in for the Facebook SDK's ShareLinkContent: the code only names the class (ShareDialog.canShow).
package com.facebook.share.model;

public class ShareLinkContent {
}
