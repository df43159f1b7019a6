/*
 * Loads a school's consume settings and shows them as a sectioned list. Each category becomes a
 * header row, followed by one row for each of its metadata entries. onActivityCreated attaches a
 * RemindReceiverAdapter to the recycler view, builds the request helper and starts the first load.
 * handleResponse flattens the reply into `sections`, which is both the adapter's data and the list
 * onItemClick indexes by position. Tapping a non-header row opens VCardConsumeModifyFragment with
 * request code 1, and an OK result for that code triggers a reload.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费类别设置
 */
@FragmentName("VCardSettingFragment")
public class VCardSettingFragment extends WithSectionFragment<SectionWrapper> {

    /**
     * Filled from the "school_id" extra that createIntent writes. It is used for the settings
     * request, for the parent-id lookup behind dataManager, and is passed on to the modify screen.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    private TerminalRequests terminalRequests;

    /**
     * Header and metadata rows flattened in display order. The adapter receives this same list, so
     * a click position indexes it directly.
     */
    private List<SectionWrapper> sections;
    /**
     * Created in onActivityCreated and unregistered in onDestroyView.
     */
    private RemindReceiverAdapter dataManager;

    /**
     * Only builds the intent; the caller decides how to start it.
     */
    public static Intent createIntent(Context context, String id) {
        Intent localIntent = createActivityIntent(context, VCardSettingFragment.class);
        localIntent.putExtra("school_id", id);
        return localIntent;
    }

    /**
     * Shows a cancelable progress indicator before sending. The reply reaches handleResponse
     * through a WeakRefResponseListener wrapping this fragment.
     */
    private void loadCategories() {
        showProgressCancelable(R.string.loading_data);
        terminalRequests.getConsumeSettings(mSchoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A null body or any code other than 1 is treated as a failure before the request id is
        // checked: progress is dismissed and the error is shown.
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            // This branch treats the body as a ConsumeCategoriesResp.
            case 16643: {
                dismissProgress();
                ArrayList<ConsumeCategoriesResp.Category> categories = ((ConsumeCategoriesResp) resp).getCategories();
                if (Utility.isNotEmpty(categories)) {
                    // Example: category A with two metadata entries and category B with none give
                    // four rows: header A, A1, A2, header B.
                    sections = new ArrayList<>();
                    for (ConsumeCategoriesResp.Category s : categories) {
                        SectionWrapper<ConsumeCategoriesResp.Category> header = new SectionWrapper<>(s);
                        header.isHeader = true;
                        // The header text falls back through nullToEmpty when the category has no
                        // name.
                        header.header = StringUtils.nullToEmpty(s.getName());
                        sections.add(header);
                        ArrayList<ConsumeCategoriesResp.MetaData> metaDatas = s.getMetaDatas();
                        if (Utility.isNotEmpty(metaDatas)) {
                            for (ConsumeCategoriesResp.MetaData metaData : metaDatas) {
                                sections.add(new SectionWrapper<>(metaData));
                            }
                        }
                    }
                }
                // setNewData replaces the adapter's contents with the freshly built rows.
                adapter.setNewData(sections);
            }
            break;
            default:
                // Responses with other request ids are left to the superclass.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.bindItem(helper, item);
        // Only non-header rows reach here, so item.t is expected to be a MetaData.
        ConsumeCategoriesResp.MetaData category = (ConsumeCategoriesResp.MetaData) item.t;
        // A key of "day_limit" shows the day-limit label. Any other key, including null, shows the
        // once-limit label, because equals is called on the literal.
        helper.setText(R.id.key, "day_limit".equals(category.getKey()) ? R.string.smart_terminal_vcard_day_limit : R.string.smart_terminal_vcard_once_limit);
        helper.setText(R.id.value, StringUtils.nullToEmpty(category.getObj()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.bindHeader(helper, item);
        // The title is the header text set when the rows were built.
        helper.setText(R.id.section_title, item.header);
    }

    protected boolean getContentTxt() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent id is looked up from mSchoolId through ContentQueries. The adapter is
        // attached to the same recycler view that shows the sections.
        dataManager = new RemindReceiverAdapter(this, getActivity(),
                ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), mSchoolId),
                "1131", getUserId2());
        dataManager.attachView(recyclerView, -1);
        // The request helper holds the application context rather than the activity.
        terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
        // initHandler is called before loadCategories sends the first request.
        initHandler();
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK go to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 is the one onItemClick passes to the modify screen, so a saved change
            // reloads the settings.
            case 1:
                loadCategories();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dataManager is still null if the view is destroyed before onActivityCreated has run.
        if (dataManager != null) {
            dataManager.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The position indexes `sections` directly. Header rows are ignored.
        SectionWrapper item = sections.get(position);
        if (!item.isHeader) {
            // Request code 1 ties this launch to the reload in onActivityResult.
            VCardConsumeModifyFragment.start(this, (ConsumeCategoriesResp.MetaData) item.t, mSchoolId, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitles(R.string.group_switch_title, R.string.smart_terminal_vcard);
    }
}
