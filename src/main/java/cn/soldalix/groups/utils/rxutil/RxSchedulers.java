package cn.soldalix.groups.utils.rxutil;

import android.support.annotation.NonNull;

import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.wrap.LifecycleTransformer;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.d.j;
import io.reactivex.h_2;
import io.reactivex.k;
import io.reactivex.l;

import java.util.Map;

public class RxSchedulers {
    @NonNull
    public static j<Map> notEmptyMapFilter() {
        // Passes only the maps that Utility.isMapNotEmpty accepts.
        return new j<Map>() {
            @Override
            public boolean a(Map map) {
                return Utility.isMapNotEmpty(map);
            }
        };
    }

    public static <T> l<T, T> bindUntilEvent(io.reactivex.h.a_2<RxFragmentLifeCycle> lifecycle, final RxFragmentLifeCycle event) {
        // Lets through only the lifecycle events equal to the given event. The transformer is
        // built from this filtered stream, so other events never reach it.
        h_2<RxFragmentLifeCycle> observable = lifecycle.a(new j<RxFragmentLifeCycle>() {
            @Override
            public boolean a(RxFragmentLifeCycle rxFragmentLifeCycle) {
                return rxFragmentLifeCycle.equals(event);
            }
        });
        return new LifecycleTransformer<>(observable);
    }

    /**
     * Each call returns a new transformer instance.
     */
    public static <T> l<T, T> ioToMainTransformer() {
        return new l<T, T>() {
            @Override
            public k<T> a(h_2<T> tFlowable) {
                return tFlowable.b(io.reactivex.g.a_2.b()).a(io.reactivex.a.b.a_2.a());
            }
        };
    }
}
