/*
 * Single shared bus: post pushes an object into one subject, and toObservable hands out a filtered
 * view of it. There is no replay or buffering, and each subscriber decides its own thread.
 */
package com.aldarex.news.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: every subscriber of a type receives the events of that type posted after it
 * subscribed.
 */
public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    /**
     * Serialized so posts from several threads reach subscribers one at a time.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * ofType filters by instanceof, so subscribing to a type also receives its subclasses.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
