/*
 * Reuses the joined-course list unchanged, except that it switches on the inherited selected flag.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FragmentName;

/**
 * Choosing from the user's joined courses of the group (NormalActivity.buildChoiceIntent): the
 * joined-course list in selection mode, so a tapped course opens its resources to pick from and
 * the pick goes back to the caller.
 */
@FragmentName("ChoiceFragment")
public class ChoiceFragment extends MyCourseListNewFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it replaces whatever value the parent's onCreate
        // left in the flag.
        selected = true;
    }
}
