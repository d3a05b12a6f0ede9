/*
 * Shows the stage timeline in a pull-to-refresh list fed by TimeLineAgregator.agregate(), which
 * replaces the adapter's items on every emission. Reaching the list's end asks the aggregator for
 * entries older than the last backend entry shown, and a pull asks for entries newer than the
 * first one. Neither request updates the list directly; new rows arrive through the same
 * agregate() subscription. Taps on the sign-in item start the login flow, and taps on a map item
 * open that map feature.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.MapFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.features.items.News;
import com.brivivel.android.app.model.features.items.Tweet;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup;
import com.brivivel.android.app.model.timeline.TimeLineEntry;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.TimeLinePhoto;
import com.brivivel.android.app.model.timeline.TimeLinePost;
import com.brivivel.android.app.model.timeline.custom.LoginTimelineItem;
import com.brivivel.android.app.model.timeline.custom.MapCustomTimeLineItem;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.model.timeline.recent.RecentAttendeesItem;
import com.brivivel.android.app.model.timeline.recent.RecentNewsItem;
import com.brivivel.android.app.model.timeline.recent.RecentTwitterItem;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.TimeLineAgregator;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * The stage's timeline: entries, recent items and the app's own items, newest first. Pulling
 * fetches newer entries; reaching the end fetches older ones.
 */
public class TimeLineFragment extends BaseAppFragment implements Injectable, SwipeRefreshLayout.OnRefreshListener {

    @Inject
    TimeLineAgregator mTimeLineAgregator;
    @Inject
    FlowUtils mFlowUtils;
    @Inject
    HoustonProvider mHoustonProvider;

    @InjectView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.empty)
    TextView mEmptyView;

    /**
     * Created in onViewCreated, so it only exists while the fragment has a view; entryId and the
     * scroll listener read the rows it holds.
     */
    private TimeLineAdapter mAdapter;
    /** The entry whose older entries were asked for last, so each end is asked for once. */
    private String mOlderRequestedFor;

    public TimeLineFragment() {
    }

    public static TimeLineFragment newInstance() {
        return new TimeLineFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_time_line;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new TimeLineAdapter(getActivity());
        mAdapter.setOnItemClickListener(this::onItemClick);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // Fires when the last visible row is the list's last row, for example firstVisible
                // 12 + visibleCount 8 >= totalCount 20. The totalCount > 0 check keeps an empty
                // list from asking for older entries. onScroll is called again and again while the
                // end stays in view, which is why loadOlder filters out repeats.
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadOlder();
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.appearance_light_blue,
                R.color.appearance_green, R.color.appearance_yellow,
                R.color.appearance_red);

        // Each emission is the whole list and goes to swap, not an append. The empty text is set
        // back to "nothing yet" on every emission so that it does not keep a failure message.
        // After an error the Rx stream ends, so this view gets no more updates.
        unsubscrubeOnDestroyView(mTimeLineAgregator.agregate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mEmptyView.setText(R.string.screens_nothing_yet);
                    mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.swap(items);
                }, ex -> {
                    mEmptyView.setText(R.string.screens_load_failed);
                    mEmptyView.setVisibility(View.VISIBLE);
                    Timber.e(ex, "timeline failed");
                }));
    }

    /** The id of the first (newest) or last (oldest) backend entry shown, or null. */
    private String entryId(boolean newest) {
        // Only AbstractTimeLineContentItem rows carry a backend id; recent, sign-in and map rows
        // are skipped. For the newest, the loop stops at the first match; for the oldest, it keeps
        // overwriting until the last one. Example: [sign-in, x, y, recent news] gives x as newest
        // and y as oldest. With no content rows it returns null.
        String id = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TimeLineItem item = mAdapter.getItem(i);
            if (item instanceof AbstractTimeLineContentItem) {
                id = ((AbstractTimeLineContentItem) item).id;
                if (newest) {
                    break;
                }
            }
        }
        return id;
    }

    private void loadOlder() {
        String lastId = entryId(false);
        // A request is sent only when the oldest shown id differs from the last one asked for. The
        // same end is therefore requested once, and the next request waits until older rows arrive
        // and change the last id.
        if (lastId != null && !lastId.equals(mOlderRequestedFor)) {
            mOlderRequestedFor = lastId;
            // The update runs without a subscriber; the list emits again when it is stored.
            mTimeLineAgregator.loadOlder(lastId);
        }
    }

    @Override
    public void onRefresh() {
        // The provider refresh runs on every pull, whether or not the list holds any backend
        // entries.
        mHoustonProvider.refresh();
        String firstId = entryId(true);
        // With no content row there is no id to page from, so the spinner stops right after the
        // updateItems call instead of waiting for a result.
        if (firstId == null) {
            mTimeLineAgregator.updateItems(null, null);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // materialize turns completion and errors into ordinary notifications. This
            // one-argument subscriber therefore stops the spinner on success, completion or
            // failure, and an error never reaches a missing error handler.
            unsubscrubeOnDestroyView(mTimeLineAgregator.loadNewer(firstId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .materialize()
                    .subscribe(notification -> mSwipeRefreshLayout.setRefreshing(false)));
        }
    }

    private void onItemClick(TimeLineItem item) {
        if (item instanceof LoginTimelineItem) {
            // The flow decides which fragment comes next; a failure shows its localized message in
            // an alert instead of switching content.
            unsubscrubeOnDestroyView(mFlowUtils.loginOrCompleteProfileFragment()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fragment -> getBaseActivity().switchContent(fragment),
                            ex -> Utils.showAlert(getActivity(), ex.getLocalizedMessage())));
        } else if (item instanceof MapCustomTimeLineItem) {
            MapCustomTimeLineItem map = (MapCustomTimeLineItem) item;
            // Opens the map feature named by the item, with the item's label as the map title.
            // Rows of any other type ignore taps.
            getBaseActivity().switchContent(MapFragment.newInstance(map.featureId, map.label));
        }
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title, not the PARAM_TITLE argument that BaseFragment.getTitle would read.
        return "Timeline";
    }

    private static String ownerName(TimeLineEntry entry) {
        // Reads the name on the entry owner's badge, with "" as the fallback passed to
        // Utils.nullSafe; callers such as the photo-group title then still build a string.
        return Utils.nullSafe(() -> entry.owner.badge.attrs.name, "");
    }

    /** One row per item: a title, a text and, for photos and maps, an image. */
    private static class TimeLineAdapter extends ImmutableListCustomViewAdapter<TimeLineItem> {

        TimeLineAdapter(Context context) {
            // Created without items; rows come from swap calls in onViewCreated.
            super(context, null);
        }

        @Override
        protected void bindView(View row, TimeLineItem item) {
            String title;
            List<String> lines = new ArrayList<>();
            String image = null;
            if (item instanceof TimeLinePost) {
                TimeLinePost post = (TimeLinePost) item;
                title = ownerName(post.entry);
                lines.add(post.entry.attrs.text);
            } else if (item instanceof TimeLineDisplayGroup) {
                List<TimeLinePhoto> photos = ((TimeLineDisplayGroup) item).entry;
                // Titles the group by its first photo's owner and its count, for example "Name: 3
                // photos" or "Name: 1 photo". The first photo also supplies the image, so the
                // group needs at least one photo.
                title = ownerName(photos.get(0).entry) + ": " + photos.size() + (photos.size() == 1 ? " photo" : " photos");
                image = Utils.nullSafe(() -> photos.get(0).entry.attrs.url, null);
                for (TimeLinePhoto photo : photos) {
                    String text = Utils.nullSafe(() -> photo.entry.attrs.text, null);
                    // Only captions with text are added, so a group without captions gets an empty
                    // body.
                    if (!TextUtils.isEmpty(text)) {
                        lines.add(text);
                    }
                }
            } else if (item instanceof QuickPollTimeLineItem) {
                QuickPollTimeLineItem.Poll poll = ((QuickPollTimeLineItem) item).entry;
                title = "Poll: " + poll.question;
                if (poll.options != null) {
                    // Options are joined on one line, for example ["Yes", "No"] becomes "Yes /
                    // No"; with no options the body stays empty.
                    lines.add(TextUtils.join(" / ", poll.options));
                }
            } else if (item instanceof RecentAttendeesItem) {
                title = "New attendees";
                for (Attendee attendee : ((RecentAttendeesItem) item).getItems()) {
                    // An attendee without a readable badge name is listed by id.
                    lines.add(Utils.nullSafe(() -> attendee.badge.attrs.name, attendee.id));
                }
            } else if (item instanceof RecentTwitterItem) {
                title = "Recent tweets";
                for (Tweet tweet : ((RecentTwitterItem) item).getItems()) {
                    lines.add("@" + tweet.user + ": " + tweet.text);
                }
            } else if (item instanceof RecentNewsItem) {
                title = "Recent news";
                for (News news : ((RecentNewsItem) item).getItems()) {
                    lines.add(news.title);
                }
            } else if (item instanceof LoginTimelineItem) {
                title = "Sign in";
                lines.add("Sign in to get your badge and meet the attendees.");
            } else if (item instanceof MapCustomTimeLineItem) {
                MapCustomTimeLineItem map = (MapCustomTimeLineItem) item;
                title = map.label;
                lines.add("Map");
                image = map.url;
            } else {
                // An unknown item type still gets a row, titled by its toString and with no text.
                title = String.valueOf(item);
            }
            setTexts(row, title, TextUtils.join("\n", lines));

            ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
            // A row view may be reused for another item. Any pending load for the old item is
            // cancelled and the old image cleared first, so a late download cannot show in the
            // wrong row.
            Picasso.with(mContext).cancelRequest(icon);
            icon.setImageDrawable(null);
            if (TextUtils.isEmpty(image)) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(image).into(icon);
            }
        }
    }
}
