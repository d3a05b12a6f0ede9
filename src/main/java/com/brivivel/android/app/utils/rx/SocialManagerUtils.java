/*
 * Builds the social sign-in manager and wraps a SocialNetwork's listener-based login and
 * current-person requests as Observables that either emit one result and complete, or fail.
 */
package com.brivivel.android.app.utils.rx;

import android.support.v4.app.Fragment;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;

import rx.Observable;
import rx.functions.Action1;

/** Rx over the social sign-in service (the stand-in of stubs/). */
public class SocialManagerUtils {

    /**
     * A manager holding one sign-in network per model.SocialNetwork except email, its id the
     * ordinal. The stand-in needs nothing from the fragment.
     */
    public static SocialNetworkManager initializeSocialManager(Fragment fragment) {
        // brivivel (email), the first constant, has no sign-in network
        int[] ids = new int[com.brivivel.android.app.model.SocialNetwork.values().length - 1];
        // Ids run from 1 to n-1 for an enum of n constants, matching ordinals 1 onward; with four
        // constants the array is [1,2,3].
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        return new SocialNetworkManager(ids);
    }

    /** Emits the network id once logged in. */
    public static Observable<Integer> loginObservable(SocialNetwork network) {
        return request(network::requestLogin);
    }

    public static Observable<SocialPerson> requestPersonObservable(SocialNetwork network) {
        return request(network::requestCurrentPerson);
    }

    /**
     * Every subscription issues a fresh request through call, so subscribing twice asks the
     * network twice.
     */
    private static <T> Observable<T> request(Action1<SocialNetwork.Listener<T>> call) {
        return Observable.create(subscriber -> {
            call.call(new SocialNetwork.Listener<T>() {
                @Override
                public void onSuccess(T result) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }

                @Override
                public void onError(String message) {
                    // The network reports failure only as a message, so the message is wrapped in
                    // an exception for onError.
                    subscriber.onError(new IllegalStateException(message));
                }
            });
        });
    }
}
