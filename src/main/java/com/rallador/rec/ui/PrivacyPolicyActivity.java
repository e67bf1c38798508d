/*
 * Shows the privacy policy page in a WebView under a title. A progress bar follows the loading and
 * disappears once progress reaches 100.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallador.rec.R;

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_help);
    }

    public void initView() {
        setTitleText(R.string.label_privacy_policy);
        mWebView = (WebView) findViewById(R.id.mwebview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView.loadUrl("https://vendor.example/privacy/");
        // A plain WebViewClient keeps links followed from the page inside this WebView instead of
        // handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
                // The bar is hidden at 100 and never made visible again, so later page loads run
                // without it.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
