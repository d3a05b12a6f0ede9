/*
 * Nested class mirrors the JSON nesting, so reaching the URL goes through webview, which may be
 * null.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;

/**
 * A web page: {"webview": {"url": "..."}}.
 */
public class WebViewFeature extends Feature {
    public WebView webview;

    public static class WebView {
        public String url;
    }
}
