/*
 * Creates an email account from the two input fields and then refreshes the profile. The connect
 * flag, fixed at creation, decides what follows: in connect mode the screen just closes. Otherwise
 * the flow utility picks the next screen, which takes this one's place. Sign-up and profile
 * refresh are chained, so onSignedUp runs only after both succeed, and both subscriptions end with
 * the view.
 */
package com.brivivel.android.app.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Email sign-up. With connect the email is linked to the signed-in profile and the screen closes;
 * otherwise the profile flow goes on (the badge screen).
 */
public class SignupStep2Fragment extends BaseAppFragment implements Injectable {

    private static final String CONNECT = "SignupStep2Fragment.CONNECT";

    @Inject SocialProvider mSocialProvider;
    @Inject ReactiveDataFacade mReactiveDataFacade;
    @Inject FlowUtils mFlowUtils;

    @InjectView(R.id.email_edit_text) EditText mEmailEditText;
    @InjectView(R.id.password_edit_text) EditText mPasswordEditText;

    public static SignupStep2Fragment newInstance(boolean connect) {
        SignupStep2Fragment fragment = new SignupStep2Fragment();
        Bundle args = new Bundle();
        args.putBoolean(CONNECT, connect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_signup_step2;
    }

    @OnClick(R.id.signup_button)
    protected void signup() {
        // The email is trimmed, but the password is taken exactly as typed, so leading or trailing
        // spaces count as part of it.
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        // Blank input stops here with an alert, and no request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Utils.showAlert(getActivity(), "Please enter your email and password");
            return;
        }
        // The chain ignores the token from signup and moves on to updateProfile. The result is
        // switched to the main thread before onSignedUp touches the UI. A failure in either step
        // goes to userError with the same message.
        unsubscrubeOnDestroyView(mSocialProvider.signup(email, password)
                .flatMap(token -> mReactiveDataFacade.updateProfile())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> onSignedUp(),
                        ex -> Utils.userError(getActivity(), ex, "Can not sign up now", "signup error")));
    }

    private void onSignedUp() {
        // newInstance always sets CONNECT. A value of false means the full sign-up flow continues.
        if (getArguments().getBoolean(CONNECT)) {
            closeFragment();
        } else {
            unsubscrubeOnDestroyView(mFlowUtils.loginOrCompleteProfileFragment()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fragment -> {
                        // This screen leaves the back stack, so back goes to what was before it.
                        closeFragment();
                        getBaseActivity().switchContent(fragment);
                    }, ex -> Utils.userError(getActivity(), ex, "Can not load profile", "profile flow error")));
        }
    }

    @Override
    public String getTitle(Context context) {
        return "Sign up";
    }
}
