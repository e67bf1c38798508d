/*
 * Shows a help page in a WebView with a progress bar that follows page loading and disappears once
 * loading reaches 100.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallador.rec.R;

public class HelpActivity extends BaseActivity {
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

    /**
     * The title bar's right button does nothing on this screen.
     */
    @Override
    public void onRightClick() {

    }

    public void initView() {
        setTitleText(R.string.label_help);
        mWebView = (WebView) this.findViewById(R.id.mwebview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView.loadUrl("https://www.help-portal.example/faq/faq.html");
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar tracks the reported load percentage from 0 to 100.
                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
                // The bar is hidden only when progress reaches exactly 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
