/*
 * A ViewPager screen over the items of a config feature. bindView shows or hides the title strip
 * from the arguments and subscribes to the application config. Each emission rebuilds the item
 * list and sets a new ItemsPagerAdapter. Every page is inflated afresh and filled by bindPage
 * according to the item's type: news, tweet or exhibit map.
 */
package com.brivivel.android.app.fragments.guide;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.ItemsFeature;
import com.brivivel.android.app.model.features.base.PageItem;
import com.brivivel.android.app.model.features.items.ExhibitMap;
import com.brivivel.android.app.model.features.items.News;
import com.brivivel.android.app.model.features.items.Tweet;
import com.brivivel.android.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * The pager of a news, twitter or exhibit-map feature: one page per news item, tweet or map image.
 */
public class FeaturePagerFragment extends PagerFragment<PageItem, Feature> {

    /**
     * Argument key for whether the page titles strip is shown; false or missing hides it.
     */
    static final String PARAM_SHOW_TITLES = "PagerFragment.PARAM_SHOW_TITLES";

    @InjectView(R.id.pager_title_strip)
    View mTitleStrip;
    @InjectView(R.id.empty)
    TextView mEmpty;

    @Override
    protected void bindView() {
        mTitleStrip.setVisibility(getArguments().getBoolean(PARAM_SHOW_TITLES) ? View.VISIBLE : View.GONE);
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, mHoustonProvider.getApplicationConfig())
                .subscribe(this::showFeature));
    }

    @SuppressWarnings("unchecked")
    private void showFeature(AppStageConfig config) {
        Feature feature = getFeature(config);
        List<PageItem> items = new ArrayList<>();
        // A feature that is not an ItemsFeature, or has null items, gives zero pages with the
        // empty text shown.
        if (feature instanceof ItemsFeature && ((ItemsFeature) feature).getItems() != null) {
            items.addAll(((ItemsFeature<? extends PageItem>) feature).getItems());
        }
        mEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter per config emission replaces all pages instead of updating them.
        mViewPager.setAdapter(new ItemsPagerAdapter(items));
    }

    private class ItemsPagerAdapter extends PagerAdapter {
        private final List<PageItem> mItems;

        ItemsPagerAdapter(List<PageItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each item builds its own title for the title strip.
            return mItems.get(position).getPageTitle(getActivity());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated afresh and not reused, so bindPage starts from the layout's
            // default state each time.
            View page = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pager_page, container, false);
            bindPage(page, mItems.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key that instantiateItem returns, so identity is enough.
            return view == object;
        }
    }

    private void bindPage(View page, PageItem item) {
        String heading = null;
        Date date = null;
        String text = null;
        String image = null;
        if (item instanceof News) {
            News news = (News) item;
            date = news.date;
            // A news item has no heading; its URL, when present, follows the text after a blank
            // line.
            text = TextUtils.isEmpty(news.url) ? news.text : news.text + "\n\n" + news.url;
        } else if (item instanceof Tweet) {
            Tweet tweet = (Tweet) item;
            heading = item.getPageTitle(getActivity());
            date = tweet.date;
            text = tweet.text;
        } else if (item instanceof ExhibitMap) {
            // A map page has only an image; heading, date and text stay null.
            image = ((ExhibitMap) item).image;
        }
        // Each part left null is passed to Utils.setValueOrHide, so the page shows only the parts
        // its item type has.
        Utils.setValueOrHide(heading, (TextView) page.findViewById(R.id.page_heading));
        // Dates use the device's medium date format.
        Utils.setValueOrHide(date == null ? null : DateFormat.getMediumDateFormat(getActivity()).format(date),
                (TextView) page.findViewById(R.id.page_date));
        Utils.setValueOrHide(text, (TextView) page.findViewById(R.id.page_text));
        ImageView imageView = (ImageView) page.findViewById(R.id.page_image);
        // An empty image hides the image view. The visible branch needs no reset because pages are
        // never reused.
        if (TextUtils.isEmpty(image)) {
            imageView.setVisibility(View.GONE);
        } else {
            Picasso.with(getActivity()).load(image).into(imageView);
        }
    }
}
