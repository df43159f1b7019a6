/*
 * Category picker for a group. On creation it requests the category list for the group and type,
 * showing progress until the reply arrives. Tapping a category of type "153" opens
 * `SelectBindPlaceFragment` with request code 101. When a place comes back, this screen finishes
 * with both the place and the category. A category of type "209" finishes at once with the
 * category alone; any other type does nothing.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 分类 选择
 */
@FragmentName("SelectCategoryListFragment")
public class SelectCategoryListFragment extends BaseListFragment<CategoryResp.Category> {

    /**
     * Sent to the server as the "groupId" parameter.
     */
    @SimpleAutowire("group_id")
    protected String mGroupNumber;
    @SimpleAutowire("school_id")
    protected String mSchoolId;
    @SimpleAutowire("title")
    protected String mTitle;
    @SimpleAutowire("type")
    protected String mType;

    /**
     * Kept from the tap until `onActivityResult`, so the category can be returned together with
     * the place chosen on the next screen.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Arguments are passed as extras under the keys that the annotated fields read.
     */
    public static void start(Fragment fragment, String title, String schoolId, String groupNumber, String type, int requestCode) {
        Intent intent = createActivityIntent(fragment.getContext(), SelectCategoryListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupNumber);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void loadCategories() {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", mGroupNumber);
        params.put("type", mType);

        // The progress indicator stays up until `handleResponse` dismisses it on an error or on a
        // matching reply.
        showProgress(R.string.loading_data, true);

        initHandler();
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.requestNewCategoryListWithParams(params, getUserId2(), 0L, mType, null, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has left its activity; it is then dropped without
        // touching the UI.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        BaseResp resp = (BaseResp) response.getData();
        // A missing body or any code other than 1 counts as failure: progress is dismissed, the
        // error is shown, and the list stays unchanged.
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (request.getRequestId()) {
            // A successful reply with this id is a `CategoryResp` whose categories replace the
            // adapter data. Other ids fall through with no action.
            case 1280: {
                dismissProgress();
                ArrayList<CategoryResp.Category> categories = ((CategoryResp) response.getData()).getCategorys();
                listAdapter.setNewData(categories);
            }
            break;
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convert(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, including recreation, so the list is fetched again each
        // time.
        loadCategories();
    }

    /**
     * 接受后续结果
     *
     * @param requestCode 已提交以识别该结果来源的整型常量。
     * @param resultCode  子活动返回的整型结果代码
     * @param data        一个能够返回数据的 Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are passed to the base fragment unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // This request code matches the one used when opening the place picker in
            // `onItemClick`. A null `data` leaves this screen open.
            case 101:
                if (data != null) {
                    PlacesResp.Place place = (PlacesResp.Place) data.getSerializableExtra("place_name");
                    Intent intent = new Intent();
                    intent.putExtra("place_name", place);
                    intent.putExtra("category_name", selectedCategory);
                    setResultAndFinish(intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // The position indexes the adapter's current data.
        selectedCategory = listAdapter.getData().get(position);

        if ("153".equals(selectedCategory.getType())) {
            // No place list is passed, so the picker fetches places using this category's value as
            // the type, together with `mSchoolId`.
            SelectBindPlaceFragment.startWithPlaces(SelectCategoryListFragment.this, AppResources.getString(R.string.smart_terminal_info_bind_place), null, selectedCategory.getValue(), mSchoolId, 101);

        } else if ("209".equals(selectedCategory.getType())) {
            Intent data = new Intent();
            data.putExtra("category_name", selectedCategory);

            setResultAndFinish(data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title is shown as an empty string.
        setTitle2(StringUtils.nullToEmpty(mTitle));
    }
}
