/*
 * Creates a class group by passing the entered name and number to the join-class screen instead of
 * the default creation. That screen is started with request code 4, and its successful result goes
 * straight back to this screen's opener.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 创建班群
 */
@FragmentName("CreateClassFragment")
public class CreateClassFragment extends CreateGroupFragment {

    @Override
    protected void createGroup(String name, String number) {
        // Request code 4 routes the result to handleApplyResult in onActivityResult.
        startActivityForResult(ApplyJoinClass.createNewClassIntent(getActivity(), name,number), 4);
    }

    /**
     * The class was created on the join-class screen: its result goes back to the opener.
     */
    protected void handleApplyResult(Intent data) {
        setResultAndFinish(data);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_class_title);
    }

    @Override
    protected CharSequence getNameHint() {
        return getString(R.string.create_group_hint_class_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // Results that are not RESULT_OK, and any other request code, go to the parent
            // unchanged; results that come in after detachment are dropped.
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 4:
                    handleApplyResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
}
