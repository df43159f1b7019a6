/*
 * Adds members picked from another group into a destination group, building on
 * SelectGroupMembersFragment's selection flow. onCreate reads the source group number and the
 * destination number and name from the arguments, then takes the destination group's type from
 * ContentQueries. finishSelection branches on that type: type "2" turns the picks into contact
 * entities and opens DirectAddPerson with request code 4107. Any other or missing type submits the
 * picks through SchoolClassLogic.addPersons, and the reply is handled as request 2057. On success
 * either path broadcasts the ADD_PERSON action with the destination number and finishes through
 * setResultAndFinish with an empty intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 其他班级成员选择
 */
@FragmentName("SelectOtherGroupMembersFragment")
public class SelectOtherGroupMembersFragment extends SelectGroupMembersFragment {

    /** The group the members were picked from. */
    private String fromGroupNumber;


    private String groupNumber;
    private String groupName;
    /**
     * The destination group's type. Only "2" sends finishSelection down the DirectAddPerson path.
     */
    private String groupType;

    @Override
    protected void handleResponse(Response response) {
        // super handles every response first. This class then acts only on request 2057, and only
        // while attached; other ids fall through the switch with no further action.
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2057: {
                GroupResp resp = (GroupResp) response.getData();
                // Only code 1 counts as success. A null body or any other code dismisses the
                // progress and shows the error, and the screen stays open.
                if (resp != null && resp.getCode() == 1) {
                    // Announces the addition with the destination group number before finishing.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_PERSON");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendBroadcast2(getActivity(), intent);
                    setResultAndFinish(new Intent());
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
        }
    }

    @Override
    protected void addHeaderAndFooterItems() {
        super.addHeaderAndFooterItems();
    }

    @Override
    protected void showTitle(String title) {
        // The title passed in is replaced by the fixed resource string right after super shows it.
        super.showTitle(title);
        UIAction.setFragmentTitleRes(this, R.string.add_group_member_from_other_group);
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> users, boolean needSync) {

        // A null or empty selection does nothing: no request is sent, no result is set, and the
        // screen stays open.
        if (users == null || users.isEmpty()) {
            return;
        }

        if ("2".equals(groupType)) {
            // DirectAddPerson is opened for the destination group, and each picked member becomes
            // one ContactEntity.
            Intent intent = DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType);
            ArrayList<LocalContactsManager.ContactEntity> contacts = new ArrayList<>();
            LocalContactsManager.ContactEntity entity;
            for (GroupRelationInfo name : users) {
                entity = new LocalContactsManager.ContactEntity();
                entity.setDisplayName(name.getName());
                // The identity goes where AddPersonView.fillContact reads it; the label holds the
                // type name.
                entity.setExtraInfo(name.getType());
                entity.setLabel(name.getTypeName());
                entity.setPhone(name.getMobile());
                entity.setContactId(name.getUserId());
                // Each entity records the source group number, not the destination.
                entity.setGroupNumber(fromGroupNumber);
                entity.setAvatar(name.getAvatar());
                contacts.add(entity);
            }

            if (!contacts.isEmpty()) {
                DirectAddPerson.putContacts(intent, contacts);
                DirectAddPerson.putOtherGroup(intent, true);
                DirectAddPerson.putTitle(intent, getString(R.string.add_group_member_from_other_group));
                // The DirectAddPerson result comes back under 4107 to onActivityResult, which
                // broadcasts and finishes just as the submit path does on success.
                startActivityForResult(intent, 4107);
            }

        } else {
            // On any type other than "2", each user becomes a UserInfo with the destination group
            // number, the user id and the extension.
            ArrayList<UserData.UserInfo> userInfos = new ArrayList<>();
            for (GroupRelationInfo info : users) {
                UserData.UserInfo u = new UserData.UserInfo();
                u.setGroupId(groupNumber);
                u.setUserId(info.getUserId());
                u.setExtension(info.getExtension());
                userInfos.add(u);
            }
            // initHandler runs before the request is sent; the reply comes back to handleResponse
            // through the weak-reference listener.
            initHandler();
            submitMembers(userInfos);
        }

    }

    /**
     * Sends the members with the current user id and shows the submitting progress at once. The
     * progress stays up until the reply either finishes the screen or dismisses it on failure.
     */
    protected void submitMembers(ArrayList<UserData.UserInfo> members) {
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.addPersons(members, getUserId2(), new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after detach are dropped entirely.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {

                    case 4107:
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_PERSON");
                        intent.putExtra("group_number", groupNumber);
                        GroupManager.sendBroadcast2(getActivity(), intent);
                        setResultAndFinish(new Intent());
                        break;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The destination group comes from the "to_" arguments. groupType stays null when the
            // number is empty or no local record is found, and then finishSelection takes the
            // direct-submit path.
            // The group the members are picked from (group_number) before it is replaced by the
            // destination.
            fromGroupNumber = bundle.getString("group_number");
            groupNumber = bundle.getString("to_group_number");
            groupName = bundle.getString("to_group_name");
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            ContentQueries.GroupInfo2 g2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            if (g2 != null) {
                groupType = g2.getType();
            }
        }
    }

    @Override
    protected void onListViewInit() {
        // The tip naming the destination group is added only when its name is known. The footer is
        // passed as not selectable, so taps on it do nothing.
        if (!StringUtils.isEmpty(groupName)) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_tip, getListView(), false);
            TextView tip = ((TextView) view.findViewById(R.id.tip));
            tip.setText(getString(R.string.add_member_existed_tip, groupName));
            getListView().addFooterView(view, null, false);
        }
    }
}
