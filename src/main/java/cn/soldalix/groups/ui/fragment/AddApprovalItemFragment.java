/*
 * Edits one approval form: a name row and a list of approval items, each item opened in a detail
 * screen under request code 1 and merged back in onActivityResult. When the "text" argument holds
 * an existing form as JSON, fillFromArguments loads it, records its id and adds a delete footer.
 * Save and delete both send a CategoryResp through requestAddApprovalForm, and the response with
 * id 1311 closes the screen on success. Each item keeps its field name in parentName and its type
 * in extension: fillFromArguments copies them in, the list displays them, and saveCategory copies
 * them back to name and type.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 审批项目
 */
@FragmentName("AddApprovalItemFragment")
public class AddApprovalItemFragment extends BaseItemListFragment<CategoryResp.Category> {


    /**
     * Backing list of the adapter; list changes must be followed by notifyDataSetChanged. Created
     * in onActivityCreated before fillFromArguments fills it.
     */
    private List<CategoryResp.Category> approveItems;

    /**
     *
     * 项目的名字
     */
    private EditText nameEdit;


    private String groupId;

    private CategoryResp.Category selectedCategory;

    /**
     * Id of the form being edited; null for a new form, which makes save create rather than update
     * and makes delete do nothing.
     */
    private Long categoryId;




    /**
     * Must run after onActivityCreated has created nameEdit and approveItems. Returns without
     * changes when "text" is empty or does not parse, leaving a blank new form.
     */
    private void fillFromArguments() {
        Bundle args = getArguments();
        String text = args.getString("text");
        if(StringUtils.isEmpty(text))return;

        CategoryResp.Category category = CategoryResp.Category.fromJson(text);

        if (category == null) return;
        // The delete footer is added only here, so it appears only when an existing form was
        // passed in.
        addFooter();
        categoryId = category.getId();
        nameEdit.setText(category.getName());
        if(Utility.isNotEmpty(category.approveProjects)){
            for(CategoryResp.Category cate:category.approveProjects){
                // Moves name and type into the fields the list and saveCategory read. Without
                // this, loaded items would show no subtitle and would be saved with no name or
                // type.
                cate.setParentName(cate.getName());
                cate.setExtension(cate.getType());
                approveItems.add(cate);
            }

        }
        adapter.setItems(approveItems);
    }

    /**
     * Sends a single category carrying only the form id, the status "d" and the group id, through
     * the same request as save. Its response is handled under 1311 like a save.
     */
    private void deleteCategory(){
        if(categoryId!=null){
            CategoryResp resp = new CategoryResp();
            List<CategoryResp.Category> categories = new ArrayList<>();
            CategoryResp.Category category = new CategoryResp.Category();
            category.setId(categoryId);
            category.setStatus("d");
            category.setGroupId(groupId);
            categories.add(category);
            resp.approveFroms = categories;
            initHandler();
            showProgress(R.string.submitting_data, false);
            new CategoryLogic(getActivity().getApplicationContext()).requestAddApprovalForm(groupId,
                    getUserId2(), resp, new WeakRefResponseListener(this));
        }
    }

    /**
     * A blank or whitespace-only name shows a toast built from two strings and sends nothing.
     * Otherwise one form is sent, with its items nested as approveProjects.
     */
    private void saveCategory(){
        String catText = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(catText)) {
            showShortToast(getString(R.string.questionnaire_please_input) + getString(R.string.approval_item_name));
            return;
        }
        CategoryResp resp = new CategoryResp();
        List<CategoryResp.Category> categories = new ArrayList<>();
        CategoryResp.Category category = new CategoryResp.Category();
        if(categoryId!=null){
            category.setId(categoryId);
        }
        category.setName(catText);
        category.setGroupId(groupId);
        categories.add(category);
        resp.approveFroms = categories;

        // Items are sent as fresh copies that map parentName back to name and extension back to
        // type, so local display fields are not sent.
        List<CategoryResp.Category> approveItemsTemp = new ArrayList<>();
        if(Utility.isNotEmpty(approveItems)){
            for(CategoryResp.Category item:approveItems){
                CategoryResp.Category temp = new CategoryResp.Category();
                temp.setName(item.getParentName());
                temp.setType(item.getExtension());
                temp.setDescription(item.getDescription());
                temp.setGroupId(groupId);
                // length is set only when the item's value has visible text.
                if(StringUtils.isNotBlank(item.getValue())){
                    temp.length = item.getValue();
                }
                if(Utility.isNotEmpty(item.options)) {
                    // 去掉内容为空的选项
                    Iterator<CategoryResp.Category> it = item.options.iterator();
                    while (it.hasNext()) {
                        CategoryResp.Category option = it.next();
                        if (option != null && StringUtils.isEmpty(option.content)) {
                            it.remove();
                        }
                    }
                    temp.options = item.options;
                }
                approveItemsTemp.add(temp);
            }
        }
        category.approveProjects = approveItemsTemp;
        initHandler();
        showProgress(R.string.submitting_data, false);
        new CategoryLogic(getActivity().getApplicationContext()).requestAddApprovalForm(groupId,
                getUserId2(), resp, new WeakRefResponseListener(this));
    }




    protected String formatName(CategoryResp.Category category) {
        return StringUtils.nullToEmpty(category.getParentName());
    }

    protected String formatDescription(CategoryResp.Category category) {
        return StringUtils.nullToEmpty(category.getDescription());
    }

    /**
     * Items show their description as the title and their name (parentName) as the subtitle.
     */
    @Override
    protected String getItemTitle(CategoryResp.Category data) {
        CategoryResp.Category category = data;
        return formatDescription(category);
    }

    @Override
    protected String getItemSubtitle(CategoryResp.Category data) {
        CategoryResp.Category category = data;
        return formatName(category);
    }

    /**
     * Ignores responses once the fragment is detached. Id 1311 covers both save and delete: code 1
     * returns an empty result intent and finishes; a null body or any other code shows the error.
     * Other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) return;

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 1311 :
                dismissProgress();
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null&&data.getCode()== 1) {
                    setResultAndFinish(new Intent());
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
     * Reuses the questionnaire footer and relabels its add_option button as Delete. onClick routes
     * add_option to deleteCategory. The footer row itself is added as not selectable.
     */
    protected void addFooter(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View footerDelbtn = inflater.inflate(R.layout.questionnaire_footer, listView, false);
        Button delbtn = (Button)footerDelbtn.findViewById(R.id.add_option);
        delbtn.setOnClickListener(this);
        delbtn.setText(R.string.delete);
        listView.addFooterView(footerDelbtn,listView,false);

    }


    @Override
    protected boolean isListDecorated() {
        return false;
    }
    @Override
    protected boolean isMultipleChoice() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        groupId = args.getString("group_id");

        UIAction.setFragmentTitleRes(this, R.string.approval_item_add_form);
        UIAction.setRightImageButton(getView(),R.drawable.ic_ok,this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subFormNameView = inflater.inflate(R.layout.pref_item_edit_text_a, listView, false);
        TextView tv = ((TextView) subFormNameView.findViewById(R.id.key));
        tv.setText(R.string.approval_item_name);
        nameEdit = ((EditText) subFormNameView.findViewById(R.id.value));
        nameEdit.setHint(R.string.hint_should);
        subFormNameView.findViewById(R.id.arrow).setVisibility(View.GONE);
        listView.addHeaderView(subFormNameView);
        View addItemHeaderView = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(addItemHeaderView);

        Utility.addCourseCategoryFooter(getActivity(), listView, this);

        // The adapter needs an empty list here; fillFromArguments then fills it in place.
        approveItems = new ArrayList<>();
        adapter.setItems(approveItems);
        fillFromArguments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    if(data.hasExtra("IS_DELETED")){
                        approveItems.remove(selectedCategory);
                        adapter.notifyDataSetChanged();
                    }
                    String text = data.getStringExtra("text");
                    if (text == null)return;
                    CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                    if (category == null)return;
                    if(selectedCategory!=null&&category.getId().equals(selectedCategory.getId()))
                        approveItems.remove(selectedCategory);
                    approveItems.add(category);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_id) {
            Intent intent = NormalActivity.openCategoryDetail(getActivity(), (CategoryResp.Category) null);
            startActivityForResult(intent, 1);
        }else if(id == R.id.title_right_img_btn){
            saveCategory();
        }else if(id == R.id.add_option){
            deleteCategory();
        }else{
            super.onClick(v);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so onActivityResult can replace or remove this item. The null check skips the
        // data-less header rows.
        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory == null) {
            return;
        }
        Intent intent = NormalActivity.openCategoryDetail(getActivity(), selectedCategory);
        startActivityForResult(intent, 1);

    }

}
