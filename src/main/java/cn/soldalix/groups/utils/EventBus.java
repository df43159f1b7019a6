/*
 * One shared instance wraps a serialized PublishSubject. post pushes an event to every current
 * subscriber. toObservable filters by type, and subscribe also switches delivery to the main
 * thread, returning a Disposable that the caller must dispose to stop receiving.
 */
package cn.soldalix.groups.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus on an Rx subject: post an event, subscribers of its type receive it on the
 * main thread.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    /**
     * toSerialized lets post be called from several threads at once. A PublishSubject does not
     * replay, so events posted before a subscription are not seen by it.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps instances of eventType, including subclasses. No thread switch happens
        // here, unlike subscribe.
        return bus.ofType(eventType);
    }

    public <T> Disposable subscribe(Class<T> eventType, Consumer<T> consumer) {
        return toObservable(eventType).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }
}
