/*
 * Narrows the base list to school groups and sends a tap to the school's column screen instead of
 * using the base behaviour.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.oem.base.OemBaseFragment;

/**
 * The main screen's home tab in the portal style: the user's schools (group type "5"); a tap
 * opens the school's columns.
 */
public class OemPortalFragment extends OemBaseFragment {

    /**
     * The single group type the portal lists, returned by getGroupTypes.
     */
    private static final String[] SCHOOL_TYPES = {"5"};

    public static OemPortalFragment newInstance() {
        OemPortalFragment fragment = new OemPortalFragment();
        // Empty arguments, as in the home tab.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String[] getGroupTypes() {
        return SCHOOL_TYPES;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.home_page);
    }

    @Override
    protected void onGroupClick(GroupListLoader.GroupInfo2 group) {
        // Passes the group's number, name, type and id, in that order, to the column screen's
        // intent.
        startActivity(ViewSchoolColumnFragment.createIntent(getActivity(), group.getNumber(), group.getName(),
                group.getType(), group.getGroupId()));
    }
}
