/*
 * Creates a fragment by reflection through its public no-argument constructor and attaches args
 * when they are not null.
 */
package cn.soldalix.groups.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates a fragment of a class with its arguments.
 */
public class FragmentFactory {

    public static <T extends Fragment> T newInstance(Class<T> clazz, Bundle args) {
        try {
            T fragment = clazz.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            // Checked reflection failures become an unchecked exception naming the class; an
            // exception thrown inside the constructor itself passes through uncaught.
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
