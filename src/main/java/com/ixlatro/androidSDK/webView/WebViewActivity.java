/*
 * openWebPage starts this activity with the url as an intent extra. onCreate then fills the screen
 * with a new WebView that loads that url. No WebViewClient is set, so link handling is left to the
 * WebView's defaults.
 */
package com.ixlatro.androidSDK.webView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a question's CTA link.
 */
public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";

    /**
     * Starts in a new task when the context is no activity.
     */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
