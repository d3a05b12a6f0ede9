package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;

/** The left menu's checked-in events: a name and a check-out button each. */
public class MenuEventAdapter extends ImmutableListCustomViewAdapter<EventCardTuple> {

    public interface OnCheckoutListener {
        void onCheckout(EventCardTuple tuple);
    }

    private final OnCheckoutListener mOnCheckoutListener;

    public MenuEventAdapter(Context context, OnCheckoutListener listener) {
        super(context, null);
        mOnCheckoutListener = listener;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.row_menu_event;
    }

    @Override
    protected void bindView(View row, EventCardTuple tuple) {
        ((TextView) row.findViewById(R.id.row_title)).setText(tuple.second.name);
        row.findViewById(R.id.row_checkout).setOnClickListener(v -> mOnCheckoutListener.onCheckout(tuple));
    }
}
