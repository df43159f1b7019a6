package cn.soldalix.groups.utils.rxutil.wrap;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

/**
 * Transformer that continues the emission from the source
 * until the provided {@code Observable} emits an item.
 *
 * @param <T> The observable type.
 */
public final class LifecycleTransformer<T> implements ObservableTransformer<T, T> {

    /**
     * Maps any event to a failed {@code Completable} carrying a {@link CancellationException}.
     */
    static final Function<Object, Completable> cancellationMapper = new Function<Object, Completable>() {
        // Ignores the event and builds a new failed value with a fresh CancellationException on
        // each call.
        public Completable mapCancellation(Object event) {
            return Completable.error(new CancellationException());
        }

        @Override
        public Completable apply(Object event) {
            return mapCancellation(event);
        }
    };

    /**
     * The stream that ends the source. It is the only state, so equals, hashCode and toString all
     * rest on it.
     */
    final Observable<?> observable;

    /**
     * Creates a {@code LifecycleTransformer} that continues the source until the provided
     * lifecycle {@code Observable} emits an item.
     *
     * @param observable the lifecycle emitting observable
     */
    public LifecycleTransformer(Observable<?> observable) {
        this.observable = observable;
    }


    @Override
    public ObservableSource<T> apply(Observable<T> source) {

        // Every source passed in is tied to the same lifecycle stream held by this instance.
        return source.takeUntil(observable);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;

        // Two transformers are equal only when their lifecycle streams are equal. hashCode uses
        // the same field so the two stay consistent.
        return observable.equals(that.observable);

    }

    @Override
    public int hashCode() {
        return observable.hashCode();
    }

    @Override
    public String toString() {
        return "LifecycleTransformer{" +
                "observable=" + observable +
                '}';
    }
}
