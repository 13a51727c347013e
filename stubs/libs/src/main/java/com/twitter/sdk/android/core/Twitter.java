// Stand-in for Twitter Kit's Twitter: nothing to set up, since TweetComposer hands tweets on to
// the system's share sheet.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
