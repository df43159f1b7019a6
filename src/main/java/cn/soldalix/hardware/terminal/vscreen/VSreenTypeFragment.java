/*
 * Lists the virtual-screen categories of a school in one of two modes, chosen by the "is_selected"
 * extra. In picker mode, opened through openTypePickerForResult, it shows the category list passed
 * in as "datas" and returns the tapped row to the caller. In management mode, opened through
 * start, it loads the categories from the server and adds a footer row that opens
 * NewVSreenTypeFragment. It appends any category that screen returns and deletes a row when its
 * right-hand child is tapped. Server replies come back through handleResponse, which switches on
 * the request id.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VSreenTypeFragment")
public class VSreenTypeFragment extends BaseListFragment<VScreenSpacesResp.Category> {

    /**
     * Matches the "school_id" extra that start sets; the category list request in management mode
     * sends it.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    /**
     * Matches the "group_id" extra that start sets, and is passed on to NewVSreenTypeFragment when
     * the footer row is clicked.
     */
    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * 已选择分类 必须参数
     */
    @SimpleAutowire("datas")
    private List<VScreenSpacesResp.Category> categories;

    /**
     * 是否选择
     */
    @SimpleAutowire(value = "is_selected")
    private boolean mIsSelected;

    /**
     * Created only in management mode inside onActivityCreated, so it stays null in picker mode.
     */
    private TerminalRequests terminalRequests;

    /**
     * 启动分类选择界面
     *
     * @param fragment    fragment
     * @param requestCode requestCode
     * @param datas       datas
     */
    public static void openTypePickerForResult(Fragment fragment, int requestCode, ArrayList<VScreenSpacesResp.Category> datas) {
        Intent intent = createActivityIntent(fragment.getActivity(), VSreenTypeFragment.class);
        // These extra keys match the @SimpleAutowire keys on the fields, and "is_selected" set to
        // true puts the screen into picker mode.
        intent.putExtra("datas", datas);
        intent.putExtra("is_selected", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, String schoolId, String groupId) {
        Intent intent = createActivityIntent(fragment.getActivity(), VSreenTypeFragment.class);
        // No "is_selected" extra is put here, so mIsSelected keeps its false default and the
        // screen opens in management mode.
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        fragment.startActivity(intent);
    }


    @Override
    protected void handleResponse(Response response) {
        // Drops replies that arrive after the fragment has been detached, when there is no
        // activity to show them in.
        if (!isAdded()) {
            return;
        }
        BaseResp baseResp = (BaseResp) response.getData();
        // A code of 1 marks success. A null body or any other code dismisses the progress dialog
        // and shows the response error instead.
        if (baseResp != null && baseResp.getCode() == 1) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                // 分类列表
                case 17157:
                    dismissProgress();
                    // The same body checked above is read as the category list, and it replaces
                    // the adapter's whole data set.
                    CategoryListResp categoryListResp = (CategoryListResp) response.getData();
                    List<VScreenSpacesResp.Category> categories = categoryListResp.getCategories();
                    adapter.setNewData(categories);
                    break;
                // 删除分类
                case 17158:
                    dismissProgress();
                    // Reads the request data as the index of the deleted row; the size check skips
                    // removal when that index is no longer inside the list.
                    int position = (int) request.getData();
                    if (position < adapter.getData().size())
                        adapter.remove(position);
                    break;
                default:
                    // Any other request id is left to the base class.
                    super.handleResponse(response);
                    break;
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, VScreenSpacesResp.Category category) {
        super.convert(holder, category);
        holder.setText(R.id.key, StringUtils.nullToEmpty(category.getName()));

        // Registers the right-hand child for clicks; they reach onItemChildClick, which sends a
        // delete for that row.
        holder.addOnClickListener(cn.soldalix.ui.R.id.right);
    }

    @Override
    protected int getItemLayout() {
        // Picker mode uses the plain pref_item_a row; management mode uses pref_item_swipe, the
        // layout whose right child convert wires to deletion.
        return mIsSelected ? R.layout.pref_item_a : R.layout.pref_item_swipe;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mIsSelected) {
            setTitleRes(R.string.smart_terminal_info_place_type);
            // Picker mode shows the passed-in list directly and sends no request.
            adapter.setNewData(categories);
        } else {
            setTitleRes(R.string.smart_terminal_vscreen_offline_type_management);
            terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
            // The progress dialog shown here is dismissed in handleResponse when either the
            // category reply or an error arrives.
            showProgress(R.string.loading_data, true);
            initHandler();
            terminalRequests.getVScreenCategories(mSchoolId, new WeakRefResponseListener(this));

            // The footer is built in a Runnable posted to the RecyclerView, so it is added after
            // the current setup pass on the main thread rather than inside onActivityCreated.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, recyclerView, false);
                    view.setOnClickListener(VSreenTypeFragment.this);
                    // onClick checks for R.id.action to recognise this footer row.
                    view.setId(R.id.action);
                    TextView key = view.findViewById(R.id.key);
                    key.setTextColor(AppResources.getColor(R.color.Green));
                    key.setText(R.string.smart_terminal_add_vscreen_type);
                    ImageView arrow = view.findViewById(R.id.arrow);
                    int drawableId3 = R.drawable.ic_add_pressed;
                    arrow.setImageDrawable(AppResources.getDrawable(drawableId3));
                    adapter.addFooterView(view);
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, and results with any request code other than 1, go to
        // the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1:
                    // Request code 1 carries the new Category, serialized under "data". It is
                    // appended to the adapter's list and the whole list is redrawn.
                    VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) data.getSerializableExtra("data");
                    adapter.getData().add(category);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the footer row added in onActivityCreated carries this id; every other click goes
        // to the base class.
        if (id == R.id.action) {
            NewVSreenTypeFragment.start(VSreenTypeFragment.this, mGroupId, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        if (view.getId() == cn.soldalix.ui.R.id.right) {
            showProgress(R.string.submitting_data, true);
            VScreenSpacesResp.Category category = this.adapter.getData().get(position);
            // The request body is a one-element list holding a fresh Category with only the tapped
            // row's id and status set, so none of its other fields are sent. The row index travels
            // with the request, so handleResponse can remove that row after a successful reply.
            CategoryListResp categoryListResp = new CategoryListResp();
            ArrayList<VScreenSpacesResp.Category> categoryArrayList = new ArrayList<>();
            // 以状态 "d" 提交，删除该分类
            VScreenSpacesResp.Category category1 = new VScreenSpacesResp.Category();
            category1.setId(category.getId());
            category1.setStatus("d");
            categoryArrayList.add(category1);
            categoryListResp.setCategories(categoryArrayList);
            terminalRequests.modifyVScreenType(position, categoryListResp, new WeakRefResponseListener(this));
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Row taps do nothing in management mode. In picker mode the tapped category is returned
        // to the caller as "data" and the screen closes.
        if (!mIsSelected) {
            return;
        }
        VScreenSpacesResp.Category category = this.adapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("data", category);
        setResultAndFinish(intent);
    }

}
