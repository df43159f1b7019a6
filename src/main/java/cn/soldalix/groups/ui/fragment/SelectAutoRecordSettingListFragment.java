/*
 * Offers two menu items, and each opens the auto-record setting list for this group with its own
 * type code. onViewCreated sets the title and binds both items with this fragment as the click
 * listener. onClick maps each item's view id to its code and passes any other click to the base
 * class. The group number comes in through newIntent and is forwarded unchanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("SelectAutoRecordSettingListFragment")
public class SelectAutoRecordSettingListFragment extends BaseFragment2 {

    /**
     * 群组号
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = buildIntent(context, SelectAutoRecordSettingListFragment.class);
        IntentExtras.put(intent, SelectAutoRecordSettingListFragment.class,
                groupNumber);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_auto_record_setting;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two targets differ only in the code passed with the group number: "1312" for the
        // course item and "1313" for the exam item.
        if (id == R.id.auto_record_course_item) {
            startActivity(AutoRecordSettingListFragment.createIntent(getActivity(), mGroupNumber, "1312"));
        } else if (id == R.id.auto_record_exam_item) {
            startActivity(AutoRecordSettingListFragment.createIntent(getActivity(), mGroupNumber, "1313"));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.app_rule_title);
        // Passing this as the listener is what routes taps on both items to onClick.
        UIAction.initValueItem(view, R.id.auto_record_course_item, R.string.auto_record_course_title, this);
        UIAction.initValueItem(view, R.id.auto_record_exam_item, R.string.auto_record_exam_title, this);
    }
}
