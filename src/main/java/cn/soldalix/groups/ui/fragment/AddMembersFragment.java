/*
 * Runs the add-members screen for one group: a DiectAddpersonGroup form for entering a person
 * directly, plus a column of entry rows that open other ways to add members. onCreate reads the
 * group identifiers from the arguments and onViewCreated finds the views. onActivityCreated then
 * sets up the form and inflates the entry rows, so it depends on both earlier steps having run.
 * Each entry row carries a string tag that onClick matches to start a picker activity, open a
 * share sheet or open the join-request board. The date picker is shared with the form: selecting a
 * person opens it, and confirming writes its date into the form.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AddPersonView;
import cn.soldalix.groups.ui.view.DiectAddpersonGroup;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("AddMembersFragment")
public class AddMembersFragment extends BaseResponseFragment implements View.OnClickListener,
        DiectAddpersonGroup.GroupActionListener, PickerBase.PickerEventListener {

    private String groupNumber;
    private String groupName;
    private String groupId;
    private DiectAddpersonGroup addPersonGroup;
    private LinearLayout contentLayout;
    private String groupType;
    private ArrayList<String> filterIds;
    private DatePicker datePicker;
    private ShareLoginManager shareService;

    /**
     * These tags are stored on entry rows under R.id.tag_obj and compared in onClick to pick the
     * action.
     */
    private static final String DIRECT_ADD = "direct_add";
    private static final String OTHER_GROUPS = "other_groups";
    private static final String CONTACTS = "contacts";
    private static final String WEIXIN = "weixin";
    private static final String MEMBERS_APPLY = "members_apply";

    /**
     * If Utility.getSchoolGroup finds group info, the text combines that group's name, the given
     * status's name and the current user's intro, so status must not be null on that path.
     * Otherwise it falls back to the app name and the group name, with a null group name shown as
     * empty.
     */
    private String buildShareTitle(ContentQueries.GroupInfo2 status) {
        ContentQueries.GroupInfo2 info = Utility.getSchoolGroup(getActivity(), getUserId2(), groupNumber);
        if (info != null) {
            return getString(R.string.share_title_fmt,
                    info.getName(),
                    status.getName(),
                    UserInfo.getInstance().getIntro()
            );
        } else {
            return getString(R.string.add_members_share_add_class_content, getString(R.string.app_name), StringUtils.nullToEmpty(groupName));
        }
    }

    /**
     * Created on first use from the application context, then reused.
     */
    private ShareLoginManager getShareService() {
        if (shareService == null) {
            shareService =  new ShareLoginManager(
                    getActivity().getApplicationContext());
        }
        return shareService;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_members_entry, container, false);
    }

    @Override
    public void onPersonSelected(AddPersonView newPerson, int total) {
        // Every person selected opens the date picker once the keyboard is hidden.
        datePicker.showAfterHidingKeyboard();
    }

    @Override
    public void onGroupAdded() {
        // Finishes the screen with an empty result intent.
        setResultAndFinish(new Intent());
    }


    @Override
    public void onConfirm() {
        // The picker is hidden first, then its date is copied into the form.
        datePicker.hide();
        addPersonGroup.setBirthDay(datePicker.getDate());
    }


    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        addPersonGroup.setup(groupNumber, groupType, groupName, false, datePicker, this);
        addPersonGroup.setGroupActionListener(this);
        addPersonGroup.addContacts((ArrayList) null);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Rows appear in call order. The third row is the last of the always-shown block, so it
        // gets the background without a divider.
        addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ic_add_members_from_other_groups, R.string.add_group_member_from_other_group, OTHER_GROUPS, false);
        addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ic_main_right_menu_members_pressed, R.string.add_group_member_from_contacts, CONTACTS, false);
        UIAction.setBackgroundKeepPadding(addEntryItem(
                inflater, R.layout.add_members_entry_item,
                R.drawable.ico_share_social, R.string.add_members_entry_from_snx, WEIXIN, false),
                R.drawable.bg_pref_item_divider_none);
        ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, groupId, getUserId2());
        // The join-request row is added only when isNormalType returns true for the current user.
        // It gets a top margin so it sits apart from the rows above it.
        if (ContentQueries.GroupMember.isNormalType
                (getActivity(), groupNumber, getUserId2(), getUserId2())) {
            UIAction.setBackgroundKeepPadding(addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ico_direct_add, R.string.join_group_apply_title, MEMBERS_APPLY, true), R.drawable.bg_pref_item_divider_none);
        }
    }

    /**
     * Inflates with contentLayout as parent but does not attach, so the view gets
     * LinearLayout.LayoutParams. The top-margin cast below depends on that. The params object is
     * the one the view holds, so changing topMargin after addView takes effect when the layout
     * runs.
     */
    protected View addEntryItem(LayoutInflater inflater, int resource, int iconRes,
                                int textRes, String tag, boolean setTopMargin) {
        View entryItem = inflater.inflate(resource, contentLayout, false);
        ImageView iconView = (ImageView) entryItem.findViewById(R.id.icon);
        iconView.setImageResource(iconRes);
        TextView textView = (TextView) entryItem.findViewById(R.id.text);
        textView.setText(textRes);
        entryItem.setTag(R.id.tag_obj, tag);
        contentLayout.addView(entryItem);
        entryItem.setOnClickListener(this);
        if (setTopMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) entryItem.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        }
        return entryItem;
    }

    /**
     * Results are handled only while the fragment is added. A result that is not OK goes straight
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                // Codes 4101 and 4102 are passed to the form, if it exists, to handle itself.
                case 4101:
                case 4102:
                    if (addPersonGroup != null) {
                        addPersonGroup.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                // Every picker started from an entry row uses code 4107, so an OK result from any
                // of them finishes this screen with that data.
                case 4107:
                    setResultAndFinish(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                addPersonGroup.submit();
                break;
            // Every entry row shares this id from its layout, so the tag decides which action
            // runs.
            case R.id.add_members_entry_item:
                String tag = (String) v.getTag(R.id.tag_obj);
                if (DIRECT_ADD.equals(tag)) {
                    //直接添加
                    if (null != groupNumber) {
                        Intent intent = DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType);
                        startActivityForResult(intent, 4107);

                    }
                } else if (OTHER_GROUPS.equals(tag)) {
                    //从其他群获取添加
                    if (null != groupNumber) {
                        Intent intent = OtherGroupPersonPicker.createIntent(getActivity(), groupNumber, groupName, filterIds);
                        startActivityForResult(intent, 4107);
                    }
                } else if (CONTACTS.equals(tag)) {
                    //从通讯录添加
                    if (null != groupNumber) {
                        Intent intent = NormalActivity.createCrmIntent(getActivity(), groupNumber, groupName, groupType);
                        startActivityForResult(intent, 4107);
                    }
                } else if (WEIXIN.equals(tag)) {
                    ShareLoginManager.ShareParams shareParams = new ShareLoginManager.ShareParams();
                    // The returned group status supplies the share text and the image, so it must
                    // not be null here.
                    ContentQueries.GroupInfo2 status = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                    shareParams.setText(buildShareTitle(status));
                    shareParams.setTitle(getString(R.string.invite_join_group));
                    // The registration link puts the group number in as its groupId parameter.
                    String url = String.format("http://h5.groups.example/#/register?groupId=%s", groupNumber);
                    shareParams.setUrl(url);
                    // Both the image path and the image URL are the file URL resolved from the
                    // status's SN value.
                    shareParams.setImagePath(ServerUrls.resolveFileUrl(status.getSN()));
                    shareParams.setImageUrl(ServerUrls.resolveFileUrl(status.getSN()));
                    getShareService().share(getActivity(), shareParams,null);
                } else if (MEMBERS_APPLY.equals(tag)) {
                    //请求入群消息列表
                    startActivity(NormalActivity.createBoardIntent(getActivity(), groupId, groupNumber, groupName,groupType));
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // filter_ids is optional. Without it, filterIds stays null and is passed as null to the
        // other-group picker.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        if (bundle.containsKey("filter_ids")) {
            filterIds = bundle.getStringArrayList("filter_ids");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.add_members_entry_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        addPersonGroup = (DiectAddpersonGroup) view.findViewById(R.id.add_person_group);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // Confirm and cancel events from the picker arrive in onConfirm and onCancel2.
        datePicker.setPickerEventListener(this);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
    }
}
