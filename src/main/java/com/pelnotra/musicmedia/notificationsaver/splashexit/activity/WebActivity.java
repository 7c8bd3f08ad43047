package com.pelnotra.musicmedia.notificationsaver.splashexit.activity;

import android.os.Bundle;
import android.webkit.WebView;

import util.AppConfig;

/**
 * Shows the privacy policy that the promo-list server links to.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
