package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.oem.base.OemBaseFragment;

/**
 * The main screen's work space tab: the schools and organisations the user works in (group types
 * "5", "8", "9", the groups that keep their apps per group); a tap opens the group.
 */
public class WorkSpaceFragment extends OemBaseFragment {

    private static final String[] WORK_GROUP_TYPES = {"5", "8", "9"};

    public static WorkSpaceFragment newInstance() {
        WorkSpaceFragment fragment = new WorkSpaceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String[] getGroupTypes() {
        return WORK_GROUP_TYPES;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.work_space);
    }
}
