/*
 * A list screen for picking learning sections. It takes the previous selection as JSON, turns it
 * into a list of ids, and asks the server for the categories of type "275". The server reply is
 * split into multi-select entries, followed by a header and then single-select entries. Clicks add
 * or remove ids: a single-select choice is exclusive, and choosing a multi-select entry drops any
 * single-select choice. onLeftButtonClick maps the ids back to the loaded categories and returns
 * them as JSON in the "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ClassTreeSchoolCategoryFragment")
public class ClassTreeSchoolCategoryFragment extends BaseListFragment2<SectionWrapper> {

    /**
     * The id of the chosen single-select category, or null. It lets a later multi-select click
     * remove that id.
     */
    private String singleSelectedId;
    /**
     * Ids as strings. onActivityCreated fills it without duplicates, and each click adds or
     * removes one id, or replaces all of them.
     */
    private ArrayList<String> selectedIds;
    /**
     * Null until a successful, non-empty category load.
     */
    private List<CategoryResp.Category> allCategories;
    @SimpleAutowire("text")
    String mJsonInfo;

    /**
     * Holds the decoded incoming selection at first. onLeftButtonClick later reuses it for the
     * result list.
     */
    private ArrayList<CategoryResp.Category> initialCategories;
    /**
     * 创建意图。<br>
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent newIntent(Context context, String jsonInfo) {

        final Intent intent = BaseFragment2.createActivityIntent(context, ClassTreeSchoolCategoryFragment.class);
        IntentExtras.put(intent, ClassTreeSchoolCategoryFragment.class, jsonInfo);
        return intent;
    }

    @Override
    public void bindSectionHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindSectionHeader(holder, item);

    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1314: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<CategoryResp.Category> items = resp.getCategories();
                if (items == null || items.isEmpty()) {
                    return;
                }
                ArrayList<SectionWrapper> sections = new ArrayList<>();
                List<CategoryResp.Category> singleList = new ArrayList<>();
                List<CategoryResp.Category> multiList = new ArrayList<>();
                for (CategoryResp.Category category : items) {
                    String remark = category.getRemark();

                    // Categories whose remark is neither "multi" nor "single" are left out of the
                    // list and cannot be selected.
                    if ("multi".equals(remark)) {
                        multiList.add(category);
                    } else if ("single".equals(remark)) {
                        singleList.add(category);
                        // Restores the single-select choice from the incoming ids so that a later
                        // multi-select click can clear it.
                        if (category.getId() != null && selectedIds != null
                                && selectedIds.contains(String.valueOf(category.getId()))) {
                            singleSelectedId = String.valueOf(category.getId());
                        }
                    }
                }

                if (!multiList.isEmpty()) {
                   for ( CategoryResp.Category category: multiList) {
                        sections.add(new SectionWrapper(category));
                    }
                }

                if (!singleList.isEmpty()) {
                    // A header row is added only when there are single-select entries. For
                    // example, items [m1, s1, m2] give [m1, m2, header, s1].
                    sections.add(new SectionWrapper(true, ""));
                    for (CategoryResp.Category category: singleList) {
                        sections.add(new SectionWrapper(category));
                    }
                }

                getAdapter().setNewData(sections);
                getAdapter().notifyDataSetChanged();
                // Saved only after a successful, non-empty load. Until then onLeftButtonClick returns
                // without doing anything.
                allCategories = items;
                break;
            }

            default: {
                super.handleResponse(response);
                break;
            }
        }

    }

    @Override
    protected int getItemLayoutResId () {
        return R.layout.pref_item_with_check;
    }



    @Override
    protected void onLeftButtonClick(View view, int position) {
        // The result keeps the server's order, not the order of clicks. Categories with a null id
        // are skipped, and ids that match no loaded category are dropped.
        super.onLeftButtonClick(view, position);
        if (selectedIds == null || selectedIds.isEmpty()) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.class_learning_section)));
            return;
        }

        if (allCategories == null || allCategories.isEmpty()) {
            return;
        }
        initialCategories = new ArrayList<>();
        for (CategoryResp.Category category : allCategories) {
            if (category.getId() == null) {
                continue;
            }
            String idStr =  String.valueOf(category.getId());
            if (selectedIds.contains(idStr)) {
                initialCategories.add(category);
            }
        }

        // If none of the chosen ids match a loaded category, the same "please select" prompt is
        // shown as for an empty selection.
        if (initialCategories.isEmpty()) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.class_learning_section)));
            return;
        }
        CategoryResp categoryResp = new CategoryResp();
        categoryResp.setCategories(initialCategories);
        String informationText = categoryResp.toJson();

        Intent data = new Intent();
        // ClassTreeCreateSchoolFragment reads the result from the "text" extra.
        data.putExtra("text", informationText);
        setResultAndFinish(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(mJsonInfo)) {
            CategoryResp resp = CategoryResp.fromJson(mJsonInfo);
            initialCategories = resp.getCategories();
        }
        // Created here before the request is sent, so it is non-null when handleResponse and
        // onItemClick use it.
        selectedIds = new ArrayList<>();
        if (initialCategories != null) {
            for (CategoryResp.Category category : initialCategories) {
                String id = String.valueOf(category.getId());
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            }
        }

        CategoryLogic categoryRequest = new CategoryLogic(getActivity().getApplicationContext());
        categoryRequest.requestCategoryByType(getUserId(), "", "275", getRequestCallback());
    }

    /**
     * Entries without a Category, or whose category has a null id, are ignored. Suppose "7" is the
     * single-select choice and the user clicks multi-select "3": the ids go from ["7"] to
     * ["7","3"], then "7" is removed, leaving ["3"].
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        SectionWrapper entity = (SectionWrapper)adapter.getItem(position);
        if (entity == null) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category)entity.t;
        if (category == null) {
            return;
        }
        if (category.getId() == null) {
            return;
        }

        String remark = category.getRemark();
        String idStr = String.valueOf(category.getId());
        if ("multi".equals(remark)) {
            if (selectedIds.contains(idStr)) {
                selectedIds.remove(idStr);
            } else {
                selectedIds.add(idStr);
            }
            if (!StringUtils.isEmpty(singleSelectedId) && selectedIds.contains(singleSelectedId)) {
                selectedIds.remove(singleSelectedId);
                singleSelectedId = null;
            }
        } else if ("single".equals(remark)) {
            // A single-select choice clears every other id, multi-select ones included.
            selectedIds.clear();
            selectedIds.add(idStr);
            singleSelectedId = idStr;
        }
        // The whole list is refreshed because a single click can uncheck many rows at once.
        getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.class_learning_section);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindItem(holder, item);

        CheckBox box = (ButtonDrawableCenterCheckbox)holder.getView(R.id.checkbox);
        CategoryResp.Category category = (CategoryResp.Category)item.t;
        holder.setText(R.id.key, StringUtils.nullToEmpty(category.getName()));
        String id = String.valueOf(category.getId());
        // The null check covers binding that happens before onActivityCreated creates the id list.
        box.setChecked(selectedIds != null && selectedIds.contains(id));
    }
}
