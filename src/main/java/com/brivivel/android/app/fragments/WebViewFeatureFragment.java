/*
 * Opens a feature's web page: the title and URL are stored with the URL flag set, so
 * WebViewFragment loads it as a page.
 */
package com.brivivel.android.app.fragments;

/**
 * The page of a web view feature: its URL.
 */
public class WebViewFeatureFragment extends WebViewFragment {

    public static WebViewFeatureFragment newInstance(String title, String url) {
        WebViewFeatureFragment fragment = new WebViewFeatureFragment();
        fragment.setArguments(arguments(title, url, true));
        return fragment;
    }
}
