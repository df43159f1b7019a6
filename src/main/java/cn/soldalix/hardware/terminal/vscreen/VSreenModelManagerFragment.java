/*
 * Lists the display modes of one category and lets each be switched on or off, saving every switch
 * at once. Modes load from the server on start as request 17166. onContentReady can also show a
 * ModeListReq returned by loadUtility for the same school and category. Tapping a row flips its
 * check box, and the check box listener sends a save holding a single mode.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.ModeListReq;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式管理
 */
@FragmentName("VSreenModelManagerFragment")
public class VSreenModelManagerFragment extends SimpleListFragment<ModeListReq.Mode>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the "data" extra that start() sets. onActivityCreated, onContentReady and
     * onCheckedChanged all use it without a null check, so it must be present.
     */
    @SimpleAutowire("data")
    private VScreenSpacesResp.Category mCategory;

    private TerminalRequests dataManager;

    /**
     * Takes a Context rather than a fragment, so no result comes back to the caller.
     */
    public static void start(Context context, VScreenSpacesResp.Category category) {
        Intent i = createActivityIntent(context, VSreenModelManagerFragment.class);
        i.putExtra("data", category);
        context.startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgressCancelable(R.string.loading_data);
        initHandler();
        dataManager = new TerminalRequests(getAppContext());
        // The school and category ids are sent as strings.
        dataManager.getVSModeList(Long.toString(mCategory.getSchoolId()),
                Long.toString(mCategory.getId()), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        // The reply code is not checked: any non-null 17166 reply is shown, and a 17167 reply only
        // closes the progress dialog.
        switch (requestId) {
            case 17166: {
                dismissProgress();
                if (resp != null) {
                    showModels((ModeListReq) resp);
                }
                break;
            }
            case 17167: {
                dismissProgress();
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    private void showModels(ModeListReq req) {
        adapter.setNewData(req.getModes());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vscreen_category_setting_item_model_manager);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_vsreen_model_manager;
    }

    /**
     * Flipping the row's check box runs onCheckedChanged, so a tap on the row saves just like a
     * tap on the box.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.modelStatusCheckBox);
        boolean checked = checkBox.isChecked();
        checkBox.setChecked(!checked);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Looks up a ModeListReq keyed by request id 17166 and the school and category ids, and
        // shows it only when one is returned.
        ModeListReq req = loadUtility(ModeListReq.class, Integer.toString(17166),
                Long.toString(mCategory.getSchoolId()), Long.toString(mCategory.getId()));
        if (req != null) {
            showModels(req);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ModeListReq.Mode mode) {
        super.bindItem(holder, mode);
        holder.setText(R.id.modelNameTextView, StringUtils.nullToEmpty(mode.getName()));
        holder.setText(R.id.descriptionTextView, StringUtils.nullToEmpty(mode.getDescription()));
        CheckBox modelStatusCheckBox = (CheckBox) holder.getView(R.id.modelStatusCheckBox);
        // The listener is cleared before setChecked so that binding a recycled row sends no save.
        // The mode is tagged on the box so the listener knows which mode changed.
        modelStatusCheckBox.setOnCheckedChangeListener(null);
        modelStatusCheckBox.setChecked("1".equals(mode.getStatus()));
        modelStatusCheckBox.setTag(mode);
        modelStatusCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        // Only boxes tagged in bindItem carry a mode; any other tag is ignored.
        if (tag instanceof ModeListReq.Mode) {
            ModeListReq.Mode mode = (ModeListReq.Mode) tag;
            // The local mode is updated first so that a later rebind shows the new state.
            mode.setStatus(isChecked ? "1" : "0");
            showProgressCancelable(R.string.submitting_data);
            ModeListReq req = new ModeListReq();
            req.setCategoryId(mCategory.getId());
            req.setSchoolId(mCategory.getSchoolId());
            List<ModeListReq.Mode> modes = new ArrayList<>();
            // The request carries a new Mode holding only the status, type, category id and school
            // id, without the name or description; for example, checking a mode sends one entry
            // with status "1".
            ModeListReq.Mode noDataMode = new ModeListReq.Mode();
            noDataMode.setStatus(mode.getStatus());
            noDataMode.setType(mode.getType());
            noDataMode.setCategoryId(mode.getCategoryId());
            noDataMode.setSchoolId(mode.getSchoolId());
            modes.add(noDataMode);
            req.setModes(modes);
            dataManager.saveVSMode(req, new WeakRefResponseListener(this));
        }
    }
}
