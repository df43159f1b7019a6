/*
 * Small factories of RxJava operators: a Map filter predicate, a transformer that ends a stream at
 * a chosen fragment lifecycle event, and one that runs subscription work on the io scheduler and
 * delivers on the Android main thread.
 */
package cn.soldalix.groups.utils.rxutil;

import android.support.annotation.NonNull;

import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.wrap.LifecycleTransformer;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;

public class RxSchedulers {
    @NonNull
    public static Predicate<Map> notEmptyMapFilter() {
        return new Predicate<Map>() {
            @Override
            public boolean test(Map map) {
                return Utility.isMapNotEmpty(map);
            }
        };
    }

    public static <T> ObservableTransformer<T, T> bindUntilEvent(BehaviorSubject<RxFragmentLifeCycle> lifecycle, final RxFragmentLifeCycle event) {
        // Only the requested event passes, and LifecycleTransformer applies takeUntil on it.
        // Because a BehaviorSubject replays its latest value, binding to DESTROY_VIEW after that
        // value was already emitted completes the source at once on subscribe.
        Observable<RxFragmentLifeCycle> observable = lifecycle.filter(new Predicate<RxFragmentLifeCycle>() {
            @Override
            public boolean test(RxFragmentLifeCycle rxFragmentLifeCycle) {
                return rxFragmentLifeCycle.equals(event);
            }
        });
        return new LifecycleTransformer<>(observable);
    }

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> tFlowable) {
                // subscribeOn puts the upstream subscription on Schedulers.io(), and observeOn
                // delivers every item and terminal event on the main thread.
                return tFlowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
