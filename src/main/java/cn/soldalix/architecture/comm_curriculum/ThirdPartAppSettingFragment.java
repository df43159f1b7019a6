/*
 * Edits the push schedule of a group's app. The screen has a three-column grid of weekdays, added
 * as a header above a list of grade ranges. onActivityCreated builds the headers and requests the
 * current settings. handleResponse fills both lists from that reply and preselects items whose
 * isSelect is 1. Taps toggle items in selectedWeeks and selectedGrades, and those two lists, not
 * the server flags, decide what is checked and what is sent. onLeftButtonClick checks that both
 * lists are non-empty and sends the comma-joined week ids and grade values through pushApp. The
 * reply with request id 16132 closes the screen.
 */
package cn.soldalix.architecture.comm_curriculum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ThirdPartAppRequests;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CoursePushSettings;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "ThirdPartAppSettingFragment")
public class ThirdPartAppSettingFragment extends SimpleListFragment<CoursePushSettings.CoursePush.GradeSetting> {

    /**
     * Filled from the extras group_number and message_type; newIntent passes gNumber and
     * messageType in the same order these two fields are declared.
     */
    @SimpleAutowire(value = "group_number")
    String mGroupNumber;
    @SimpleAutowire(value = "message_type")
    String mMessageType;
    private RemindReceiverAdapter listAdapter;
    private ThirdPartAppRequests pushLogic;
    /**
     * Id of an existing push setting, taken from the load reply. It is null before then, and a
     * null or zero value is not sent on submit.
     */
    private Long pushId;//推送id

    private SimpleAdapter settingAdapter;
    /**
     * Both selection lists stay null until the first load reply with items or the first tap, and
     * the bind code uses that null to fall back to the server flag. They hold the same objects
     * given to the adapters, so contains and remove match the bound rows.
     */
    private List<CoursePushSettings.CoursePush.WeekSetting> selectedWeeks;//所选星期集合
    private List<CoursePushSettings.CoursePush.GradeSetting> selectedGrades;//选择范围集合

    public static Intent newIntent(Context context,String gNumber,String messageType){
        Intent intent = createActivityIntent(context,ThirdPartAppSettingFragment.class);
        return IntentAutowire.injectIntent(intent,ThirdPartAppSettingFragment.class,gNumber,messageType);
    }

    @Override
    protected int getItemLayout() {
        // Row layout for the grade list; the week grid cells use the same layout.
        return R.layout.pref_item_with_check;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int textRes = R.string.exam_score_grade_set;
        UIAction.setFragmentTitleRes(this, textRes);
        // The ok image button sends its clicks to this fragment.
        UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);

        //添加星期的列表
        RecyclerView settingRecyclerView = new RecyclerView(getActivity());
        // setupList creates settingAdapter, which must exist before the load reply calls setData
        // on it.
        setupList(settingRecyclerView);

        String groupDetailId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), mGroupNumber);
        // The receiver adapter is created with the group id looked up from its number and attached
        // to the week grid; onDestroyView unregisters it.
        listAdapter = new RemindReceiverAdapter(this, getActivity(), groupDetailId, mMessageType, getUserId2());
        listAdapter.attachView(settingRecyclerView, -1);

        //添加星期小标题item
        View settingTitle = LayoutInflater.from(getActivity()).inflate(R.layout.list_enhance_section_item, recyclerView, false);
        // Inflated against recyclerView without attaching, so its layout params fit the list. Only
        // the section title is left visible.
        settingTitle.findViewById(R.id.ic_arrow).setVisibility(View.GONE);
        settingTitle.findViewById(R.id.value).setVisibility(View.GONE);
        TextView tv = (TextView) settingTitle.findViewById(R.id.section_title);
        tv.setText(R.string.push_every_week);
        // The order of the headers sets the order on screen: week title, week grid, range title,
        // then the grade rows of the main adapter.
        adapter.addHeaderView(settingTitle);
        //添加星期list
        adapter.addHeaderView(settingRecyclerView);

        //添加范围小标题item
        View memberTitle = LayoutInflater.from(getActivity()).inflate(R.layout.list_enhance_section_item, recyclerView, false);
        memberTitle.findViewById(R.id.ic_arrow).setVisibility(View.GONE);
        memberTitle.findViewById(R.id.value).setVisibility(View.GONE);
        TextView tv1 = (TextView) memberTitle.findViewById(R.id.section_title);
        tv1.setText(R.string.range);
        adapter.addHeaderView(memberTitle);

        pushLogic = new ThirdPartAppRequests(getActivity().getApplicationContext());
        // initHandler runs before the request that loads the current weeks, grades and push id.
        initHandler();
        //获取 已设置的班级和课程信息
        pushLogic.getAppSettings(getUserId2(),mGroupNumber,mMessageType,new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter registered its receiver in onActivityCreated, which runs again with a new view.
        if (listAdapter != null) {
            listAdapter.unregister();
        }
    }

    private void setupList(RecyclerView rc){
        rc.setBackgroundColor(getResources().getColor(R.color.white));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rc.setLayoutParams(lp);
        // Three columns, so seven week entries would fill three rows, holding 3, 3 and 1.
        rc.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        settingAdapter = new SimpleAdapter<CoursePushSettings.CoursePush.WeekSetting>(R.layout.pref_item_with_check){
            @Override
            protected void convertItem(BaseRVHolderWrapper holder,CoursePushSettings.CoursePush.WeekSetting item) {
                super.convertItem(holder, item);
                holder.setText(R.id.key,item.name);
                CheckableLinearLayout layout = (CheckableLinearLayout) holder.getView(R.id.group);
                Checkable checkable = (Checkable) holder.getView(cn.soldalix.ui.R.id.checkbox);
                layout.setCheckableChild(checkable);
                Drawable divider = getResources().getDrawable(R.drawable.bg_pref_item_divider_none);
                layout.setBackgroundDrawable(divider);
                // The checked state follows selectedWeeks, what will be sent; the server flag
                // isSelect, where 1 means selected, is used only before that list exists.
                layout.setChecked(selectedWeeks != null ? selectedWeeks.contains(item) : item.isSelect == 1);

            }
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                // Bridges the library's untyped convert to the typed convertItem.
                convertItem((BaseRVHolderWrapper) helper,(CoursePushSettings.CoursePush.WeekSetting)item);
            }
        };
        rc.setAdapter(settingAdapter);
        settingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap before any load reply creates the list, and from then on binding follows
                // it instead of isSelect.
                if(selectedWeeks == null){
                    selectedWeeks = new ArrayList<>();
                }

                CheckableLinearLayout layout = (CheckableLinearLayout) view;
                CoursePushSettings.CoursePush.WeekSetting select = (CoursePushSettings.CoursePush.WeekSetting)adapter.getItem(position);

                // An unselected entry is added and checked; a selected one is removed and
                // unchecked. The view is updated directly, without rebinding.
                if(!selectedWeeks.contains(select)){
                    selectedWeeks.add(select);
                    layout.setChecked(true);
                }else{
                    selectedWeeks.remove(select);
                    layout.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onLeftButtonClick(View v, int titleBarId) {
        super.onLeftButtonClick(v, titleBarId);
        // Both lists must be non-empty. This also ensures the builders below hold at least one
        // comma, so deleteCharAt never gets -1.
        if(Utility.isEmpty(selectedWeeks)){
            showShortToast(getFormattedString(R.string.hint_input_what,
                    R.string.push_every_week));
        }else if(Utility.isEmpty(selectedGrades)){
            showShortToast(getFormattedString(R.string.hint_input_what,
                    R.string.range));
        }else{//上传数据
            CoursePushSettings coursePushSettings = new CoursePushSettings();
            CoursePushSettings.CoursePush coursePush = new CoursePushSettings.CoursePush();
            coursePushSettings.coursePush = coursePush;

            coursePushSettings.appType = mMessageType;
            coursePush.groupId = mGroupNumber;
            // ispush is always sent as "1" from this screen.
            coursePush.ispush = "1";
            // Only a known, nonzero pushId is copied; otherwise coursePush keeps its default id.
            if(pushId != null && pushId != 0l){
                coursePush.id = pushId;
            }

            // Week ids are joined with commas and the last comma is dropped: ids 1 and 3 give
            // "1,3," and then "1,3".
            StringBuilder selectWeekId = new StringBuilder();
            for(CoursePushSettings.CoursePush.WeekSetting week : selectedWeeks){
                selectWeekId.append(week.id).append(",");
            }
            coursePush.week = selectWeekId.deleteCharAt(selectWeekId.length() - 1).toString();

            // Grades are joined the same way, but from each grade's value rather than its id.
            StringBuilder selectGrade = new StringBuilder();
            for(CoursePushSettings.CoursePush.GradeSetting grade : selectedGrades){
                selectGrade.append(grade.value).append(",");
            }
            coursePush.grades = selectGrade.deleteCharAt(selectGrade.length() - 1).toString();

            // The progress shown here is dismissed only by the 16132 reply below, which also
            // closes the screen.
            showProgress(R.string.submitting_data,false);
            pushLogic.pushApp(coursePushSettings,new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 16131:
                CoursePushSettings settings = (CoursePushSettings)response.getData();
                CoursePushSettings.CoursePush push = settings.coursePush;
                // A reply without coursePush changes nothing, and pushId keeps its earlier value.
                if(push != null){
                    pushId = push.id;

                    List<CoursePushSettings.CoursePush.WeekSetting> weekSettings = push.weekSettings;
                    if(Utility.isNotEmpty(weekSettings)){
                        // setData fills the week grid. Each entry flagged isSelect == 1 is
                        // appended to selectedWeeks, so it shows as checked when bound and is
                        // counted on submit.
                        settingAdapter.setData(weekSettings);
                        if(selectedWeeks == null){
                            selectedWeeks = new ArrayList<>();
                        }
                        for(CoursePushSettings.CoursePush.WeekSetting temp : weekSettings){
                            if(temp.isSelect == 1){
                                selectedWeeks.add(temp);
                            }
                        }
                    }

                    List<CoursePushSettings.CoursePush.GradeSetting> gradeSettings = push.gradeSettings;
                    if(Utility.isNotEmpty(gradeSettings)){
                        // Grades go into the main list through setNewData and are preselected the
                        // same way.
                        adapter.setNewData(gradeSettings);
                        if(selectedGrades == null){
                            selectedGrades = new ArrayList<>();
                        }
                        for(CoursePushSettings.CoursePush.GradeSetting temp : gradeSettings){
                            if(temp.isSelect == 1){
                                selectedGrades.add(temp);
                            }
                        }
                    }
                }
                break;

            case 16132:
                dismissProgress();
                // Submit finished: the progress is removed and the screen closed.
                closeSelf();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, android.view.View view, int position) {
        // Grade rows toggle exactly like the week grid, but against selectedGrades.
        super.onItemClick(adapter, view, position);

        if(selectedGrades == null){
            selectedGrades = new ArrayList<>();
        }

        CheckableLinearLayout layout = (CheckableLinearLayout) view;
        CoursePushSettings.CoursePush.GradeSetting select = (CoursePushSettings.CoursePush.GradeSetting)adapter.getItem(position);

        if(!selectedGrades.contains(select)){
            selectedGrades.add(select);
            layout.setChecked(true);
        }else{
            selectedGrades.remove(select);
            layout.setChecked(false);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CoursePushSettings.CoursePush.GradeSetting item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key,item.name);
        CheckableLinearLayout layout = (CheckableLinearLayout) holder.getView(R.id.group);
        Checkable checkable = (Checkable) holder.getView(cn.soldalix.ui.R.id.checkbox);
        layout.setCheckableChild(checkable);
        Drawable divider = getResources().getDrawable(R.drawable.bg_pref_item_divider_none);
        layout.setBackgroundDrawable(divider);
        // Same rule as the week cells: once selectedGrades exists it overrides isSelect.
        layout.setChecked(selectedGrades != null ? selectedGrades.contains(item) : item.isSelect == 1);

    }
}
