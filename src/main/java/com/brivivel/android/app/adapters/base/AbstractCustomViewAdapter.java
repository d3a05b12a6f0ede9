/*
 * Base adapter for ListView rows. getView reuses the recycled row or inflates getRowLayout()
 * without attaching it, fetches the item from the subclass's getItem, and passes both to bindView.
 * It then sets or clears the row's click handling, depending on whether setOnItemClickListener was
 * given a listener. Subclasses supply the data through getItem and getCount, and fill rows through
 * bindView, often with setTexts.
 */
package com.brivivel.android.app.adapters.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.android.app.R;

/**
 * Rows inflated from one layout (R.layout.row_item unless a subclass names another) and filled by
 * bindView. A row click listener is set only when an OnItemClickListener is given, so that
 * ListView.setOnItemClickListener keeps working otherwise.
 */
public abstract class AbstractCustomViewAdapter<T> extends BaseAdapter {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context mContext;
    private OnItemClickListener<T> mOnItemClickListener;

    public AbstractCustomViewAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is rebound on every call, whether it is recycled or newly inflated, so bindView
        // must set every view it touches.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(getRowLayout(), parent, false);
        T item = getItem(position);
        bindView(row, item);
        if (mOnItemClickListener != null) {
            // The lambda captures the item bound now, and a recycled row gets a new lambda for its
            // new item.
            row.setOnClickListener(v -> mOnItemClickListener.onItemClick(item));
        } else {
            row.setOnClickListener(null);
            // setOnClickListener, even with null, leaves the view clickable, so a recycled row
            // would still swallow ListView item clicks without this call.
            row.setClickable(false);
        }
        return row;
    }

    protected int getRowLayout() {
        return R.layout.row_item;
    }

    protected abstract void bindView(View row, T item);

    /** Fills the shared row's title and subtitle; an empty subtitle is hidden. */
    protected static void setTexts(View row, String title, String subtitle) {
        ((TextView) row.findViewById(R.id.row_title)).setText(title);
        TextView subtitleView = (TextView) row.findViewById(R.id.row_subtitle);
        subtitleView.setText(subtitle);
        // TextUtils.isEmpty is true for both null and "", so a subclass that passes null as the
        // subtitle gets a one-line row.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }
}
