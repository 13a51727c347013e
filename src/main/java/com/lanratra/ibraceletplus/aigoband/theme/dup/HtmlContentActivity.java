/*
 * Shows one document in a WebView, chosen by the `title_name` intent extra. The user manual is
 * loaded from a remote server and chosen by device nickname prefix and system language. The
 * privacy and agreement pages come from bundled assets in Chinese or English. The back icon steps
 * back through the WebView's history.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;

import java.util.Locale;

public class HtmlContentActivity extends BaseActivity {

    @BindView(R.id.wbHelp)
    WebView wbHelp;
    @BindView(R.id.ivBefore)
    ImageView ivBefore;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private String title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before layout so `init` can choose the title and page; the activity must be started
        // with extras.
        title_name = getIntent().getExtras().getString("title_name");
        setContentView(R.layout.activity_html_content);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Followed links load inside this WebView instead of opening another app.
        wbHelp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Remote debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = wbHelp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // A two-letter code such as "zh" or "en"; it picks the manual's language and the asset
        // folder.
        String language = Locale.getDefault().getLanguage();
        // A `title_name` matching none of the three cases loads this empty string.
        String strUrl = "";
        if ("user_manual".equalsIgnoreCase(title_name)) {
            tvTitle.setText(R.string.user_manual);
            String type = "DEFAULT";
            // Only a 12-character nickname gives a type, its first 8 characters, e.g.
            // "ABCDEFGH1234" gives "ABCDEFGH"; otherwise "DEFAULT" is used.
            if (bleDeviceItem != null && bleDeviceItem.getNickname().length() == 12) {
                type = bleDeviceItem.getNickname().substring(0,8);
            }
            strUrl = String.format("http://download.bandvendor.example:8181/docs/app/an_%s_%s1",type, language);
        } else if ("user_privacy".equalsIgnoreCase(title_name)) {
            tvTitle.setText(R.string.user_privacy);
            // Only Chinese has its own folder; any other language, e.g. "fr", falls back to "en".
            strUrl = String.format("file:///android_asset/web/%s/privacy.html",
                    ("zh".equalsIgnoreCase(language))?language:"en");
        } else if ("user_agreement".equalsIgnoreCase(title_name)) {
            tvTitle.setText(R.string.user_agreement);
            strUrl = String.format("file:///android_asset/web/%s/agreement.html",
                    ("zh".equalsIgnoreCase(language))?language:"en");
        }
        wbHelp.loadUrl(strUrl);
    }

    @OnClick(R.id.ivBefore)
    public void onIvBeforeClicked() {
        wbHelp.goBack();
    }
}
