/*
 * Saves the tapped category as the current user's teacher info and closes the screen. A tap shows
 * progress and calls submitTeacherInfo, which wraps the member entry inside a profile entry for
 * the current user. The 11012 reply either broadcasts "refresh_list" and finishes, or shows the
 * error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectTeacherBaseInfoFragment")

public class SelectTeacherBaseInfoFragment extends BaseCategoryFragment {

   /**
    * Created in onViewCreated, so submissions work only after the view exists.
    */
   private TeacherRequests infoService;
    /**
     * Id of an existing entry from the "id" argument.
     */
    private Long targetId;

    /**
     * Builds a two-level payload. The inner member carries the name and category id and is
     * serialized with toMemberJson. That JSON then becomes the content of an outer profile entry
     * for the current user.
     */
    private void submitTeacherInfo(CategoryResp.Category item){
        StaffProfile staffProfile = new StaffProfile();
        StaffProfile.StaffMember staff = new StaffProfile.StaffMember();
        ArrayList<StaffProfile.StaffMember> groupMembers = new ArrayList<>(1);

        if (targetId!=null){
            staff.setId(targetId);
        }
        staff.setName(item.getName()); //姓名
        staff.setCategoryId(item.getId());

        groupMembers.add(staff);

        // For "135", the member goes into the type-members list; otherwise it goes into the
        // members list.
        if (getUserId2().equals("135")){
            staffProfile.setTypeMembers(groupMembers);
        }else {
            staffProfile.setMembers(groupMembers);
        }
        // The JSON is taken first; the same list is then cleared and refilled with the outer
        // entry.
        String m = staffProfile.toMemberJson();

        staff = new StaffProfile.StaffMember();
        // getUserId() must hold a decimal number, or Long.valueOf throws NumberFormatException.
        staff.setId(Long.valueOf(getUserId()));
        staff.setContent(m);

        groupMembers.clear();
        groupMembers.add(staff);
        staffProfile = new StaffProfile();
        staffProfile.setProfiles(groupMembers);

        infoService.modifyTeacherInfo(staffProfile,new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse( Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 11012:
                // Progress is dismissed on both success and failure.
                dismissProgress();
                StaffProfile staffProfile =(StaffProfile) response.getData();
                if (staffProfile != null && staffProfile.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("refresh_list");
                    // Tells local listeners to reload before the screen closes with an empty
                    // result.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    setResultAndFinish(new Intent());
                } else {

                    UIAction.showResponseError(this, getActivity(),  response, 0); //自己获取错误信息
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        // A null row does nothing. Otherwise the handler is prepared before the request is sent.
        if (item!=null){
            initHandler();
            showProgress(R.string.submitting_data,false);
            submitTeacherInfo(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // targetId stays null when "id" is missing or null, so submitTeacherInfo sends a new entry.
        targetId = (Long) args.getSerializable("id");
        UIAction.setSubTitleText(this, UserInfo.getInstance().getIntro());
        infoService = new TeacherRequests(getActivity().getApplicationContext());
    }

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_sub_list_view;
    }


}
