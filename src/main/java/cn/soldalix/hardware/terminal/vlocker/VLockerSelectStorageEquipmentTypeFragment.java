/*
 * Shows the storage equipment type categories of a group and lets the user add or delete them
 * through the category edit request with type "220". A footer row opens
 * AddStorageEquipmentTypeFragment for request code 200, and the name it returns becomes a new
 * category sent to the server. A delete removes the row locally at once and sends the same edit
 * request with the item's status set to "d". Both paths answer with request 1284, so the
 * pendingAdd flag tells handleResponse whether the categories in the reply should be appended to
 * the list.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择存储设备类型
 */
@FragmentName("VLockerSelectStorageEquipmenTypeFragment")
public class VLockerSelectStorageEquipmentTypeFragment extends BaseSelectFragment{


    /**
     * True from the moment an add is sent until the next delete; while false, a 1284 reply only
     * dismisses the progress dialog.
     */
    boolean pendingAdd = false;

    /**
     *
     * @param context 上下文
     * @param selectId 分类ID
     * @param subCategoryId 群组编号
     * @param selectType 选择类型
     * @param title 标题
     *
     * @return 创建的Intent
     */
    public static Intent createIntent(Context context, String selectId,
                                      String subCategoryId,
                                      int selectType,
                                      String title) {
        Intent intent = NormalActivity.createFragmentIntent(context, VLockerSelectStorageEquipmentTypeFragment.class);
        intent.putExtra("category_id", selectId);
        intent.putExtra("title", title);
        intent.putExtra("select_type", selectType);
        intent.putExtra("group_number", subCategoryId);
        return intent;
    }


    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 1284:
                dismissProgress();
                // After an add, the server's categories are appended to what is already shown:
                // with 3 rows and a reply holding 1 category, the adapter ends with 4. A reply to
                // a delete changes nothing, since that row was already removed locally.
                if(pendingAdd){
                    if(!(response.getData() instanceof CategoryResp)){
                        // No category data came back; let the base handler report the failed reply.
                        super.handleResponse(response);
                        break;
                    }
                    ArrayList<CategoryResp.Category> categories= ((CategoryResp) response.getData()).getCategorys();
                    if(Utility.isNotEmpty((Collection) categories)){
                        List<CategoryResp.Category> olds = adapter.getData();
                         // The adapter may have no data yet, so a fresh list is used to append
                         // into.
                         if(olds==null){
                             olds = new ArrayList<>();
                         }
                         olds.addAll(categories);
                         adapter.setNewData(olds);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
        }
    }

    @Override
    protected void onDeleteItem(Integer index) {
        super.onDeleteItem(index);

        List<CategoryResp.Category> categorys = adapter.getData();

        // The item is read before it is removed so the request can still carry it, now marked "d".
        CategoryResp.Category item =categorys.get(index);

        item.setStatus("d");

        // intValue() makes this call List.remove(int) and remove by position; passing the Integer
        // itself would call remove(Object) and look for an equal element instead.
        categorys.remove(index.intValue());
        adapter.notifyDataSetChanged();

        showProgressCancelable(R.string.submitting_data);
        CategoryLogic logic = new CategoryLogic(getAppContext());
        logic.requestEditCategory(getUserId2(), "220",groupId,item,new WeakRefResponseListener(this));

        // Clears the flag so the reply to this delete does not append categories back into the
        // list.
        pendingAdd = false;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected boolean isDeleteEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!isAdded()){
            return;
        }

        if(resultCode != Activity.RESULT_OK){
            super.onActivityResult(requestCode,resultCode,data);
        }else{
            switch (requestCode){
                // Result from the add screen: its "text" extra becomes the name of a new type
                // "220" category in this group, and pendingAdd is set first so the 1284 reply
                // merges the returned categories into the list.
                case 200:
                    if(data!=null){
                        pendingAdd = true;
                        String itemName = data.getStringExtra("text");
                        CategoryResp.Category item = new CategoryResp.Category();
                        item.setName(itemName);
                        item.setType("220");
                        item.setGroupId(groupId);
                        showProgressCancelable(R.string.submitting_data);
                        CategoryLogic logic = new CategoryLogic(getAppContext());
                        logic.requestEditCategory(getUserId2(),"220",groupId,item,new WeakRefResponseListener(this));
                    }
                    break;
                    default:
                        super.onActivityResult(requestCode,resultCode,data);
                        break;
            }
        }
    }

    @Override
    public void onClick(View v) {
         if(v.getId()==R.id.item){
             // Request code 200 routes the entered name back to onActivityResult.
             startActivityForResult(NormalActivity.createFragmentIntent(getActivity(),AddStorageEquipmentTypeFragment.class),200);
         }else{
             super.onClick(v);
         }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item,null);
        footer.setOnClickListener(this);
        ((TextView) footer.findViewById(R.id.key)).setText(R.string.add);
        // Passing false for isSelectable keeps the footer out of the list's item selection, so
        // only its own click listener reacts to taps on it.
        listView.addFooterView(footer, null, false);
    }
}
