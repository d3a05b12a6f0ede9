/*
 * A compound row view inflated from social_switch. The label comes from android:text, and refresh
 * derives the account name's visibility and the button's connect or disconnect text from the
 * switch. setActive and showSwitch both call refresh, so those two are how to change what the row
 * shows.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brivivel.android.app.R;

/**
 * One social network's row: its label (android:text), the linked account name, a switch and a
 * connect button. The network counts as linked while the switch is on or shown.
 */
public class SocialSwitch extends LinearLayout {

    private final TextView mLabel;
    private final TextView mAccountName;
    private final Switch mSwitch;
    private final Button mConnectButton;

    public SocialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.social_switch, this, true);
        mLabel = (TextView) findViewById(R.id.social_switch_label);
        mAccountName = (TextView) findViewById(R.id.social_switch_account);
        mSwitch = (Switch) findViewById(R.id.social_switch_switch);
        mConnectButton = (Button) findViewById(R.id.social_switch_connect);
        // Reads only android:text from the view's attributes; index 0 is that single entry, and
        // the array must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel.setText(a.getText(0));
        a.recycle();
        // The row starts hidden and unchecked, which refresh turns into a hidden account name and
        // a connect button.
        showSwitch(false);
        setActive(false);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public void setActive(boolean active) {
        // setChecked notifies a switch listener that is already set, so programmatic changes reach
        // it too whenever the state changes.
        mSwitch.setChecked(active);
        refresh();
    }

    public void setAccountName(String name) {
        mAccountName.setText(name);
    }

    public void showSwitch(boolean show) {
        mSwitch.setVisibility(show ? VISIBLE : GONE);
        refresh();
    }

    public void setConnectOnClickListener(View.OnClickListener listener) {
        mConnectButton.setOnClickListener(listener);
    }

    private void refresh() {
        // For example, a switch that is shown but unchecked still counts as linked, which gives a
        // visible account name and the disconnect text.
        boolean linked = mSwitch.isChecked() || mSwitch.getVisibility() == VISIBLE;
        mAccountName.setVisibility(linked ? VISIBLE : GONE);
        mConnectButton.setText(linked ? R.string.social_switch_disconnect : R.string.social_switch_connect);
    }
}
