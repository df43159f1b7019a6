/*
 * Lists the categories of one group and category type, showing the copy cached on disk first and
 * then the list fetched from the server. A header row and each editable row open an edit screen
 * with request code 1, and a RESULT_OK coming back reloads the list. The arrow button on a row
 * instead sends an edit request that sets that category's status to "d". mGroupNumber and
 * mCategoryType come from the launch extras and feed every request, cache lookup and label choice.
 * mGroupNumber is rewritten in onActivityCreated before the first request is sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;

@FragmentName("NoticeBoardSettingFragment")
public class NoticeBoardSettingFragment extends BaseListFragment<CategoryResp.Category> {

    /**
     * Group number from the "group_number" extra. onActivityCreated replaces it with the value
     * Utility.getSchoolGroupParentNumber returns for it, so every later request and edit intent
     * uses the replaced value.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    /**
     * Category type from the "category_type" extra. It is sent as the "type" parameter and chooses
     * the labels: only "138" and "112" map to strings, and any other value gives empty text or
     * resource 0.
     */
    @SimpleAutowire("category_type")
    String mCategoryType;

    /**
     * Created on first use by getCategoryRequester and then reused for both the list request and
     * the edit request.
     */
    private CategoryLogic categoryRequester;

    private void showCategories(ArrayList<CategoryResp.Category> categories) {
        // Replaces the whole adapter list, so a cached list shown first is fully swapped out when
        // the server list arrives.
        mAdapter.setNewData(categories);
    }

    private CategoryLogic getCategoryRequester() {
        if (categoryRequester == null) {
            // Created only once, on first call. getActivity() is dereferenced here, so the first
            // call must come while the fragment is attached.
            categoryRequester = new CategoryLogic(getActivity().getApplicationContext());
        }
        return categoryRequester;
    }

    private void requestCategories() {
        // Keys are added only for non-empty values, so an empty group number or type leaves that
        // parameter out instead of sending an empty string.
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(mGroupNumber)) {
            params.put("groupId", mGroupNumber);
        }
        if (StringUtils.isNotEmpty(mCategoryType)) {
            params.put("type", mCategoryType);
        }
        // mCategoryType goes both into params and as a separate argument, and the response
        // listener wraps this fragment.
        getCategoryRequester().requestCategories(params, getUserId(), 0L, mCategoryType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // A CategoryResp with code 1 replaces the list. Any other code or a null body leaves
            // the current, possibly cached, rows on screen and shows no error.
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp.getCategories());
                }
                break;
            }

            // Hides the progress dialog for any reply, but reloads the list from the server only
            // when the code is 1, so a failed reply leaves the rows unchanged.
            case 1284: {
                hideProgress();
                CommonResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    requestCategories();
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper adapterHelper, CategoryResp.Category data) {
        super.bindItem(adapterHelper, data);
        // A null name is shown as empty text.
        adapterHelper.setText(R.id.key, StringUtils.nullToEmpty(data.getName()));

        adapterHelper.addOnClickListener(R.id.arrow);
        // The second argument is true exactly when the category has a group id; rows without one
        // get the opposite value, and onItemClick also refuses to edit those rows.
        adapterHelper.setGone(R.id.arrow, !StringUtils.isEmpty(data.getGroupId()));
        // Stores the category as the arrow's tag so that onItemChildClick can read it back without
        // relying on the position.
        adapterHelper.setTag(R.id.arrow, data);
    }

    protected void addAddCategoryItem() {
        // Added as a header. Its R.id.item click goes to onClick, which opens the edit screen with
        // no category id.
        View v = addHeader(R.layout.pref_item);
        v.findViewById(R.id.item).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.key)).setText(R.string.add);
        UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
    }

    public void loadLocalCategories() {
        // Only the user id and category type are given, so the cache name cannot depend on the
        // group number.
        String localUri = CategoryLogic.buildCategoryFileName(getUserId(), null, null, mCategoryType, null, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId(), localUri, CategoryResp.class);
        // A null result leaves the list as it is and shows nothing.
        if (resp != null) {
            showCategories(resp.getCategories());
        }
    }

    protected String getEditActivityTitle() {
        // Uses the same "138"/"112" choice as the other label helpers. onItemClick passes this
        // string as the hint in the edit-screen extras.
        if ("138".equals(mCategoryType)) {
            return getString(R.string.notice_board_edit_title);
        } else if ("112".equals(mCategoryType)) {
            return getString(R.string.visitor_edit_title);
        } else {
            return "";
        }
    }

    protected int getEditSystemCategoryTip() {
        // Returns 0 for other types, and onItemClick passes that value straight to
        // showShortToastRes.
        if ("138".equals(mCategoryType)) {
            return R.string.notice_board_edit_system_category_tip;
        } else if ("112".equals(mCategoryType)) {
            return R.string.visitor_edit_system_category_tip;
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rewritten here, before requestCategories sends it as groupId and before any edit intent
        // is built from it.
        mGroupNumber = Utility.getSchoolGroupParentNumber(getActivity(), getUserId(), mGroupNumber);
        // Cached rows appear first, and the network request that follows then refreshes them.
        loadLocalCategories();
        showLoading();
        requestCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results that arrive after the fragment is detached, since requestCategories
        // needs getActivity().
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // The add header and row edits both use request code 1, so any successful
                    // return from the edit screen reloads the list.
                    case 1: {
                        requestCategories();
                    }
                    break;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                // A null category id and empty starting text are what set this apart from editing
                // an existing row in onItemClick.
                Intent intent = NormalActivity.newCategoryEditIntent(getActivity(), mGroupNumber, null, mCategoryType);
                EditSingleText.putTextExtras(intent, getEditSingleTitle(), "", getEditActivityTitle(),
                        getEditTitleTipRes(), getEditTitleTip(), 1, true, TextLengthFilterType.UNIT_CHANNEL);
                startActivityForResult(intent, 1);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    protected String getEditSingleTitle() {
        if ("138".equals(mCategoryType)) {
            return getString(R.string.notice_board_edit_title);
        } else if ("112".equals(mCategoryType)) {
            return getString(R.string.visitor_edit_title);
        }
        return "";
    }

    /**
     * Makes the same type choice as getEditTitleTip but returns the resource id; putTextExtras
     * receives both.
     */
    protected int getEditTitleTipRes() {
        if ("138".equals(mCategoryType)) {
            return R.string.notice_board_edit_title_tip;
        } else if ("112".equals(mCategoryType)) {
            return R.string.visitor_edit_title_tip;
        }
        return 0;
    }

    protected String getEditTitleTip() {
        if ("138".equals(mCategoryType)) {
            return getString(R.string.notice_board_edit_title_tip);
        } else if ("112".equals(mCategoryType)) {
            return getString(R.string.visitor_edit_title_tip);
        }
        return "";
    }

    /**
     * Title resource set in onViewCreated; it is 0 for types other than "138" and "112".
     */
    protected int getManagerTitleRes() {
        if ("138".equals(mCategoryType)) {
            return R.string.notice_board_manager_title;
        } else if ("112".equals(mCategoryType)) {
            return R.string.visitor_manager_title;
        }
        return 0;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.arrow: {
                // Reads the category from the tag that bindItem set, rather than from the
                // position.
                CategoryResp.Category data = (CategoryResp.Category) view.getTag();
                if (data != null) {
                    showProgress(R.string.submitting_data);
                    showLoading();
                    // A fresh Category carrying only the id and status "d" is sent, so none of the
                    // row's other fields go into the request.
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(data.getId());
                    category.setStatus("d");
                    getCategoryRequester().requestEditCategory(getUserId(), mCategoryType, mGroupNumber, category, new WeakRefResponseListener(this));
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        if (item != null) {
            // Rows without a group id are not opened for editing; the user only gets the
            // type-specific tip toast.
            if (StringUtils.isEmpty(item.getGroupId())) {
                showShortToastRes(getEditSystemCategoryTip());
            } else {
                // The row's id, name and sort are carried into the edit screen so that it starts
                // from the current values.
                Intent intent = NormalActivity.newCategoryEditIntent(getActivity(), mGroupNumber, String.valueOf(item.getId()), mCategoryType);
                String title = getEditSingleTitle();
                String hint = getEditActivityTitle();
                EditSingleText.putTextExtras(intent, title, item.getName(), hint, getEditTitleTipRes(),
                        getEditTitleTip(), 1, true, TextLengthFilterType.UNIT_CHANNEL);
                EditSingleText.putSort(intent, item.getSort());
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added once the view exists, and the title follows mCategoryType.
        addAddCategoryItem();
        setTitleRes(getManagerTitleRes());
    }

    public static Intent newIntent(Context context, String school_id, String groupNumber, String categoryType, String type, String title, String subtitle) {
        Intent intent = IntentFactory.create(context, NoticeBoardSettingFragment.class);
        IntentExtras.put(intent, NoticeBoardSettingFragment.class, school_id, groupNumber, categoryType, type, title, subtitle);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        // Row layout holding the R.id.key text and the R.id.arrow button that bindItem fills.
        return R.layout.pref_item_a_del;
    }
}
