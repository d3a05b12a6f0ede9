/*
 * Shows either a web page or an HTML string in a WebView. The factory packs the title, content and
 * flag into arguments, and onViewCreated reads them to choose how to load.
 */
package com.brivivel.android.app.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;

/**
 * A web page: a URL, or HTML content given as a string.
 */
public class WebViewFragment extends BaseAppFragment {

    protected static final String CONTENT = "WebViewFragment.CONTENT";
    protected static final String IS_URL = "WebViewFragment.IS_URL";

    @InjectView(R.id.web_view) WebView mWebView;

    public static WebViewFragment newInstance(String title, String content, boolean isUrl) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments(title, content, isUrl));
        return fragment;
    }

    /**
     * Shared with subclasses such as WebViewFeatureFragment so that both use the same argument
     * keys.
     */
    protected static Bundle arguments(String title, String content, boolean isUrl) {
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(CONTENT, content);
        args.putBoolean(IS_URL, isUrl);
        return args;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are required here; the factories always set them.
        String content = getArguments().getString(CONTENT);
        if (getArguments().getBoolean(IS_URL)) {
            // Links open inside the view, not in a browser.
            mWebView.setWebViewClient(new WebViewClient());
            // JavaScript is turned on only for loaded URLs, never for HTML strings.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(content);
        } else {
            // With a null base URL, the string is treated as UTF-8 HTML with nothing to resolve
            // relative links against.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
