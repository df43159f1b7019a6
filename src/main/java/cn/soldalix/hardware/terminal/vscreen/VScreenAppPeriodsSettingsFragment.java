/*
 * Lists the default periods as a checkable list and writes the chosen days back into an app's time
 * set. The period list and the app arrive as the "datas" and "data" extras from start().
 * onActivityCreated pre-checks periods whose day index is already in the app's TimeSet, sorts them
 * and gives them to the adapter. A tap toggles both the row's check box and the item's flag. The
 * left title button collects the checked day indexes and returns the updated TimeSet as the "data"
 * result.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用 选择周期
 */
@FragmentName("VScreenAppPeriodsSettingsFragment")
public class VScreenAppPeriodsSettingsFragment extends SimpleListFragment<VScreenCategorySetsResp.DefaultPeriod> {

    /**
     * These same period objects are marked and shown, so their check flags are the selection
     * state.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;

    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolScreenApp mSchoolScreenApp;

    /**
     * Both objects travel as intent extras and arrive back as mDefaultPeriods and
     * mSchoolScreenApp.
     */
    public static void start(Fragment fragment, ArrayList<VScreenCategorySetsResp.DefaultPeriod> defaultPeriods
            , VScreenCategorySetsResp.SchoolScreenApp app, int code) {
        Intent intent = createActivityIntent(fragment.getActivity(), VScreenAppPeriodsSettingsFragment.class);
        intent.putExtra("datas", defaultPeriods);
        intent.putExtra("data",app);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // Reads the flags from the adapter's items, which onItemClick keeps in step with the check
        // boxes.
        List<VScreenCategorySetsResp.DefaultPeriod> datas = adapter.getData();
        List<Integer> days = new ArrayList<>();
        for (VScreenCategorySetsResp.DefaultPeriod period : datas) {
            if(period.isCheck()) days.add(period.getDayIndex());
        }
        // Days are returned in ascending order. For example, checked indexes 5, 1, 3 give [1, 3,
        // 5].
        Collections.sort(days);

        // With no app or no TimeSet, no result is set here.
        if(mSchoolScreenApp != null){
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet times = mSchoolScreenApp.getTimeSet();
            if(times != null){
                // The TimeSet is changed in place, and that same object is returned as the "data"
                // extra.
                times.setDays(days);
                Intent intent = new Intent();
                intent.putExtra("data",times);
                setResultAndFinish(intent);
            }
        }

    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenCategorySetsResp.DefaultPeriod item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getDayName());
        CheckBox cb = (CheckBox) holder.getView(cn.soldalix.ui.R.id.checkbox);
        // Set on every bind, so a reused row shows this item's flag and not the state of a
        // previous row.
        cb.setChecked(item.isCheck());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp != null ? mSchoolScreenApp.getTimeSet() : null;
        // With no app or no period list, the adapter is given no data.
        if(mSchoolScreenApp != null){
            if(mDefaultPeriods != null){
                // Flags are only ever set to true here, so a period already flagged stays checked
                // even if its day is not in the TimeSet.
                if(timeSet != null){
                    List<Integer> days = timeSet.getDays();
                    if(Utility.isNotEmpty(mDefaultPeriods) && Utility.isNotEmpty(days)){
                        for (VScreenCategorySetsResp.DefaultPeriod defaultPeriod : mDefaultPeriods) {
                            if(days.contains(defaultPeriod.getDayIndex())){
                                defaultPeriod.setCheck(true);
                            }
                        }
                    }
                }
                // Sorted by DefaultPeriod's natural order before display, so row positions follow
                // that order.
                Collections.sort(mDefaultPeriods);
                adapter.setNewData(mDefaultPeriods);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
        super.onItemClick(adapter, view, pos);
        // The check box and the item flag change together, so onLeftButtonClick reads what the
        // user sees.
        VScreenCategorySetsResp.DefaultPeriod item = this.adapter.getData().get(pos);
        CheckBox checkbox = (CheckBox) view.findViewById(cn.soldalix.ui.R.id.checkbox);
        checkbox.toggle();
        item.setCheck(checkbox.isChecked());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vscreen_select_periods);
        // Registers the right image button with this fragment as its listener.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
