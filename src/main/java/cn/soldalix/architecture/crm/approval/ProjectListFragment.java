/*
 * A list screen whose behaviour depends on the integer type read from its arguments. With 0, a
 * tapped row is returned to the caller as JSON; with 1, rows are edited and a remind-receiver
 * adapter is attached; with 2, each row shows its default approvers and a tap opens an editor for
 * them. Every onStart calls loadCategories, which requests the work-order audit defaults.
 * onResponse turns reply 9740 into rows, copying each categoryId into id before fillCategories. A
 * RESULT_OK return from request 16386 triggers a reload so the approver counts follow the edit.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.EditCategoryFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作项目
 */
@FragmentName("ProjectListFragment")
public class ProjectListFragment extends BaseListFragment2 {


    /**
     * 组分类的数据
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Read from the "type" argument in onCreate, defaulting to 0. It selects the row binding, the
     * click handling, the select mode and whether the base category load and the receiver adapter
     * are used.
     */
    public int type;
    /**
     * Created only when type is 1, and released in onDestroyView when present.
     */
    private RemindReceiverAdapter receiverAdapter;

    /**
     * A non-empty ids value is wrapped as a one-element list, so "7" becomes ["7"]; an empty or
     * null value leaves the extra out. The message type is fixed at "1039", the same code the
     * publish screen uses.
     */
    public static final Intent createIntent(Context context, String ids, String names,
                                            String groupId,String groupNumber,String groupName,int type) {
        Intent intent = NormalActivity.createFragmentIntent(context, ProjectListFragment.class);
        if(!StringUtils.isEmpty(ids)) {
            ArrayList<String> id = new ArrayList<>();
            id.add(ids);
            intent.putExtra("selected_ids_in", id);
        }
        intent.putExtra("category_name", names);
        intent.putExtra("is_first", false);
        intent.putExtra("message_type","1039");
        intent.putExtra("type",type);
        NormalActivity.putGroupExtras(intent,groupId,groupNumber,groupName,null);
        return intent;
    }
    /** No empty view is set up for this list (the base's bindListView step is skipped). */
    @Override
    protected void bindListView(Context context) {
    }

    /**
     * Only type 1 counts as selection mode; onCreate turns this into the checkable select mode.
     */
    protected boolean isSelectMode() {
        return 1 == type;
    }

    protected boolean isPagingEnabled() {
        return true;
    }
    /**
     * Only type 2 binds text here, and it casts the row to ApprovalPerson. A null or empty
     * approver list shows the default-approver prompt; otherwise the count is formatted, so three
     * users give the count format filled with 3. Types 0 and 1 leave the view untouched.
     */
    @Override
    public void bindCategoryText(TextView textView, CategoryResp.Category item) {

        if (type == 2) {
            List<ApprovalMetaData> users = ((ApprovalResp.ApprovalPerson) item).getToUsers();
            if (Utility.isEmpty(users)) {
                textView.setText(R.string.set_work_default_approval_person);
            } else {
                textView.setText(getString(R.string.group_info_count_fmt, users.size()));
            }
        }
    }

    @Override
    protected void loadCategories(String userId, long time, String number) {
    // Type 1 also runs the base category load. Every type then requests the audit defaults for
    // groupNumber, and that reply is handled in onResponse.
    if (type == 1) {
        super.loadCategories(userId, time, number);
    }
    new ApprovalManager(getAppContext()).getWorkOrderAudit(groupNumber,new WeakRefResponseListener(this));
    }

    @Override
    public void deleteCategory(CategoryResp.Category item) {
        // The row is kept as currentCategory for the base response handling. The delete request
        // carries only a fresh Category holding the row's categoryId as id and status "d".
        super.currentCategory = item;
        // The handler is initialised before the request is sent.
        initHandler();
        CategoryResp.Category category = new CategoryResp.Category();
        category.setId(currentCategory.getCategoryId());
        category.setStatus("d");
        getTransport().requestEditCategory(getUserId(), getCategoryType(), groupNumber, category, new WeakRefResponseListener(this));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver adapter is attached only in edit mode. It is built from the group's parent
        // id looked up by groupNumber and the "1039" message type.
        if (type == 1) {
            receiverAdapter = new RemindReceiverAdapter(this, getActivity(),
                    ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(),groupNumber), "1039",getUserId());
            receiverAdapter.attachView(listView, -1);
        }
    }
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9740://工作类型审批人
                ApprovalResp approvalType = (ApprovalResp) response.getData();
                // Only code 1 counts as success; a null body or any other code shows the response
                // error.
                if (approvalType!=null && approvalType.getCode()==1){
                        List<ApprovalResp.ApprovalPerson> categories=approvalType.getTreatDefaults();
                        if (categories!=null){
                            ArrayList<CategoryResp.Category> list2s=new ArrayList<>();
                            list2s.addAll(categories);
                            // Rows from this reply carry their key in categoryId, so it is copied
                            // into id for code that reads getId, such as the edit intent. For
                            // example, categoryId 12 gives id 12.
                            for (CategoryResp.Category category : list2s) {
                                category.setId(category.getCategoryId());
                            }
                            fillCategories(list2s);
                        }else {
                            // A null default list clears the adapter so rows from an earlier load
                            // do not stay on screen.
                            adapter.setItems(null);
                            adapter.notifyDataSetChanged();
                        }
                }else{
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.onResponse(response);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The list reloads each time the fragment starts, including after returning from another
        // screen.
        loadCategories(getUserId(),0L,groupNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped, because the reload needs an
        // attached fragment.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 16386 is the request code of the approver editor started in type 2, so a
                // successful edit reloads the counts.
                case 16386:
                    loadCategories(getUserId(),0L,groupNumber);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Header rows are skipped. With one header, position 0 gives 0 − 1 = −1 and is ignored.
        // Non-ListView parents are not filtered.
        if(!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
            //工作类型审批人
            ApprovalResp.ApprovalPerson category= ( ApprovalResp.ApprovalPerson) parent.getItemAtPosition(position);
            if (null == selectedCategory) {
                return;
            }

            switch (type) {
                case 0:
                    // Type 0 returns the tapped row as JSON under "text", which the publish screen
                    // parses as an ApprovalPerson for its request 400.
                    Intent data2 = new Intent();
                    data2.putExtra("text", selectedCategory.toJson());
                    setResultAndFinish(data2);
                    break;
                case 1://编辑
                    currentCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
                    if (null == currentCategory) {
                        return;
                    }
                    // Type 1 opens the category editor preloaded with the current name. Its
                    // request code 1 is not handled here, so its result goes to the base
                    // onActivityResult.
                    Intent intent = NormalActivity.createGroupCategoryTypeIntent(getActivity(),
                             groupNumber,
                            String.valueOf(currentCategory.getId()),
                            getCategoryType());
                    EditSingleText.putTextExtras(intent, getEditTitle(), currentCategory.getName(), getEditHint(), getEmptyToastResId(), getEmptyToast(), 1, true, EditCategoryFragment.MAX_LENGTH);

                    startActivityForResult(intent, 1);
                    break;
                case 2://默认审批人列表
                    // Type 2 passes the row's current approvers and its categoryId to the approver
                    // editor, using request 16386, which this class's onActivityResult treats as a
                    // reload trigger.
                    List<ApprovalMetaData> approvalMetaData = category.toUsers;
                    Intent person = WorkProjectApproveFragment.createIntent(getContext(), groupNumber,groupName,groupId,
                            approvalMetaData, String.valueOf(selectedCategory.getCategoryId()));
                    startActivityForResult(person, 16386);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type must be known before super-class code that checks isSelectMode runs later, so it is
        // read first thing after super.onCreate.
        type=getArguments().getInt("type",0);
        // Rows are checkable (select mode 2) only in selection mode; otherwise a tap returns the
        // category (mode 1).
        selectMode = isSelectMode() ? 2 : 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered only when onActivityCreated created the adapter, which happens only in type
        // 1.
        if(receiverAdapter != null) {
            receiverAdapter.unregister();
        }
    }
}
