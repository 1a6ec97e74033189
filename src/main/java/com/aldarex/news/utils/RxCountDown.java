/*
 * Builds a one-shot countdown stream from an RxJava interval. Ticks are produced on the
 * computation scheduler and delivered on the main thread; unsubscribing stops the timer.
 */
package com.aldarex.news.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class RxCountDown {
    private RxCountDown() {
    }

    /**
     * Emits seconds, seconds - 1, ... 0 on the main thread, one a second, the first at once.
     */
    public static Observable<Integer> countDown(final int seconds) {
        // The interval starts at tick 0 with no delay, and take(seconds + 1) stops it after zero:
        // for 3 the values are 3, 2, 1, 0, then completion; for 0 only 0 is emitted.
        return Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        return seconds - tick.intValue();
                    }
                })
                .take(seconds + 1)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
