/*
 * Lets the user tick class or school posts for a student and saves the change to the server. On
 * start it requests the position list and parses the previously saved categories from the
 * selected_ids JSON. When the list arrives, applyPositionData pre-checks the saved ones and shows
 * them. Clicks toggle items in selectedPositions, and onLeftButtonClick sends a diff against the
 * saved categories through UserManager, finishing with a result once the server answers code 1.
 * The type field picks the post kind, and both the title and the request field follow it.
 */
package cn.soldalix.architecture.student_records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.PositionList;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.UserStateRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择职务/学生职务
 *
 */
@FragmentName("SelectStudenPositionFragment")
public class SelectStudenPositionFragment extends BaseListFragment3<PositionList.PositionItem> {

    /**
     * 分类类型
     */
    @SimpleAutowire("category_type")
    public int type = 2;

    /**
     * Optional: submitPositions sets an archive id on the request only when this is non-empty, and
     * then parses it as a long.
     */
    @SimpleAutowire("ArchiveId")
    private String mArchiveId;

    /**
     * User id of the update, read with Long.parseLong in submitPositions, so it must hold a
     * numeric string; null or text throws NumberFormatException.
     */
    @SimpleAutowire("contact_id")
    private String mContactId;

    /**
     * Passed as is to requestSchoolPositions to pick which position list the server returns.
     */
    @SimpleAutowire("parent_id")
    String parentId;

    /**
     * JSON list of the categories already saved; onActivityCreated parses it into categories and
     * selectedCategoryIds.
     */
    @SimpleAutowire("selected_ids")
    String json;

    /**
     * Checked positions; contains and remove use PositionItem's equals, so bindItem and the click
     * toggle rely on that same equality.
     */
    private List<PositionList.PositionItem> selectedPositions;

    private CategoryLogic groupLogic;

    /**
     * Stays null when json is empty; applyPositionData checks it with isNotEmpty before use.
     */
    private List<Long> selectedCategoryIds;

    /**
     * Saved categories; submitPositions sets status "d" on those no longer checked and sends them
     * back as removals.
     */
    private List<CategoryResp.Category> categories;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, before the request is sent, since applyPositionData and bindItem both read
        // it.
        selectedPositions = new ArrayList<>();
        hideSoftInput();
        groupLogic = new CategoryLogic(getAppContext());
        requestPositions();

        // Without saved JSON, categories and selectedCategoryIds stay null and nothing starts
        // checked.
        if (StringUtils.isNotEmpty(json)){
            categories = Utility.parseJsonList(json, CategoryResp.Category.class);
            selectedCategoryIds = new ArrayList<>();
            for (CategoryResp.Category category: categories){
                selectedCategoryIds.add(category.getCategoryId());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type 2 shows the class-post title; every other value shows the school-post title.
        UIAction.setFragmentTitleRes(this, type == 2
                ? R.string.student_class_job : R.string.student_school_job);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, PositionList.PositionItem position) {
        super.bindItem(wrapper, position);
        wrapper.setText(R.id.key, position.name);
        CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) wrapper.getView(R.id.group);
        checkableLinearLayout.setCheckableChild((Checkable) wrapper.getView(R.id.checkbox));
        // The check state comes only from selectedPositions, so a recycled row never keeps a stale
        // tick.
        checkableLinearLayout.setChecked(selectedPositions.contains(position));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PositionList.PositionItem info = (PositionList.PositionItem) adapter.getItem(position);
        if (!selectedPositions.contains(info)) {
            selectedPositions.add(info);
        } else {
            selectedPositions.remove(info);
        }
        // Refreshes every row so bindItem redraws each check box from the updated selection.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);
        // Nothing is sent with an empty selection; the toast names the class or school post
        // according to type.
        if (Utility.isEmpty(selectedPositions)) {
            showShortToast(getFormattedString(R.string.hint_input_what, type == 2
                    ? R.string.student_class_job : R.string.student_school_job));
            return;
        }

        submitPositions();
    }

    /**
     * Uses only the first group whose categoryType equals "92" and whose categorys list is
     * non-empty. Every position there whose id is in selectedCategoryIds is pre-checked, that list
     * is shown, and the loop stops. If no group matches, the adapter is left untouched.
     */
    protected void applyPositionData(PositionList data) {
        for (PositionList.PositionItem category : data.positions) {
            if (!"92".equals(category.categoryType)) {
                continue;
            }

            List<PositionList.PositionItem> positions = category.categorys;
            if (positions == null || positions.isEmpty()) {
                continue;
            }

            for (PositionList.PositionItem position : positions) {
                if (Utility.isNotEmpty(selectedCategoryIds)){
                    if (selectedCategoryIds.contains(position.id)){
                        selectedPositions.add(position);
                    }
                }
            }
            mAdapter.setNewData(positions);
            return;
        }
    }

    private void submitPositions() {
        UserStateRequest stateRequest = new UserStateRequest();
        UserStateRequest.UserStateRequestBody body = new UserStateRequest.UserStateRequestBody();
        // Throws NumberFormatException if mContactId is null or not numeric.
        body.setUserId(Long.parseLong(mContactId));

        ArchivesInfo hd = new ArchivesInfo();
        if (!StringUtils.isEmpty(mArchiveId)){
            hd.setArchivesId(Long.parseLong(mArchiveId));
        }
        List<CategoryResp.Category> tmp = new ArrayList<>();
        // A copy, so the selection the list shows and a retry sends stays whole.
        List<PositionList.PositionItem> newPositions = new ArrayList<>(selectedPositions);
        // Diffs the saved categories against the selection. Example: saved ids 5 and 7, checked
        // ids 7 and 9. Id 5 has no match and goes out with status "d". Id 7 matches and is dropped
        // from newPositions, so it is not sent. Id 9 is added below with status "1", and the
        // request carries [5 d, 9 1].
        if (Utility.isNotEmpty(categories)){
            for (CategoryResp.Category category: categories){
                boolean exist = false;
                Iterator<PositionList.PositionItem> positionIterator = newPositions.iterator();
                while (positionIterator.hasNext()){
                    PositionList.PositionItem position = positionIterator.next();
                    if (category.getCategoryId().equals(position.id)){
                        exist = true;
                        // Removing the match leaves newPositions holding only new picks for the
                        // loop below.
                        positionIterator.remove();
                        break;
                    }
                }
                if (!exist){
                    category.setStatus("d");
                    tmp.add(category);
                }
            }
        }
        // Whatever survived the diff is a new pick and is sent with status "1", carrying only id
        // and name.
        for (PositionList.PositionItem position : newPositions) {
            CategoryResp.Category tmpCategory = new CategoryResp.Category();
            tmpCategory.setCategoryId(position.id);
            tmpCategory.setName(position.name);
            tmpCategory.setStatus("1");
            tmp.add(tmpCategory);
        }

        // The post list goes into the class field for type 2 and the school field for type 1; for
        // any other type neither is set.
        if (type == 2){
            hd.setClassPost(tmp);
        }else if (type == 1){
            hd.setSchoolPost(tmp);
        }

        body.setExtension(hd.toJson());
        body.setType("1");
        stateRequest.setBody(body);

        hideSoftInput();
        // The progress dialog cannot be cancelled; it is hidden in the onResponse branch that
        // reads the CommonResp reply.
        showProgress(R.string.submitting_data, false);
        new UserManager(getActivity().getApplicationContext()).updateUserState(stateRequest, getUserId(), new WeakRefResponseListener(this));
    }

    private void requestPositions() {
        groupLogic.requestSchoolPositions(parentId, getUserId(), getResponseListener());
    }

    /**
     * A response cast to PositionList fills the list and returns without reaching super. The
     * CommonResp reply closes the screen only when its code is 1; otherwise it shows the error and
     * stops. Other request ids go straight to super.onResponse.
     */
    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1325:
                applyPositionData((PositionList) response.getData());
                return;
            case 10:
                hideProgress();
                CommonResp resp = (CommonResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult();
                break;
        }
        super.onResponse(response);
    }

    /**
     * Packs the arguments as extras for this fragment in the order given; contactId has to be
     * numeric for submitPositions to work.
     */
    public static Intent createIntent(Context context,String selecteIds, int type,String archiveId,
                                      String contactId,String parentId,String blongSchoolId) {
        Intent intent = IntentFactory.create(context, SelectStudenPositionFragment.class);
        IntentExtras.put(intent, SelectStudenPositionFragment.class,selecteIds,type,archiveId,contactId,parentId,blongSchoolId);
        return intent;
    }

}
