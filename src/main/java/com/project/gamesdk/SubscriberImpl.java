package com.project.gamesdk;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber with default completion and error handling, so subclasses only implement onNext.
 * @param <T> type of the emitted items
 */
abstract class SubscriberImpl<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    /**
     * Errors are only logged, so a failed stream ends without reaching the subclass.
     */
    @Override
    public void onError(Throwable e) {
        Log.e("Error", "Error", e);
    }

    @Override
    public abstract void onNext(T t) ;
}
