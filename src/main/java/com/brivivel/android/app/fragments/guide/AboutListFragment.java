/*
 * Lists an about feature's items. Each row shows the item's title and a plain-text preview of its
 * HTML, and a tap opens the full HTML in a WebViewFragment.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ListAdapter;

import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.fragments.WebViewFragment;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.items.AboutItem;

import java.util.List;

/**
 * The text items of an about feature: each row its title and text; a tap shows the whole text.
 */
public class AboutListFragment extends AbstractFeatureFragment<AboutFeature> {

    @Override
    protected ListAdapter createAdapter(AboutFeature feature) {
        AboutAdapter adapter = new AboutAdapter(getActivity(), feature.items);
        // The content is passed with isUrl false, so it loads as an HTML string and not as a URL.
        adapter.setOnItemClickListener(item -> getBaseActivity().switchContent(
                WebViewFragment.newInstance(item.title, item.content, false)));
        return adapter;
    }

    private static class AboutAdapter extends ImmutableListCustomViewAdapter<AboutItem> {

        AboutAdapter(Context context, List<AboutItem> items) {
            super(context, items);
        }

        @Override
        protected void bindView(View row, AboutItem item) {
            // Html.fromHtml strips the tags and trim removes surrounding whitespace for the
            // preview; null content leaves the row's text null.
            setTexts(row, item.title, item.content == null ? null : Html.fromHtml(item.content).toString().trim());
        }
    }
}
