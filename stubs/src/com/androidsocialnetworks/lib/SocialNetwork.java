// Stand-in for the social sign-in library's SocialNetwork, which is not served here. It is never
// connected to a service: login ends in an error unless a test has handed it, through
// setPersonForTests, the person that login and the person request then return.
package com.androidsocialnetworks.lib;

public class SocialNetwork {

    private static SocialPerson sPerson;

    private final int mId;
    private boolean mConnected;

    public SocialNetwork(int id) {
        mId = id;
    }

    /** Only tests call this; null restores the "no service" behaviour. */
    public static void setPersonForTests(SocialPerson person) {
        sPerson = person;
    }

    public int getId() {
        return mId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void requestLogin(Listener<Integer> listener) {
        mConnected = sPerson != null;
        if (mConnected) {
            listener.onSuccess(mId);
        } else {
            listener.onError("Social sign-in is not available");
        }
    }

    public void requestCurrentPerson(Listener<SocialPerson> listener) {
        if (mConnected) {
            listener.onSuccess(sPerson);
        } else {
            listener.onError("Not logged in");
        }
    }

    public void logout() {
        mConnected = false;
    }

    public interface Listener<T> {
        void onSuccess(T result);

        void onError(String message);
    }
}
