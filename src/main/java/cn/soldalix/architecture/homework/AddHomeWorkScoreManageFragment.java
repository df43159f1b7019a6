/*
 * Edits the five-level score wording of a homework score category: it either creates a new
 * category (isAdd) or changes or deletes an existing one passed in as json. Add mode draws five
 * default rows keyed 5 to 1. Edit mode draws cached children first and redraws them from the
 * server list, tagging each row with its category. The confirm button and the delete dialog both
 * go through submitScores, which reads every row, wraps the rows as children of one category and
 * saves it through HomeWorkRequest. handleResponse turns a successful save into a result intent
 * carrying the operation type and the saved category as JSON.
 */
package cn.soldalix.architecture.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * pragma mark - 作业评分项设置
 */
@FragmentName("AddHomeWorkScoreManageFragment")
public class AddHomeWorkScoreManageFragment extends BaseResponseFragment implements View.OnClickListener{

    /**
     * Filled from the group_number argument; used as the group id on every category built here and
     * in the cache file name.
     */
    protected String groupId;
    /**
     * Id of the category passed in as json, empty in add mode; it is the parent of the fetched
     * children and the id of the delete marker.
     */
    protected String parentId;
    protected boolean isAdd;
    protected LinearLayout itemContainer;
    protected View tipView;
    protected View deleteView;
    protected View emptyView;
    /**
     * Source of the rows: in edit mode the fetched children, including hidden "-1" entries, which
     * are sent back unchanged; in add mode rebuilt on each submit.
     */
    protected ArrayList<CategoryResp.Category> categories;
    /**
     * Delete confirmation dialog, created on first use, reused afterwards and cleared in
     * onDestroyView.
     */
    protected CustomDialog progressDialog6;
    /**
     * The category being edited; submitCategories writes into it, so edit mode relies on a json
     * argument having been passed.
     */
    private CategoryResp.Category category;
    private HomeWorkRequest submitter;
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_home_work_manage, container, false);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_number");
            isAdd = bundle.getBoolean("is_add_new_home_work_score");
            String json = bundle.getString("json");
            if (StringUtils.isNotBlank(json)) {
                category = CategoryResp.Category.fromJson(json);
                parentId = category.getId().toString();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Runs after onViewCreated, so itemContainer and the other views have already been found.
        if (isAdd) {
            showDefaultScores();
        } else {
            final String curUserId = getUserId2();
            // Cached rows are drawn at once; a successful list reply from the server later redraws
            // them.
            loadCategories(curUserId);
            requestCategories(curUserId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(isAdd);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        itemContainer = view.findViewById(R.id.root_view);
        tipView = view.findViewById(R.id.tip_view);
        deleteView = view.findViewById(R.id.delete);
        emptyView = view.findViewById(R.id.empty_view);
        // Keeps the keyboard hidden on entry even though every row holds an EditText.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed and dropped, so the next delete tap builds a new dialog with the current
        // activity.
        if (progressDialog6 != null) {
            if (progressDialog6.isShowing()) {
                progressDialog6.dismiss();
            }
            progressDialog6 = null;
        }
    }

    protected void requestCategories(String userId) {
        HashMap<String, String> userParams = new HashMap<String, String>();
        // Asks for type 34 children of parentId, the same type that submitScores gives new rows.
        userParams.put("type", "34");
        userParams.put("parentId", parentId);
        userParams.put("isDefault", "0");
        new CategoryLogic(getActivity().getApplicationContext()).requestNewCategoryListByMap(userParams, getUserId2(),
                0, "34", true, new WeakRefResponseListener(this));
    }

    protected void updateTitle(boolean isAdd) {
        // The title follows the isAdd field; the argument is not read.
        UIAction.setFragmentTitleRes(this, this.isAdd ? R.string.add_new_home_work_manage : R.string.update_home_work_manage);
    }

    protected void showDefaultScores() {
        // Row i gets key 5 - i, so the keys run 5, 4, 3, 2, 1; the key is also stored as an
        // Integer tag, which submitScores reads.
        for (int i = 0; i < 5; i++) {
            int score = 5 - i;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.input_value_item, itemContainer, false);
            TextView key = (TextView) v.findViewById(R.id.key);
            key.setText(String.valueOf(score));
            key.setTag(score);
            EditText value = (EditText) v.findViewById(R.id.input_score);
            value.setFilters(new InputFilter[]{new InputLengthFilter(20)});
            if (i == 4) {//未上交
                // The last row is fixed: it has no divider, cannot be edited and is pre-filled, so
                // submitScores never finds it empty.
                UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
                value.setEnabled(false);
                value.setText(R.string.record_not_hand);
            }
            itemContainer.addView(v);
        }
        tipView.setVisibility(View.VISIBLE);
    }

    protected void showCategories(CategoryResp categoryResp) {
        if (categoryResp.getCategorys() != null) {
            categories = categoryResp.getCategorys();
            if (categories != null && !categories.isEmpty()) {
                // Rows are cleared only when there is something to draw, so cached rows stay on
                // screen if the server list is empty.
                itemContainer.removeAllViews();
                int index = 0;
                for (CategoryResp.Category c : categories) {
                    if (c != null) {
                        // index counts only drawn rows, so a skipped "-1" entry uses no key; with
                        // entries a, -1, b the keys are 5 and 4.
                        int score = 5 - index;
                        String value = c.getValue();
                        if (StringUtils.isSameIgnoreCase(value, "-1")) {
                            continue;//跳过-1显示
                        }
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View v = inflater.inflate(R.layout.input_value_item, itemContainer, false);
                        TextView key = (TextView) v.findViewById(R.id.key);
                        key.setText(String.valueOf(score));
                        key.setTag(score);
                        EditText valueView = (EditText) v.findViewById(R.id.input_score);
                        valueView.setFilters(new InputFilter[]{new InputLengthFilter(20)});
                        valueView.setText(StringUtils.nullToEmpty(c.getName()));
                        if (index == categories.size() - 1 || categories.size() == 1) {
                            UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
                        }
                        // The tag lets submitScores write edited names straight back into these
                        // category objects.
                        v.setTag(c);
                        itemContainer.addView(v);
                        index++;
                    }
                }
                tipView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The delete button appears only after a list response, and only edit mode loads
            // lists.
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }
    }

    protected void loadCategories(String userId) {
        // Looks up the cached list for this user, group and parentId; nothing is drawn when there
        // is no cache entry.
        String categoryFileName = CategoryLogic.buildCategoryFileName(userId, groupId,
                parentId, "", "", "", "", "");
        CategoryResp categoryResp = Utility.loadCacheJson(
                getActivity(), getUserId2(), categoryFileName, CategoryResp.class);
        if (categoryResp != null) {
            showCategories(categoryResp);
        }
    }

    protected void submitNewCategory(CategoryResp categoryResp) {
        ArrayList<CategoryResp.Category> c = categoryResp.getCategorys();
        // Add mode wraps the new rows in a fresh parent whose name is all child names joined, e.g.
        // rows "Great" and "Good" give "GreatGood"; its type comes from getCategoryType.
        CategoryResp.Category parentK12 = new CategoryResp.Category();
        parentK12.setChilds(c);
        StringBuilder nameSb = new StringBuilder();
        for (CategoryResp.Category k12 : c) {
            nameSb.append(k12.getName());
        }
        parentK12.setName(nameSb.toString());
        parentK12.setGroupId(groupId);
        parentK12.setStatus("1");
        parentK12.setType(getCategoryType());
        parentK12.setValue("1");
        categoryResp.setCategory(parentK12);
        // The children now travel inside the parent, so the top-level list is cleared before
        // saving.
        categoryResp.setCategorys(null);

        requestSave(categoryResp);
    }

    protected void submitCategories(CategoryResp categoryResp, boolean delete) {
        ArrayList<CategoryResp.Category> c = categoryResp.getCategorys();
        // Edit mode writes the rows into the category passed in; a delete also marks it with
        // status d, which handleResponse reports as operate type 3.
        category.setChilds(c);
        if (delete) {
            category.setStatus("d");
        }
        StringBuilder nameSb = new StringBuilder();
        for (CategoryResp.Category k12 : c) {
            nameSb.append(k12.getName());
        }
        category.setName(nameSb.toString());
        categoryResp.setCategory(category);
        categoryResp.setCategorys(null);

        requestSave(categoryResp);
    }

    protected void submitScores(boolean delete) {
        CategoryResp categoryResp = new CategoryResp();
        CategoryResp.Category deleteMarker = null;
        if (delete) {// 删除
            CategoryResp.Category empty = new CategoryResp.Category();
            empty.setGroupId(groupId);
            // Without a parentId the marker has no id; Long.valueOf throws if parentId is not
            // numeric.
            if (!StringUtils.isEmpty(parentId)) {
                empty.setId(Long.valueOf(parentId));
            }
            empty.setType("33");
            empty.setStatus("d");
            // The delete marker is built before the rows are read and is appended only to the
            // list that is sent, after the rows have been read.
            deleteMarker = empty;
        }
        if (isAdd) {
            // Add mode rebuilds the list on every submit, so a retry after a failed save does not
            // add a second set of rows.
            categories = new ArrayList<CategoryResp.Category>();
        }
        int childCount = itemContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) itemContainer.getChildAt(i).findViewById(R.id.input_score);
            // Reads the key's Integer tag, set by showDefaultScores or showCategories.
            int score = (int) ((TextView) itemContainer.getChildAt(i).findViewById(R.id.key)).getTag();
            String name = editText.getText().toString();
            // Any empty row stops the whole submit before anything is sent and shows the hint
            // toast instead.
            if (StringUtils.isEmpty(name)) {
                showShortToast(getString(R.string.leave_reason_hint));
                return;
            }
            if (categories == null) {
                categories = new ArrayList<CategoryResp.Category>();
            }
            if (isAdd) {
                CategoryResp.Category addNew = new CategoryResp.Category();
                addNew.setGroupId(groupId);
                addNew.setName(name);
                addNew.setStatus("1");
                addNew.setType("34");
                addNew.setUserId(getUserId2());
                // Keys 5, 4, 3 and 2 give 100, 75, 50 and 25; the fifth row gives 0, which equals
                // (1 - 1) * 25.
                addNew.setValue(i == 4 ? "0" : String.valueOf((score - 1) * 25)); // 最后一项为0，其余乘25换算为百分制
                categories.add(addNew);
            } else {
                // Each edit-mode row carries the category it was drawn from as its view tag.
                CategoryResp.Category category = (CategoryResp.Category) itemContainer.getChildAt(i).getTag();
                category.setName(name);
            }
        }
        // In edit mode categories outlives this call, so copying it keeps repeated delete attempts
        // from piling markers into it.
        ArrayList<CategoryResp.Category> submitList = new ArrayList<CategoryResp.Category>(categories);
        if (deleteMarker != null) {
            submitList.add(deleteMarker);
        }
        categoryResp.setCategorys(submitList);
        initHandler();
        // The progress indicator is dismissed in handleResponse when the save reply arrives.
        showProgress(R.string.submitting_data, true);
        if (isAdd) {
            submitNewCategory(categoryResp);
        } else {
            submitCategories(categoryResp, delete);
        }
    }

    /**
     * Type of the parent built in add mode; the delete marker sets the same value, 33, directly.
     */
    public String getCategoryType() {
        return "33";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitScores(false);
        }else if (id == R.id.delete) {
            // A tap while the confirm dialog is open is ignored.
            if (progressDialog6 != null && progressDialog6.isShowing()) {
                return;
            }

            if (progressDialog6 == null) {
                progressDialog6 = UIAction.createMgDialog(getActivity());
                progressDialog6.setMessageStringRes(R.string.view_group_image_avatar_delete_confirm_msg);
                progressDialog6.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion takes the same submit path, so it also needs every row
                                // filled.
                                submitScores(true);
                            }
                        });
                progressDialog6.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            progressDialog6.show();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                case 1284:
                case 6660:
                    CategoryResp data = (CategoryResp) response.getData();
                    // Progress is hidden before the code is checked, on success and on failure
                    // alike.
                    dismissProgress();
                    if (data != null && data.getCode() == 1) {
                        CategoryResp.Category newCategory;
                        // For this id the result is the category that was sent, given the id taken
                        // from the reply.
                        if (6660 == request.getRequestId()) {
                            CategoryResp.Category req = ((CategoryResp) request.getData()).getCategory();
                            req.setId(data.category.getId());//编辑返回的ID需要赋值
                            newCategory = req;
                        }else {
                            newCategory = data.category;
                        }
                        Intent intent = new Intent();
                        if (newCategory != null) {
                            int operateType;
                            String status = newCategory.getStatus();
                            // E.g. a delete through submitCategories gives 3, a save in add mode
                            // gives 1 and an edit gives 2.
                            if ("d".equals(status)) {
                                operateType = 3;//删除
                            } else {
                                operateType = isAdd ? 1 : 2; //添加：1 编辑：2
                            }
                            intent.putExtra("result_operate_type", operateType);
                            String json = newCategory.toJson();
                            intent.putExtra("json", json);
                        }
                        // Without a category the result intent carries no extras.
                        setResultAndFinish(intent);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                case 1280:
                case 1299:
                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    if (categoryResp != null && categoryResp.getCode() == 1) {
                        showCategories(categoryResp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    private void requestSave(CategoryResp requestData) {
        if (submitter == null) {
            submitter = new HomeWorkRequest(getActivity());
        }
        submitter.editHomeWorkSettings(requestData, new WeakRefResponseListener(this));
    }

    protected class InputLengthFilter implements InputFilter {

        /**
         * Characters below 128 count as 1 toward maxLength and all others as 2; with 20 that
         * allows 20 ASCII or 10 wider characters, which the toast states as maxLength / 2.
         */
        private int maxCharCode = 128;
        private int maxLength;

        public InputLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dataLength = 0;
            int j = 0;
            // dest is counted in full, including any range from dstart to dend being replaced, and
            // counting stops once the limit is passed.
            while (dataLength <= maxLength && j < dest.length()) {
                if (dest.charAt(j++) < maxCharCode)
                    dataLength++;
                else
                    dataLength += 2;
            }
            if (dataLength > maxLength) {
                // If the existing text is already over the limit, the replacement is a prefix of
                // dest one character shorter than the point where counting stopped.
                return dest.subSequence(0, j - 1);
            }
            int k = 0;
            while (dataLength <= maxLength && k < source.length()) {
                if (source.charAt(k++) < maxCharCode)
                    dataLength++;
                else
                    dataLength += 2;
            }
            // Worked case: dest holds 18 ASCII characters and the source is "中a"; 中 brings the
            // count to 20, then a brings it to 21 with k = 2; k drops to 1 and only 中 is kept.
            if (dataLength > maxLength) {
                showShortToast(getString(R.string.input_limit_tip, maxLength / 2));
                k--;
            }

            // Within the limit k equals source.length(), so the whole source is returned; the
            // start and end arguments are not used.
            return source.subSequence(0, k);
        }
    }

}
