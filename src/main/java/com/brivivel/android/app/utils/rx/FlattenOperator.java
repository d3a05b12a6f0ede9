/*
 * Lets an Observable of lists emit the lists' elements one at a time, in list order, and passes
 * completion and errors straight through to the downstream subscriber.
 */
package com.brivivel.android.app.utils.rx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/** Emits the items of each list, one by one. */
public class FlattenOperator<T> implements Observable.Operator<T, List<T>> {

    @Override
    public Subscriber<? super List<T>> call(Subscriber<? super T> child) {
        // Passing child to the constructor shares its subscription list, so unsubscribing
        // downstream also unsubscribes this subscriber.
        return new Subscriber<List<T>>(child) {
            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onNext(List<T> items) {
                for (T item : items) {
                    if (child.isUnsubscribed()) {
                        return;
                    }
                    child.onNext(item);
                }
            }
        };
    }
}
