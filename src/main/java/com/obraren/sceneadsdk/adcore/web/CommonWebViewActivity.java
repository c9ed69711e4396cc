package com.obraren.sceneadsdk.adcore.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.strings.StringDecoder;

/**
 * The SDK's web page: a WebView loading the url that WebPageLaunchHandler puts in the intent.
 */
public class CommonWebViewActivity extends Activity {

    /** the extra's key, as WebPageLaunchHandler writes it */
    public static final String KEY_URL = StringDecoder.decode("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
