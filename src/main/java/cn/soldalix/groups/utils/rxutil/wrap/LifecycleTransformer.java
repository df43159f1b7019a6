package cn.soldalix.groups.utils.rxutil.wrap;

import io.reactivex.d.h;
import io.reactivex.h_2;
import io.reactivex.k;
import io.reactivex.l;

import java.util.concurrent.CancellationException;

/**
 * Transformer that continues the emission from the source
 * until the provided {@code h_2} emits an item.
 *
 * @param <T> The observable type.
 */
public final class LifecycleTransformer<T> implements l<T, T> {

    /**
     * Maps any event to a failed {@code io.reactivex.a_2} carrying a {@link CancellationException}.
     */
    static final h<Object, io.reactivex.a_2> cancellationMapper = new h<Object, io.reactivex.a_2>() {
        // Ignores the event and builds a new failed value with a fresh CancellationException on
        // each call.
        public io.reactivex.a_2 mapCancellation(Object event) {
            return io.reactivex.a_2.a(new CancellationException());
        }

        @Override
        public io.reactivex.a_2 apply(Object event) {
            return mapCancellation(event);
        }
    };

    /**
     * The stream that ends the source. It is the only state, so equals, hashCode and toString all
     * rest on it.
     */
    final h_2<T> observable;

    /**
     * Creates a {@code LifecycleTransformer} that continues the source until the provided
     * lifecycle {@code h_2} emits an item.
     *
     * @param observable the lifecycle emitting observable
     */
    public LifecycleTransformer(h_2<T> observable) {
        this.observable = observable;
    }


    @Override
    public k<T> a(h_2<T> source) {

        // Every source passed in is tied to the same lifecycle stream held by this instance.
        return source.b(observable);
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
