/*
 * Shows the group's approval templates as a list, filled first from a locally cached response and
 * then from a server request whose reply (request id 1310) replaces the items. Group identity and
 * the isNew flag come from the fragment arguments in onCreate and drive the rest. When isNew is
 * true, the list gets a sign-setting header and a remind-receiver helper, taps open a template
 * editor, and an OK return reloads. When it is false, rows use the plain pref layout and a tap
 * hands the template back to the caller as JSON and finishes. Subclasses reuse loadItems and the
 * public group fields.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.fragment.BaseItemListFragment;
import cn.soldalix.groups.ui.view.ApprovalSignSettingView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 审批模板列表 fragment
 */
@FragmentName("ApprovalItemFragment")
public class ApprovalItemFragment extends BaseItemListFragment<CategoryResp.Category> {

    private CategoryLogic approvalLogic;

    public String groupId;

    public String groupNumber;

    public String groupName;

    private String groupType;

    private boolean isNew = true;

    private RemindReceiverAdapter signHelper;

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before they touch the
        // adapter or the activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1310:
                CategoryResp resp = (CategoryResp) response.getData();
                // Only code 1 counts as success; any other code or a null body is reported through
                // the shared error display.
                if (resp != null && resp.getCode() == 1) {
                    showApproveFroms(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 显示审批模板
     */
    private void showApproveFroms(CategoryResp resp) {

        List<CategoryResp.Category> approveFroms = resp.approveFroms;

        // An empty or null list leaves the current items in place, so cached rows shown earlier
        // stay on screen rather than being cleared.
        if (!Utility.isEmpty(approveFroms)) {
            adapter.setItems(approveFroms);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemLayoutId() {
        // Picker mode (isNew false) uses the plain preference row layout.
        return !isNew ? R.layout.pref_item : super.getItemLayoutId();
    }

    @Override
    protected String getItemTitle(CategoryResp.Category item) {
        // No title here; the default-handler subclass overrides this to show a handler count,
        // while the subtitle carries the template name.
        return null;
    }

    @Override
    protected String getItemSubtitle(CategoryResp.Category item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    protected KeyValueAdapter2<CategoryResp.Category> getOrCreateAdapter() {
        // Created once and reused, with the layout chosen by isNew at the moment of creation.
        if (adapter == null) {
            adapter = new KeyValueAdapter2<>(getActivity(), getItemLayoutId(), true);
            adapter.setProvider(new ItemLabelProvider());
        }
        return adapter;
    }

    protected void loadItems() {

        // The logic object is created on the first load and reused for later reloads.
        if (approvalLogic == null) {
            approvalLogic = new CategoryLogic(getActivity().getApplicationContext());
        }
        // The reply comes back through handleResponse via a weak reference to this fragment.
        approvalLogic.requestApprovalForm(groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.group_switch_title);
        // In isNew mode, the remind-receiver helper is attached to the list and the sign-setting
        // view is added as a header. Both use the same fixed type "1001", and the helper is
        // released in onDestroyView.
        if (isNew) {

            ApprovalSignSettingView layout = new ApprovalSignSettingView(getActivity());

            String pId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
            signHelper = new RemindReceiverAdapter(this, getActivity(),
                    pId, "1001", getUserId2());
            signHelper.attachView(listView, -1);

            listView.addHeaderView(layout);

            layout.querySignSetting("1001", groupNumber);
        }

        // The add-category footer appears for group type "5" or whenever isNew is true.
        if ("5".equals(groupType)||isNew) {
            Utility.addCourseCategoryFooter(getActivity(), listView, this);
        }


        // The cache key uses only the user and the group number, with every other filter null.
        String categoryCacheKey = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, null,
                null, null, null, null,
                null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), categoryCacheKey, CategoryResp.class);

        // A cache hit is shown at once; the network request below still runs and replaces it on
        // success.
        if (resp != null) {
            showApproveFroms(resp);
        }

        initHandler();

        loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 24576, which both the editor and the add footer use,
        // triggers a reload; everything else goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 24576:
                    loadItems();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_id) {
            // A null category opens the editor for a new template.
            Intent intent = NormalActivity.openCategoryGroup(getActivity(), (CategoryResp.Category) null, groupNumber);
            startActivityForResult(intent, 24576);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupType = args.getString("group_type");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        // is_new defaults to true when the argument is absent.
        isNew = args.getBoolean("is_new", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signHelper != null) {
            signHelper.unregister();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category c = (CategoryResp.Category) parent
                .getItemAtPosition(position);
        if (c != null) {
            // In isNew mode a tap edits the template. Otherwise the screen acts as a picker and
            // returns the template as JSON in the "text" extra.
            if (isNew) {
                Intent intent = NormalActivity.openCategoryGroup(getActivity(), c, groupNumber);
                startActivityForResult(intent, 24576);
            } else {
                Intent intent = new Intent();
                intent.putExtra("text", c.toJson());
                setResultAndFinish(intent);
            }
        }
    }
}
