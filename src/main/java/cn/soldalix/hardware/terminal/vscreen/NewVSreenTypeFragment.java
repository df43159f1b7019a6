/*
 * Creates a new virtual screen type from a single name field: the submit sends a CategoryListResp
 * holding one category with the group id and the typed name through modifyVScreenType, and a reply
 * with code 1 returns the first category of that reply to the caller as the "data" extra. The
 * screen uses the fragment_new_school_door layout and its text field.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "NewVSreenTypeFragment")
public class NewVSreenTypeFragment extends TitleBarFragment {
    @SimpleAutowire(value = "group_id")
    private String mGroupId;

    private EditText nameEdit;
    private TerminalRequests logic;

    /**
     * groupId is passed to IntentAutowire.injectIntent together with this class rather than put
     * under an explicit key; the caller reads the new type in onActivityResult under requestCode.
     */
    public static void start(Fragment fragment, String groupId, int requestCode) {
        Intent intent = IntentAutowire.injectIntent(createActivityIntent(fragment.getContext(), NewVSreenTypeFragment.class), NewVSreenTypeFragment.class, groupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_new_school_door;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_add_vscreen_type);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        nameEdit = (EditText) findContentView(R.id.school_door_edit_text);
        nameEdit.requestFocus();
        // logic is created when the view is built, so it exists before the submit handler runs.
        logic = new TerminalRequests(getActivity().getApplicationContext());
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // An empty name only shows a toast; otherwise exactly one category is sent, e.g. group
        // "12" and name "Lobby" give a one-entry list with just those two values set here.
        if (ViewUtil.isEmptyText(nameEdit)){
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_vscreen_type_empty);
        }
        else {
            CategoryListResp vSreenSpacesResp = new CategoryListResp();
            List<VScreenSpacesResp.Category> categoryList = new ArrayList<>();
            VScreenSpacesResp.Category category = new VScreenSpacesResp.Category();
            category.setGroupId(mGroupId);
            category.setName(nameEdit.getText().toString());
            categoryList.add(category);
            vSreenSpacesResp.setCategories(categoryList);
            // The progress shown here is closed in handleResponse when the reply arrives.
            showProgress(R.string.submitting_data, true);
            initHandler();
            logic.modifyVScreenType(null, vSreenSpacesResp, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()){
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 17158:
                dismissProgress();
                BaseResp baseResp = (BaseResp) response.getData();
                // Only code 1 counts as success; the same data object is then cast to
                // CategoryListResp, so the reply must be of that type. If its list is empty the
                // progress is closed but the screen stays open with no message; null data or
                // another code shows the response error.
                if (baseResp != null && baseResp.getCode() == 1){
                    CategoryListResp categoryListResp = (CategoryListResp) response.getData();
                    if (Utility.isNotEmpty(categoryListResp.getCategories())){
                        VScreenSpacesResp.Category category = categoryListResp.getCategories().get(0);
                        Intent intent = new Intent();
                        intent.putExtra("data", category);
                        setResultAndFinish(intent);
                    }
                }
                else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
