/*
 * Shows the schools passed in and returns the one tapped to the calling fragment. startForResult
 * puts the list under school_list, and each row shows a school name. A tap sends that school back
 * under select_school, which InputBaseInfoFragment reads for request code 3.
 */
package cn.soldalix.hardware.band;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 选择学生所在学校
 */
@FragmentName(value = "SelectBandSchoolFragment")
public class SelectBandSchoolFragment extends BaseListFragment<GroupRelationInfo.School> {

    /**
     * Filled from the school_list extra that startForResult puts on the intent.
     */
    @SimpleAutowire(value = "school_list")
    private ArrayList<GroupRelationInfo.School> mSchools;


    public static void startForResult(@NonNull Fragment fragment, int requestCode, ArrayList<GroupRelationInfo.School> schools) {
        Intent i = createActivityIntent(fragment.getContext(), SelectBandSchoolFragment.class);
        i.putExtra("school_list",schools);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo.School item) {
        super.bindItem(holder, item);
        // A missing name shows as empty text.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.ble_title);
        listAdapter.setNewData(mSchools);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The school at the tapped position goes back as the result, and the screen finishes.
        GroupRelationInfo.School rowItem = listAdapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("select_school",rowItem);
        setResultAndFinish(intent);
    }
}
