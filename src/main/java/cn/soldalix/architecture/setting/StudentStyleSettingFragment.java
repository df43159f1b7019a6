/*
 * Shows a settings screen for one group with a single auto-send checkbox and a reminder receiver
 * section. onViewCreated sets the title and attaches a RemindReceiverAdapter to the layout.
 * onActivityCreated reads the stored "m_auto_sendmsg_vscreen" value and record id through
 * ContentQueries and sets up the checkbox. Each check change sends one MetaData record through
 * GroupManager and shows progress until handleResponse sees request 285. settingsBinder is
 * unregistered in onDestroyView.
 */
package cn.soldalix.architecture.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("StudentStyleSettingFragment")
public class StudentStyleSettingFragment extends TitleBarFragment {

    @SimpleAutowire("group_number")
    String groupNum;

    private CheckBox autoSendCheckBox;
    private GroupManager submitLogic;
    /**
     * Id of the stored record, taken from the first query match. It stays null when there is no
     * record, and then the submitted MetaData carries no id.
     */
    private String metaId;

    private RemindReceiverAdapter settingsBinder;

    /**
     * Passes num to IntentAutowire together with this fragment class. groupNum is the only
     * autowired field here.
     */
    public static Intent createIntent(Context context, String num) {
        Intent stuIntent = createActivityIntent(context, StudentStyleSettingFragment.class);
        return IntentAutowire.injectIntent(stuIntent, StudentStyleSettingFragment.class, num);
    }

    /**
     * Creates the GroupManager on first use with the application context and reuses it for every
     * later submit.
     */
    @NonNull
    private GroupManager getSubmitLogic() {
        if (null == submitLogic) {
            submitLogic = new GroupManager(getActivity().getApplicationContext());
        }
        return submitLogic;
    }

    @Override
    protected void handleResponse(Response r) {
        switch (r.getRequestInfo().getRequestId()) {
            // Closes the progress dialog opened by the checkbox listener when this request
            // replies.
            case 285:
                dismissProgress();
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.studen_style_setting;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String autoSend = ContentQueries.MsgExtRecord.queryObjByMTEx(getActivity(), getUserId(),
                "m_auto_sendmsg_vscreen", groupNum);
        ArrayList<ContentQueries.MsgExtRecord> msgExtRecords = ContentQueries.MsgExtRecord.queryEntities(getActivity(), groupNum, new String[]{"m_auto_sendmsg_vscreen"}, getUserId());
        if (Utility.isNotEmpty(msgExtRecords)) {
            metaId = String.valueOf(msgExtRecords.get(0).getMId());
        }
        // The box starts checked only when the stored value is exactly "1". A blank, missing or
        // other value leaves it unchecked.
        autoSendCheckBox = UIAction.initCheckBoxWithListener(getView(), R.id.auto_send_item, R.string.auto_send, StringUtils.isNotBlank(autoSend) && "1".equals(autoSend), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GroupResp groupResp = new GroupResp();
                MetaData metaData = new MetaData();
                // With no known record id, the id is left unset on the submitted MetaData.
                if (!StringUtils.isEmpty(metaId)) {
                    metaData.setId(Long.valueOf(metaId));
                }
                ((BaseData) metaData).setStatus("1");
                metaData.setExtension(groupNum);
                // The checkbox state is sent as the ENABLED or DISABLED flag, turned into a
                // string.
                metaData.setObj(isChecked ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));
                metaData.setMetaType("m_auto_sendmsg_vscreen");
                List<MetaData> metaDataList = new ArrayList<>();
                metaDataList.add(metaData);
                groupResp.setMetaDatas(metaDataList);
                hideSoftInput();
                // Progress is shown before the request so that handleResponse has a dialog to
                // dismiss.
                showProgress(R.string.submitting_data, false);
                getSubmitLogic().addGroupMetaData(groupResp, getUserId(), new WeakRefResponseListener(StudentStyleSettingFragment.this));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != settingsBinder) {
            settingsBinder.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.settings_title);
        // The binder is built from the group's PId, looked up by number, together with the fixed
        // type "1162" and the current user.
        settingsBinder = new RemindReceiverAdapter(this, getActivity(), ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNum), "1162", getUserId());
        // The cast requires both the fragment's root view and its first child to be ViewGroups;
        // the binder attaches inside that child at index 1.
        View scrolled = ((ViewGroup) view).getChildAt(0);
        settingsBinder.attachView(((ViewGroup) scrolled), 1);
    }
}
