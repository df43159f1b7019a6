/*
 * A runtime-retained annotation that attaches a support-library Fragment class to a type, readable
 * through reflection.
 */
package cn.soldalix.groups.utils;

import android.support.v4.app.Fragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UseFragment {

	Class<? extends Fragment> value();
}
