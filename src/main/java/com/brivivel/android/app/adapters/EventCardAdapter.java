package com.brivivel.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Event rows: the card's name, then its dates and venue. */
public class EventCardAdapter extends ImmutableListCustomViewAdapter<EventCardTuple> {

    public EventCardAdapter(Context context, List<EventCardTuple> items) {
        super(context, items);
    }

    @Override
    protected void bindView(View row, EventCardTuple tuple) {
        EventCard card = tuple.second;
        java.text.DateFormat format = DateFormat.getMediumDateFormat(mContext);
        List<String> parts = new ArrayList<>();
        for (Date date : new Date[]{card.startDate, card.endDate}) {
            if (date != null) {
                parts.add(format.format(date));
            }
        }
        String dates = TextUtils.join(" - ", parts);
        parts.clear();
        if (!TextUtils.isEmpty(dates)) {
            parts.add(dates);
        }
        if (!TextUtils.isEmpty(card.venue)) {
            parts.add(card.venue);
        }
        setTexts(row, card.name, TextUtils.join(", ", parts));
    }
}
