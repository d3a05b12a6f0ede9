package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.model.features.base.Feature;

import java.util.List;

/** The left menu's features by name; the selected one is highlighted. */
public class FeaturesAdapter extends ImmutableListCustomViewAdapter<Feature> {

    private int mSelectedIndex = -1;

    public FeaturesAdapter(Context context) {
        super(context, null);
    }

    public void setItems(List<Feature> features) {
        swap(features);
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setBackgroundResource(position == mSelectedIndex ? R.color.row_selected : 0);
        return row;
    }

    @Override
    protected void bindView(View row, Feature feature) {
        setTexts(row, feature.name, null);
    }
}
