/*
 * Shows a list of symptom categories and lets the user attach a value to each chosen one before
 * confirming. Tapping a status "2" row opens a temperature picker. Tapping a status "5" row opens
 * a single-text editor for a remark. Other rows are handled by the inherited course-selection
 * logic. onConfirm, onCancel2 and the 12289 result write the value into the row's extension and
 * keep selectedIds and selectedCategories in step. The title button then opens a select screen,
 * and when that screen returns, the selected categories go back as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.ui.view.picker.TempSelectionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :
 *
 *  症状选择页
 */
@FragmentName("SelectSymptomFragment")
public class SelectSymptomFragment extends SelectCourseFragment implements PickerBase.PickerEventListener {

    /**
     * Temperature picker for status "2" rows. This fragment listens for its confirm and cancel
     * events.
     */
    private TempSelectionPicker picker;

    /**
     * Row currently being edited by the picker or the text editor. It is read back in onConfirm,
     * onCancel2 and the 12289 result.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Initial temperature from the "data" argument. onCategoriesLoaded falls back to the default
     * temperature when it is empty.
     */
    private String sourceData;

    /**
     * Initial remark from the "remark" argument, applied to status "5" rows only when non-empty.
     */
    private String remark;

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_symptom_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        picker =  (TempSelectionPicker)view.findViewById(R.id.picker);
        picker.setPickerEventListener(this);
        // R.string.default_temperature must parse as a double, or Double.parseDouble throws.
        picker.setData(Double.parseDouble(getString(R.string.default_temperature)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are ignored.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int count = listView.getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category != null) {
            if ("2".equals(category.getStatus())) {
                this.selectedCategory = category;
                if (picker!=null) {
                    picker.showAfterHidingKeyboard();
                    String extension = category.getExtension();
                    if (StringUtils.isEmpty(extension)) {
                        picker.setData(Double.parseDouble(getString(R.string.default_temperature)));
                    } else {
                        // The stored extension must be numeric here, or Double.valueOf throws.
                        picker.setData(Double.valueOf(extension));
                    }
                    // Returning skips the superclass click. If picker is null, a status "2" tap
                    // falls through to super.onItemClick instead.
                    return;
                }
            } else {
                // Any non-temperature tap closes an open picker first.
                if (picker!=null && picker.isShowing()) {
                    picker.hide();
                }

                if ("5".equals(category.getStatus())) {
                    this.selectedCategory = category;
                    String extension = this.selectedCategory.getExtension();


                    // Opens the single-text editor prefilled from the row, with request code
                    // 12289; the edited text comes back in onActivityResult.
                    Intent intent = NormalActivity.createFlagIntent(getActivity());
                    EditSingleText.putTextExtras(intent, category.getName(), extension, getString(R.string.attendance_symptom_hint), 0, null,
                            3, true, 32);
                    intent.putExtra("from_vc", this.fromVc);
                    startActivityForResult(intent, 12289);
                    return;
                }
            }
            // Rows of any other status use the inherited selection behavior.
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled results, or results without data, go to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 12289: {
                String extension = data.getStringExtra("text");
                CategoryResp.Category category = this.selectedCategory;
                if (category != null) {
                    category.setExtension(extension);

                    // The selection lists may be null from the superclass, so they are created on
                    // demand.
                    if (this.selectedIds == null) {
                        selectedIds = new ArrayList<>();
                    }
                    if (this.selectedCategories == null) {
                        selectedCategories = new ArrayList<>();
                    }
                    if (category.getId() != null) {
                        String id = String.valueOf(category.getId());
                        // Removing before adding keeps each id once and moves the edited row to
                        // the end. For example, ["3","7"] becomes ["7","3"] after editing row 3.
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id);
                            selectedCategories.remove(category);
                        }
                        selectedIds.add(id);
                        selectedCategories.add(category);
                        adapter.setSelectedIds(selectedIds);
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 2:
                // Only when something is selected: the JSON of the selected categories is put into
                // the intent returned by the select screen, which becomes this fragment's result.
                if (this.selectedCategories != null && !this.selectedCategories.isEmpty()) {
                    data.putExtra("text", (this.selectedCategories == null || this.selectedCategories.isEmpty()) ? "" : GsonUtil.getGson().toJson(this.selectedCategories));
                    setResultAndFinish(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Does nothing until at least one row is selected; otherwise it opens the select
            // screen for groupNumber with request code 2.
            case R.id.title_right_btn:
                if (this.selectedCategories != null && !this.selectedCategories.isEmpty()) {
                    Intent intent2 = NormalActivity.createSelectIntent(getActivity(), this.groupNumber, null, null);
                    intent2.putExtra("from_vc", this.fromVc);
                    startActivityForResult(intent2, 2);
                }
                break;
            default:
                super.onClick(v);
                break;
        }


    }


    @Override
    protected int getTitleResId() {
        // The text overrides below give the superclass this screen's labels, hints and toasts.
        return R.string.symptom_title;
    } // 标题
    @Override
    protected int getAddItemTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected String getEditHint() {
        return getString(R.string.edit_approval_category_hint);
    }
    @Override
    protected int getEmptyToastResId() {
        return R.string.edit_approval_category_toast;
    }
    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }
    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_approval_category_title);
    }
    @Override
    protected String getSystemTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }
    @Override
    protected String getPopupTitle() {
        return getString(R.string.edit_approval_category_title);
    }
    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    //加载分类数据
    @Override
    protected void loadCategories(String paramType, long ts, String groupId) {

        String url = Utility.getCategoryListUrl(getActivity(), getUserId(), groupId);// 拼接分类
        // Sets up the handler before the request so the reply can be delivered.
        initHandler();

        getTransport().request(url, (Response.ResponseListener) new WeakRefResponseListener(this));

    }

    @Override
    protected void onCategoriesLoaded(List<CategoryResp.Category> categorys) {

        //加载分类数据
        if (categorys!=null&&!categorys.isEmpty()) {

            for (CategoryResp.Category category : categorys) {
                // Every status "2" row starts with the passed or default temperature, overwriting
                // any server value.
                if ("2".equals(category.getStatus())) {// 模版类型是温度
                    if (StringUtils.isEmpty(sourceData)) {
                        sourceData = getString(R.string.default_temperature);
                    }
                    category.setExtension(sourceData);
                } else if ("5".equals(category.getStatus())) { // 模版类型是备注形式
                    // An empty remark leaves the row's own extension in place.
                    if (!StringUtils.isEmpty(remark)) {
                        category.setExtension(remark);
                    }
                }
            }
            // Both branches hand the list to the superclass; only non-empty lists get their
            // extensions adjusted first.
            super.onCategoriesLoaded(categorys);
        } else {
            super.onCategoriesLoaded(categorys);
        }
    }

    //确定 获取并且更新处理
    @Override
    public void onConfirm() {
        if (picker!=null) {
            picker.hide();
            double value = picker.getValue();
            CategoryResp.Category category = this.selectedCategory;
            if (category != null) {
                // The picker value is stored as text; for example, 37.5 becomes "37.5" and 37
                // becomes "37.0".
                category.setExtension(String.valueOf(value));
                if (this.selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                if (this.selectedCategories == null) {
                    selectedCategories = new ArrayList<>();
                }
                if (category.getId() != null) {
                    String id = String.valueOf(category.getId());
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                        selectedCategories.remove(category);
                    }
                    selectedIds.add(id);
                    selectedCategories.add(category);
                    adapter.setSelectedIds(selectedIds);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    //取消操作
    @Override
    public void onCancel2() {
        if (picker!=null) {
            picker.hide();
            CategoryResp.Category category = this.selectedCategory;
            if (category != null) {
                category.setExtension(null);
                if (this.selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                if (this.selectedCategories == null) {
                    selectedCategories = new ArrayList<>();
                }
                if (category.getId() != null) {
                    String id = String.valueOf(category.getId());
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                        selectedCategories.remove(category);
                    }
                    adapter.setSelectedIds(selectedIds);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Unlike the category fragment, this handler does not check isAdded.
        switch (response.getRequestInfo().getRequestId()) {
            case 1318: { // 获取列表数据
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    // The rows are the children of the response's single root category.
                    List<CategoryResp.Category> categories = categoryResp.category.getChilds();
                    if (Utility.isNotEmpty(categories)) {
                        // Extensions are set before the rows are filled. An empty list triggers
                        // neither call and shows no error.
                        onCategoriesLoaded(categories);
                        fillCategories(categories);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(),  response, 0); //自己获取错误信息
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取数据
        Bundle arguments = getArguments();
        // getArguments must be non-null. The "data" and "remark" keys are checked independently.
        if (arguments.containsKey("data")) {
            sourceData = arguments.getString("data");
        }if (arguments.containsKey("remark")) {
            remark = arguments.getString("remark");
        }
    }

}
