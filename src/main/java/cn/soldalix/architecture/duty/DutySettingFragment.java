/*
 * Shows and edits a group's two duty-schedule settings, the time type and the loop type, each
 * stored as a meta-data record. loadSettings queries the group's records, and handleResponse fills
 * the two row labels and tags each row view with its record. Tapping a row opens a shared
 * two-option dialog; a choice sends an add-meta-data request. A successful save sets the saved
 * flag and queries again, so the labels show the stored values. After that, other clicks finish
 * the screen with a result.
 */
package cn.soldalix.architecture.duty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DutyManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 值班安排标准设置
 */
@FragmentName("DutyStudentsSettingFragment")
public class DutySettingFragment extends TitleBarFragment {

    private TextView typeText;
    private TextView cycleText;
    /**
     * Becomes true after the first successful save and is never reset. From then on, onClick
     * finishes with a result instead of using the default click handling.
     */
    private boolean saved;

    /**
     * 生成 {@link DutySettingFragment} 的intent
     *
     * @param context 上下文
     * @return {@link DutySettingFragment} 的intent
     */
    public static Intent newIntent(Context context) {
        Intent intent = createActivityIntent(context, DutySettingFragment.class);
        return intent;
    }

    /**
     * Sends the query with createResponseListener, so its answer comes back through handleResponse
     * as request 5126 and fills the labels.
     */
    private void loadSettings() {
        dataLogic.queryMetaData(GroupSession.getGroupNumber(), getUserId2(), createResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Requests are told apart only by request id; every id not listed here goes to the base
        // class.
        switch (response.getRequestInfo().getRequestId()) {
            case 285: {
                GroupResp information = (GroupResp) response.getData();
                dismissProgress();
                if (information != null) {
                    // Only code 1 counts as success: it marks the screen saved and reloads, so the
                    // labels show what the server stored. Any other code, or no data, only closes
                    // the progress dialog.
                    if (information.getCode() == 1) {
                        saved = true;
                        loadSettings();
                    }
                }
                break;
            }
            case 5126: {
                MetaData resp = (MetaData) response.getData();
                if (resp != null) {
                    ArrayList<MetaData> metaDatas = resp.metaDatas;
                    // Records of other meta types are ignored. If a type has no record, its label
                    // and tag stay as they were.
                    if (Utility.isNotEmpty(metaDatas)) {
                        for (MetaData metaData : metaDatas) {
                            String metaType = metaData.getMetaType();
                            String obj = metaData.getObj();
                            if ("m_class_duty_time_type".equals(metaType)) {
                                // Only obj "1" means the first option; any other value, including
                                // null, shows the second. For example, obj "2" on the time-type
                                // record shows the AM/PM label.
                                typeText.setText("1".equals(obj) ? R.string.duty_time_type_all
                                        : R.string.duty_time_type_am_pm);
                                // The tagged record is what onClick hands to the dialog, so a
                                // later save can reuse its related id.
                                typeView.setTag(metaData);
                            } else if ("m_class_duty_loop_type".equals(metaType)) {
                                cycleText.setText("1".equals(obj) ? R.string.loop_type_single
                                        : R.string.loop_type_double);
                                cycleView.setTag(metaData);
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    private DutyManager dataLogic;
    private GroupManager requestSender;

    @Override
    protected int getLayoutRes() {
        return R.layout.duty_setting_layout;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The manager is created before the first query because loadSettings dereferences it;
        // initHandler runs first.
        dataLogic = new DutyManager(getAppContext());
        loadSettings();
    }

    private View typeView;
    private View cycleView;
    private OptionsDialog optionDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both rows share one dialog. The listener is created once, and the two items are added
        // again on every tap for the row that was tapped.
        if (id == R.id.type || id == R.id.cycle_style) {
            if (optionDialog != null) {
                optionDialog.recycleItems();
            }
            if (optionDialog == null) {
                optionDialog = OptionsDialog.create(getActivity()).setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        // The item data is the record the row got from the last query, or a new
                        // record of the row's meta type when the query returned none.
                        MetaData data = (MetaData) item.getData();
                        int id = item.getId();
                        String type = data.getMetaType();

                        GroupResp information = new GroupResp();
                        MetaData metaData = new MetaData();
                        // When the existing record has a related id, it becomes the id of the new
                        // record. Without one, the request carries only extension, type and value.
                        if (data != null && data.getRelatedId() != null) {
                            metaData.setId(data.getRelatedId());
                        }
                        metaData.setExtension(GroupSession.getGroupNumber());
                        metaData.setMetaType(type);
                        // The chosen item id, 1 or 2, becomes the stored value. It matches the "1"
                        // test in handleResponse, so choosing 2 on the loop row stores "2" and
                        // later shows the double-loop label.
                        metaData.setObj(String.valueOf(id));
                        List<MetaData> metaDatas = new ArrayList<MetaData>();
                        metaDatas.add(metaData);
                        information.setMetaDatas(metaDatas);
                        showProgressCancelable(R.string.please_wait);
                        initHandler();
                        if (requestSender == null) {
                            requestSender = new GroupManager(getActivity().getApplicationContext());
                        }
                        // The answer comes back through handleResponse; request 285 with code 1
                        // triggers the reload.
                        requestSender.addGroupMetaData(information, getUserId2(), createResponseListener());
                    }
                });
            }
            Object data = v.getTag();
            // No tag means the query returned no record of this row's type, so a new record
            // carrying just the meta type is used.
            if (data == null) {
                MetaData metaData = new MetaData();
                metaData.setMetaType(id == R.id.type ? "m_class_duty_time_type" : "m_class_duty_loop_type");
                data = metaData;
            }
            // Both items carry the same record; only the item id tells the listener which option
            // was picked.
            optionDialog = optionDialog.addResItemWithData(1, id == R.id.type ? R.string.duty_time_type_all : R.string.loop_type_single, data)
                    .addResItemWithData(2, id == R.id.type ? R.string.duty_time_type_am_pm : R.string.loop_type_double, data);
            optionDialog.show();
        } else {
            // Once a save has succeeded, every other click finishes with a fresh result intent, so
            // the caller can tell that something changed.
            if (saved) {
                setResultAndFinish(new Intent());
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.set_duty_title);
        // These row views are bound here, before onActivityCreated starts the first query, so
        // handleResponse can tag them.
        typeView = view.findViewById(R.id.type);
        cycleView = view.findViewById(R.id.cycle_style);
        typeText = addTitleButton(R.id.type, R.string.duty_time_type);
        cycleText = addTitleButton(R.id.cycle_style, R.string.loop_type);
    }
}
