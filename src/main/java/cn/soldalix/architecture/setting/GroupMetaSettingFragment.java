/*
 * Shows a group's enabled/disabled settings as checkbox rows and saves each toggle at once.
 * onActivityCreated creates the loader and saver, then calls loadSettings. The 5126 reply rebuilds
 * the rows through showSettings. Toggling a box sends one MetaData through the saver, and a
 * successful 285 reply calls loadSettings again, so the rows always come from the server. A
 * binding flag makes onCheckedChanged ignore calls while rows are being built. Subclasses may
 * change the title and the accepted meta types.
 */
package cn.soldalix.architecture.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DutyManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule settings of one app in a group: the group's settings (metadata, request 5126) as
 * switch rows; switching a row saves that setting (request 285) and reloads. The switchable
 * settings are those whose value is the enabled or disabled flag; a screen can narrow them to its
 * own meta types ({@link #acceptsMetaType}). Arguments: message_type, group_number, group_name,
 * group_id, group_type, app_id.
 */
public class GroupMetaSettingFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * These are read in onCreate. Each stays null when its extra is absent, which includes every
     * null that buildIntent left out.
     */
    protected String messageType;
    protected String groupNumber;
    protected String groupName;
    protected String groupId;
    protected String groupType;
    protected String appId;

    private LinearLayout container;
    private TextView emptyView;
    /**
     * Created in onActivityCreated, so loadSettings must not run before then.
     */
    private DutyManager metaLoader;
    private GroupManager metaSaver;
    /**
     * True only while showSettings fills the container. onCheckedChanged returns at once while it
     * is set.
     */
    private boolean binding;

    /** An intent for the given setting screen with the group's arguments (nulls are left out). */
    public static Intent buildIntent(Context context, Class<? extends Fragment> clazz, String messageType,
                                     String groupNumber, String groupName, String groupId, String groupType, String appId) {
        Intent intent = IntentFactory.create(context, clazz);
        putIfSet(intent, "message_type", messageType);
        putIfSet(intent, "group_number", groupNumber);
        putIfSet(intent, "group_name", groupName);
        putIfSet(intent, "group_id", groupId);
        putIfSet(intent, "group_type", groupType);
        putIfSet(intent, "app_id", appId);
        return intent;
    }

    private static void putIfSet(Intent intent, String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    /** The screen's title. */
    protected int getTitleRes() {
        return R.string.app_rule_title;
    }

    /** Whether this screen shows settings of this meta type; all by default. */
    protected boolean acceptsMetaType(String metaType) {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.group_meta_setting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            messageType = args.getString("message_type");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupId = args.getString("group_id");
            groupType = args.getString("group_type");
            appId = args.getString("app_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(getTitleRes());
        container = (LinearLayout) view.findViewById(R.id.setting_container);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        metaLoader = new DutyManager(getAppContext());
        metaSaver = new GroupManager(getAppContext());
        loadSettings();
    }

    protected void loadSettings() {
        // The progress stays up until the 5126 reply dismisses it. The same path runs for the
        // reload after each save.
        showProgress(R.string.loading_data, false);
        metaLoader.queryMetaData(groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 5126: {
                dismissProgress();
                MetaData resp = (MetaData) response.getData();
                // A null body shows the error and keeps whatever rows are on screen.
                if (resp == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // An empty or null list still goes through showSettings, which then shows the
                // empty view.
                showSettings(resp.metaDatas);
                break;
            }
            case 285: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                // A successful save reloads from the server rather than trusting the toggled box.
                // A failed save shows the error without reloading, so the box keeps its toggled
                // state until the next load.
                if (resp != null && resp.getCode() == 1) {
                    loadSettings();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    private static boolean isSwitchValue(String value) {
        // Only exact matches with the string forms of ENABLED or DISABLED count. A null value
        // matches neither.
        return String.valueOf(Constants.EnableFlag.ENABLED).equals(value)
                || String.valueOf(Constants.EnableFlag.DISABLED).equals(value);
    }

    private void showSettings(List<MetaData> metaDatas) {
        if (container == null) {
            return;
        }
        // Rows are rebuilt from scratch on every load, so old boxes and their tags are discarded.
        container.removeAllViews();
        binding = true;
        if (Utility.isNotEmpty(metaDatas)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (MetaData md : metaDatas) {
                // A setting is skipped when its value is neither flag or when the screen rejects
                // its type.
                if (!isSwitchValue(md.getObj()) || !acceptsMetaType(md.getMetaType())) {
                    continue;
                }
                View row = inflater.inflate(R.layout.group_meta_setting_item, container, false);
                TextView name = (TextView) row.findViewById(R.id.name);
                // The key is the label. An empty key falls back to the meta type.
                name.setText(StringUtils.isEmpty(md.getKey()) ? md.getMetaType() : md.getKey());
                CheckBox box = (CheckBox) row.findViewById(R.id.check_box);
                // Past the filter, anything not ENABLED is DISABLED, so the box is checked exactly
                // for ENABLED.
                box.setChecked(String.valueOf(Constants.EnableFlag.ENABLED).equals(md.getObj()));
                // The loaded MetaData rides on the box, so onCheckedChanged knows which setting
                // changed.
                box.setTag(md);
                box.setOnCheckedChangeListener(this);
                container.addView(row);
            }
        }
        binding = false;
        if (emptyView != null) {
            // The empty view shows when no row passed the filter, including when the list was null
            // or empty.
            emptyView.setVisibility(container.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (binding) {
            return;
        }
        // This is the tag set in showSettings. Its type and relatedId identify the setting being
        // saved.
        MetaData data = (MetaData) buttonView.getTag();
        MetaData metaData = new MetaData();
        // relatedId becomes the id of the saved record when present. Without it the request
        // carries no id.
        if (data.getRelatedId() != null) {
            metaData.setId(data.getRelatedId());
        }
        // The group number travels in the extension field of the saved record.
        metaData.setExtension(groupNumber);
        metaData.setMetaType(data.getMetaType());
        // The new state is sent as the flag's string, the same form that isSwitchValue accepts on
        // reload.
        metaData.setObj(String.valueOf(isChecked ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED));
        List<MetaData> list = new ArrayList<MetaData>();
        list.add(metaData);
        GroupResp req = new GroupResp();
        req.setMetaDatas(list);
        // The 285 reply dismisses this progress. Unlike the load, it uses the cancelable variant.
        showProgressCancelable(R.string.submitting_data);
        metaSaver.addGroupMetaData(req, getUserId2(), new WeakRefResponseListener(this));
    }
}
