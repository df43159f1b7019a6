/*
 * Lets the user pick one size category for a contact and saves it into the contact's archive
 * record on the server. `onCreate` reads the contact, the size type and the existing record ids
 * from the arguments. A list tap calls `submitCategory`, which builds and sends the update.
 * `onResponse` closes the screen when request 10 returns code 1 and shows the error otherwise.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("SelectStudentBaseCategoryFragment")
public class SelectStudentBaseCategoryFragment extends BaseCategoryFragment {

    private String contactId;

    private String contactName;

    /**
     * Defaults to 3 (shoes) when the argument is absent. Any other value leaves the archive
     * without a size, but the request is still sent.
     */
    private int baseType;                               //1:衣服 2:裤子 3:鞋子
    private String relationId;
    private String archiveId;

    /**
     * Copies the chosen category into a new entry with status "1". When `relationId` is present,
     * it becomes the entry's id, tying the change to the contact's existing size entry.
     * `contactId` must be numeric, because `Long.parseLong` throws `NumberFormatException` on null
     * or non-digit text.
     */
    private void submitCategory(CategoryResp.Category category) {
        CategoryResp.Category cr = new CategoryResp.Category();
        if (!StringUtils.isEmpty(relationId)) {
            cr.setId(Long.parseLong(relationId));
        }
        cr.setCategoryId(category.getId());
        cr.setName(category.getName());
        cr.setStatus("1");

        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        bodyInfo.setContactId(Long.parseLong(contactId));
        ArchivesInfo ai = new ArchivesInfo();
        if (!StringUtils.isEmpty(archiveId)) {
            ai.setArchivesId(Long.parseLong(archiveId));
        }
        // `baseType` decides which size field of the archive receives the entry, following the
        // mapping noted on the field.
        if (baseType == 3) {
            ai.setShoeSize(cr);
        } else if (baseType == 1) {
            ai.setUniformUpSize(cr);
        } else if (baseType == 2) {
            ai.setUniformDownSize(cr);
        }

        bodyInfo.setJson(ai.toJson());
        bodyInfo.setStatus("1");
        request.setBody(bodyInfo);

        initHandler();
        showProgress(R.string.submitting_data, false);
        // The result arrives in `onResponse` as request id 10; `initHandler` is called first,
        // before the request is sent.
        new UserManager(getActivity().getApplicationContext()).updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
    }


    @Override
    public void onResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, which avoids touching
        // a missing activity.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10:
                    dismissProgress();
                    BaseResp baseResp = (BaseResp) response.getData();
                    if(baseResp != null && baseResp.getCode() == 1){
                        closeSelf();
                    }else{
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.onResponse(response);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        baseType = bundle.getInt("base_type", 3);
        relationId = bundle.getString("relation_id");
        archiveId = bundle.getString("ArchiveId");
    }

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count skips header rows. For example, with one header, position 0
        // gives -1 and is ignored.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            CategoryResp.Category type = (CategoryResp.Category) parent.getItemAtPosition(position);
            // Categories without an id are ignored, so `submitCategory` never sets a null category
            // id.
            if (type != null && type.getId() != null) {
                submitCategory(type);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
    }

}
