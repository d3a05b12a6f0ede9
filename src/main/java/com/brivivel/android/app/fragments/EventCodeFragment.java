/*
 * Sends a hidden event's code, refreshes the event tuples list, and then shows the events list.
 * Both steps run in one chain, so a failure in either one gives the same user message.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Takes the code of a hidden event; once accepted the event is listed with the others.
 */
public class EventCodeFragment extends BaseAppFragment implements Injectable {

    @Inject SocialProvider mSocialProvider;
    @Inject ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.code_edit_text) EditText mCodeEditText;

    public static EventCodeFragment newInstance() {
        return new EventCodeFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_event_code;
    }

    @OnClick(R.id.submit_code_button)
    protected void submit() {
        // The code is trimmed first, so spaces around it do not spoil a match. The subscription is
        // tied to the view, so leaving the screen before the answer comes drops the result.
        unsubscrubeOnDestroyView(mSocialProvider.enterEventCode(mCodeEditText.getText().toString().trim())
                .flatMap(event -> mReactiveDataFacade.updateEventTuplesList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tuples -> showEvents(),
                        ex -> Utils.userError(getActivity(), ex, "This code is not valid", "event code error")));
    }

    /**
     * The menu opens this screen in place of the content, so the events list comes next.
     */
    private void showEvents() {
        getBaseActivity().switchContent(EventsListFragment.newInstance(), true, false);
    }

    @Override
    public String getTitle(Context context) {
        return "Event code";
    }
}
