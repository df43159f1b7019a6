/*
 * Shows a group's classroom settings as four check boxes and keeps each one in step with the
 * server. onViewCreated builds the boxes and a row that opens the group-info screen, and
 * onActivityCreated then asks VcManager for the current values. handleResponse routes the load and
 * save replies by request id, storing each returned MetaData in the field that matches its meta
 * type and ticking the matching box. When the user toggles a box, onCheckedChanged edits the
 * stored MetaData and sends it back through the same VcManager. The ignoreCheckChanged flag keeps
 * the programmatic ticking during a load from being sent back as a save.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VcLibSettingFragment")
public class VcLibSettingFragment extends BaseSettingFragment implements CompoundButton.OnCheckedChangeListener {


    /**
     * The key "group_id" binds this field to an intent value; the value is passed on to the
     * group-info screen in onClick.
     */
    @SimpleAutowire("group_id")
    public String mGroupId;

    @SimpleAutowire("group_name")
    public String mGroupName;

    /**
     * Used both to look up the group's id for the settings requests and to open the group-info
     * screen.
     */
    @SimpleAutowire("group_number")
    public String mGroupNumber;


    private CheckBox customBgBox;

    private CheckBox answerDisplayBox;

    private CheckBox competeBox;

    private CheckBox checkReportBox;


    /**
     * Each MetaData field holds the server's copy of one setting, stored by a reply and edited in
     * place by onCheckedChanged before a save.
     */
    public MetaData questionBackground;

    public MetaData showExplain;

    public MetaData challengerMode;

    /**
     * Only the load reply assigns this field; the save reply refreshes just the other three.
     */
    private MetaData checkReportData;

    /**
     * Created in onActivityCreated, so onCheckedChanged depends on that having run first.
     */
    private VcManager sender;

    // set while the check boxes are filled from loaded settings, so no save is triggered
    public boolean ignoreCheckChanged;


    /**
     * Hosts this fragment in an activity and hands the four values to IntentAutowire in the order
     * given.
     */
    public static final Intent createIntent(Context context, String groupId, String groupName, String groupNumber, String blogType) {
        Intent intent = createActivityIntent(context, VcLibSettingFragment.class);
        return IntentAutowire.injectIntent(intent, VcLibSettingFragment.class, groupId, groupName, groupNumber, blogType);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.vc_lib_app_setting;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The progress is not cancelable, and only the load reply's case dismisses it.
        showProgress(R.string.loading_data, false);
        sender = new VcManager(getAppContext());
        // Looks up the group's id from the content provider by group number and current user; this
        // id is the key for loadSettings.
        String groupFuId = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, mGroupNumber, getUserId2());
        // These four meta type strings must match the case labels in handleResponse, or a returned
        // setting is never stored.
        sender.loadSettings(groupFuId, new String[]{"m_classroom_show_expain", "m_classroom_challenger_mode", "m_classroom_question_background", "m_allow_non_creator_query_quality_report"}, new WeakRefResponseListener(this));
    }

    @Override
    public boolean isRemindVisible() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // load settings
            case 7433:{
                dismissProgress();
                final CategoryResp data = (CategoryResp) response.getData();
                // A code of 1 counts as success, and the break inside this branch skips the error;
                // a null body or any other code falls through to showResponseError.
                if (data != null && data.getCode() == 1) {
                    List<MetaData> metaDataList = data.getMetaDatas();
                    if (Utility.isNotEmpty(metaDataList)) {
                        for (MetaData md : metaDataList) {
                            String type = md.getMetaType();
                            String open = md.getObj();
                            // Returns true only for the string form of ENABLED, so a null or
                            // missing value leaves the box unchecked.
                            boolean isOpen = isEnabledValue(open);
                            // setChecked calls onCheckedChanged at once when the state changes, so
                            // the flag is raised around each call and lowered again afterwards.
                            ignoreCheckChanged = true;
                            // Meta types not listed here are skipped, but the flag is still reset.
                            switch (type) {
                                case "m_classroom_question_background":
                                    questionBackground = md;
                                    customBgBox.setChecked(isOpen);
                                    break;
                                case "m_classroom_show_expain":
                                    showExplain = md;
                                    answerDisplayBox.setChecked(isOpen);
                                    break;
                                case "m_classroom_challenger_mode":
                                    challengerMode = md;
                                    competeBox.setChecked(isOpen);
                                    break;
                                case "m_allow_non_creator_query_quality_report":
                                    checkReportData = md;
                                    checkReportBox.setChecked(isOpen);
                                    break;
                            }
                            ignoreCheckChanged = false;

                        }

                    }
                    break;
                }

                UIAction.showResponseError(VcLibSettingFragment.this, getActivity(), response, 0);
            }
             break;
            // save settings
            case 7434:{
                dismissProgress();
                final CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<MetaData> metaDataList = data.getMetaDatas();
                    if (Utility.isNotEmpty(metaDataList)) {
                        for (MetaData md : metaDataList) {
                            String type = md.getMetaType();
                            // The server's returned copy replaces the stored object, so the next
                            // toggle edits the latest values.
                            switch (type) {
                                case "m_classroom_question_background":
                                    questionBackground = md;
                                    break;
                                case "m_classroom_show_expain":
                                    showExplain = md;
                                    break;
                                case "m_classroom_challenger_mode":
                                    challengerMode = md;
                                    break;
                            }

                        }

                    }
                    break;
                }

                UIAction.showResponseError(VcLibSettingFragment.this, getActivity(), response, 0);
            }
            break;

            default:
                // Request ids other than the load and save ids are handled by the base fragment.
                super.handleResponse(response);
        }
    }

    public boolean isEnabledValue(String open) {
        // The flag is compared as a string because setting values travel in MetaData's obj as
        // text.
        return String.valueOf(Constants.EnableFlag.ENABLED).equals(open);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanged) return;
        // The id stored under R.id.tag_id tells which box changed and so which stored setting to
        // edit.
        final int id = (Integer) buttonView.getTag(R.id.tag_id);
        MetaData metaData = null;
        if (id ==R.id.item_custom_bg){
            metaData = questionBackground;
        }else if (id ==R.id.item_answer_display){
            metaData = showExplain;
        }else if (id ==R.id.item_supprot_compete){
            metaData = challengerMode;
        }else if (id ==R.id.item_supprot_check_report){
            metaData = checkReportData;
        }
        if (metaData !=null) {
            // Writes the string form of ENABLED or DISABLED, the same form that isEnabledValue
            // reads back.
            metaData.setObj(String.valueOf(isChecked ? Constants.EnableFlag.ENABLED :Constants.EnableFlag.DISABLED));
        }
        showProgressCancelable(R.string.submitting_data);
        CategoryResp categoryResp = new CategoryResp();
        // Only the toggled setting is sent; the reply comes back through handleResponse as the
        // save request.
        List<MetaData> metaDataList = new ArrayList<>(1);
        metaDataList.add(metaData);
        categoryResp.setMetaDatas(metaDataList);
        sender.saveSettings(categoryResp,new WeakRefResponseListener(this));

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_bind_ip) {
            Intent intent = NormalActivity.buildGroupInfoIntent(getActivity(), mGroupId, mGroupNumber, this.mGroupName);
            startActivity(intent);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View itemBindIp = view.findViewById(R.id.item_bind_ip);
        itemBindIp.setOnClickListener(this);
        UIAction.setKeyTextRes(itemBindIp, R.string.vc_ip_setting );
        // Inserts the result of setupSettingItems at index 1 of the container, after its first
        // child.
        ViewGroup content = (ViewGroup) findContentView(R.id.item);
        content.addView(setupSettingItems(),1);

        // Each box starts unchecked with this fragment as its listener; the load reply later sets
        // the real state.
        customBgBox = UIAction.initCheckBoxWithListener(view, R.id.item_custom_bg, R.string.vc_bg_setting, false, this);
        answerDisplayBox = UIAction.initCheckBoxWithListener(view, R.id.item_answer_display, R.string.vc_answer_display_setting, false, this);
        competeBox = UIAction.initCheckBoxWithListener(view, R.id.item_supprot_compete, R.string.vc_supprot_compete_setting, false, this);
        checkReportBox = UIAction.initCheckBoxWithListener(view, R.id.item_supprot_check_report, R.string.vc_supprot_check_report, false, this);

        setTitleRes(R.string.exam_score_grade_set);
    }
}
