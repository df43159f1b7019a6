/*
 * Shows and edits one school setting, m_access_footage_on_internet, as a checkbox. After the
 * activity is created it requests that setting, and the response with id 7433 sets the checkbox
 * from the first returned value, where "1" means checked. Each user toggle sends the value back as
 * "1" or "0", reusing the loaded MetaData or creating one, and the response with id 7434 confirms
 * with a toast. The ignoreCheckChange flag keeps the programmatic update from being sent as a
 * save. A RemindReceiverAdapter attached in onViewCreated is unregistered in onDestroyView.
 */
package cn.soldalix.architecture.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头设置
 */
@FragmentName("MonitoringAppSettingFragment")
public class MonitoringAppSettingFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Stores schoolId under "school_id", the same key the schoolId field is autowired from.
     */
    public static final Intent newIntent(Context context, String schoolId) {
        Intent intent=createActivityIntent(context, MonitoringAppSettingFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @SimpleAutowire("school_id")
    public String schoolId;
    private RemindReceiverAdapter commHelper;

    private CheckBox outsideWatchSwitch;

    /**
     * Holds the setting last loaded or saved, and stays null until a load returns a value or the
     * user toggles the checkbox.
     */
    public MetaData meta ;

    public boolean ignoreCheckChange;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 7433 :
                CategoryResp c = (CategoryResp) response.getData();
                List<MetaData> list = c.getMetaDatas();
                // An empty result leaves meta null and the checkbox in its initial unchecked
                // state.
                if (Utility.isNotEmpty(list)) {
                    meta = list.get(0);
                    // Raised around setChecked so onCheckedChanged ignores this update instead of
                    // submitting it back to the server.
                    ignoreCheckChange = true;
                    outsideWatchSwitch.setChecked("1".equals(meta.getObj()));
                    ignoreCheckChange = false;
                }
                break;
            case 7434:
                showLongToastRes(R.string.action_successful);
                dismissProgress();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.monitoring_app_setting_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        VcManager manager = new VcManager(getAppContext());
        manager.loadSettings(schoolId, new String[]{"m_access_footage_on_internet"}, new WeakRefResponseListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ignoreCheckChange) {
            showProgressCancelable(R.string.submitting_data);
            CategoryResp c = new CategoryResp();
            // When no setting was loaded, a new one is built with the same type key the load used,
            // so the save still names the setting.
            if(null ==meta){
                meta = new MetaData();
                meta.setMetaType("m_access_footage_on_internet");
            }
            meta.setObj(isChecked ? "1" : "0");
            c.setMetaDatas(new ArrayList<MetaData>(1)).add(meta);
            showProgressCancelable(R.string.submitting_data);
            VcManager manager = new VcManager(getAppContext());
            manager.saveSettings(c, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was never created, since the adapter is made in onViewCreated.
        if (commHelper != null) {
            commHelper.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The checkbox starts unchecked and reports its changes to this fragment.
        outsideWatchSwitch = UIAction.initCheckBoxWithListener(view, R.id.enable_outside_watch, R.string.monitoring_enable_outside_watch, false, this);

        commHelper = new RemindReceiverAdapter(this, getActivity(),
                schoolId, "1279", getUserId2());
        commHelper.attachView((ViewGroup) view, 2);
        setTitleRes(R.string.exam_score_grade_set);
    }
}
