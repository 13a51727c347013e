// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat opens with a message. It hands
// the message its intent carries (an app-extend text) to the handler its subclass overrides and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    /** The intent's message: its app-extend text, and whether WeChat asks to show it (else to get it). */
    public static final String EXTRA_EXT_INFO = "wx_ext_info", EXTRA_SHOW = "wx_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_EXT_INFO)) {
            WXMediaMessage msg = new WXMediaMessage();
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
            if (getIntent().getBooleanExtra(EXTRA_SHOW, false)) {
                onShowMessageFromWXReq(msg);
            } else {
                onGetMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
