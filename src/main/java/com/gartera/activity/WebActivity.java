/*
 * Shows the URL passed in the "webViewActivityUrl" extra in a WebView with JavaScript enabled.
 * Every link navigation stays in the same view, the base context is wrapped by LanguageManager for
 * locale, and the WebView is destroyed with the activity.
 */
package com.gartera.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartera.config.LanguageManager;
import com.gartera.sdk.R;

public class WebActivity extends SdkActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        String aurl = getIntent().getStringExtra("webViewActivityUrl");
        if (TextUtils.isEmpty(aurl)) {
            finish();
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Loading the URL here and returning true keeps each link inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(aurl);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are detached before destroy() so the WebView is fully released with the
            // activity.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the layout and strings are already resolved in the chosen
        // language.
        super.attachBaseContext(LanguageManager.getInstance().initLanguage(newBase));
    }

    @Override
    protected void onNetworkConnected() {

    }

    @Override
    protected void onNetworkDisconnected() {

    }
}
