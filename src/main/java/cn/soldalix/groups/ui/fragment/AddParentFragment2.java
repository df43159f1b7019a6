/*
 * Lets the user add a parent record linked to an existing group member (the contact) and submit it
 * to the server. The arguments give the group number and contact id. onActivityCreated loads the
 * group record and the member from the content provider, requests the identity categories, and
 * then fills the read-only student fields. The identity row opens an options dialog built from the
 * fetched categories. The confirm button builds one UserInfo with a single relation describing the
 * contact and sends it through SchoolClassLogic.addPersons. Replies reach handleResponse: request
 * id 1280 stores the categories, and 2057 broadcasts a change and finishes with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * Add parent(s) fragment:
 *
 */
@FragmentName("AddParentFragment")
public class AddParentFragment2 extends BaseResponseFragment implements View.OnClickListener {

    private TextView studentNameView;
    private LinearLayout identityLayout;
    private TextView identityValueView;
    private EditText mobileNumView;
    private TextView sexValueView; // 性别
    private TextView birthdayView; // 生日
    private String groupNumber;

    private String contactId;
    private ContentQueries.GroupInfo2 contactRecord;
    private String identityId;
    private ContentQueries.GroupMember contact;
    private ArrayList<CategoryResp.Category> categories;
    private OptionsDialog identityPopup;


    /**
     * Builds the launch intent; onCreate reads the two extras back under the same keys, so the key
     * strings must stay in step.
     */
    public static Intent createIntent(Context context,
                                          String groupNumber,String contactId) {

        Intent intent = NormalActivity.createFragmentIntent(context, AddParentFragment2.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        return intent;
    }


    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_parent, container, false);
    }

    // 创建完成时
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.add_parent_title);

        studentNameView = (TextView) v.findViewById(R.id.student_name_value);

        identityLayout = (LinearLayout) v.findViewById(R.id.identity_layout);
        identityLayout.setOnClickListener(this);
        identityValueView = (TextView) v.findViewById(R.id.identity_value);
        mobileNumView = (EditText) v.findViewById(R.id.mobile_num);

        sexValueView=(TextView) v.findViewById(R.id.sex_value);
        birthdayView=(TextView) v.findViewById(R.id.birthday_value);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is no group or contact to work on, so the fragment closes itself
        // before any field is read.
        if (bundle == null) {
            closeSelf();
            return;
        }
        groupNumber = bundle.getString("group_number");
        contactId = bundle.getString("contact_id");
    }


    @Override
    public void onDestroyView() {
        if (identityPopup != null) {
            identityPopup.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: loadContact sets contact and identityId, which fillContactInfo reads, and
        // requestData installs the handler before the category request is sent. When the member
        // lookup finds nothing, the fields are left empty.
        loadContact();
        requestData();
        if (contact != null) {
            fillContactInfo();
        }
    }

    private void loadContact() {
        final String myUserId = getUserId2();

        // The group record is looked up by group number and current user id, and a null result
        // closes the fragment. The record's name is kept as identityId and later shown as the
        // subtitle.
        contactRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, myUserId);
        if (contactRecord == null) {
            closeSelf();
            return;
        }

        identityId = contactRecord.getName();
        contact = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, contactId, myUserId);
    }

    public void requestIdentities() {
        final String userId= getUserId2();
        // Fetches the category list that supplies the identity choices; the reply returns through
        // handleResponse with request id 1280. showIdentityDialog calls this again while the list
        // is still empty.
        new CategoryLogic(getActivity()).requestCategoryNewListByGroup(userId, 0L,false,"172",null,this);
    }


    private void requestData() {
        // initHandler runs first so the response listener has a handler to deliver to.
        initHandler();
        requestIdentities();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if(id == R.id.title_right_img_btn){
            submitParent();

        }else if(id == R.id.identity_layout){
            showIdentityDialog();
        }
    }


    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                final CategoryResp resp = (CategoryResp) response.getData();
                // Only a code of 1 with a non-empty list replaces categories, so a failed or empty
                // reply keeps any list loaded earlier.
                if (resp != null && resp.getCode() == 1 ) {
                    ArrayList<CategoryResp.Category> temp = resp.getCategorys();
                    if (temp != null && !temp.isEmpty()) {
                        categories =temp;
                    }
                }
                break;
            }

            case 2057: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // On success, other screens are told by broadcast that the group's members
                    // changed, and the fragment finishes with an empty result intent. On failure,
                    // the progress shown by submitParent is dismissed and the error is reported.
                    Intent intent = new Intent("action_modify_student_number");
                    GroupManager.sendBroadcast2(getActivity(), intent);
                    setResultAndFinish(new Intent());
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }

                break;
            }
        }
    }


    public void showIdentityDialog() {
        // Until categories arrive the dialog can't be built, so the user gets a loading toast and
        // a fresh request instead.
        if(categories ==null || categories.isEmpty()){
            showLongToastRes(R.string.loading_data);
            requestIdentities();
            return;
        }

        // The dialog is built once, on first show, with each category's list index as its item id;
        // later category replies don't rebuild its items.
        if (identityPopup == null) {
            identityPopup = new OptionsDialog(getActivity());
            identityPopup.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog op, OptionsDialog.OptionItem item) {
                    int identity_id = item.getId();
                    // The listener treats the item id as the index given to addItem, e.g. the item
                    // added with id 2 shows the name of categories.get(2).
                    CategoryResp.Category category=categories.get(identity_id);
                    identityValueView.setText(category.getName());
                }
            });
            for (int i = 0;i<categories.size();i++) {
                CategoryResp.Category category=categories.get(i);
                identityPopup.addItem(i, category.getName());
            }
        }
        identityPopup.show();
    }


    private void submitParent() {
        final String identity = UIAction.getTrimmedText(identityValueView);
        final String phoneNum = UIAction.getTrimmedText((TextView) mobileNumView);


        // Identity is required, while the phone number is optional and only set when it is not
        // blank.
        if (StringUtils.isEmpty(identity)) {
            showLongToastRes(R.string.please_select_identity_title);
            return;
        }

        ArrayList<UserData.UserInfo> userInfoList = new ArrayList<>();
        UserData.UserInfo userInfo=new UserData.UserInfo();
        userInfo.setRemark(identity);
        // The parent's name is the student name followed by the identity text, e.g. contact "Lin"
        // with identity "Mother" gives "LinMother".
        userInfo.setName(contact.getName()+identity);
        if (StringUtils.isNotBlank(phoneNum)){
            userInfo.setMobile(phoneNum);
        }
        userInfo.setGroupId(groupNumber);
        userInfo.setUserType("3");
        ArrayList<UserData.UserInfo.UserRelation> userRelations=new ArrayList<>();
        UserData.UserInfo.UserRelation userRelation=new UserData.UserInfo.UserRelation();
        userRelation.setBirthDay(contact.getBirth());
        userRelation.setId(contact.getMemberId());
        userRelation.setName(contact.getName());
        // The contact's record id is sent as the sex value, so it must be a decimal integer
        // string, or Integer.valueOf throws NumberFormatException; fillContactInfo reads the same
        // field to pick the sex label.
        userRelation.setSex(Integer.valueOf(contact.getRecordId()));
        userRelation.setStatus(contact.getStatus());
        userRelations.add(userRelation);
        userInfo.setUserRelations(userRelations);

        // The reply to addPersons arrives in handleResponse as request id 2057, where the progress
        // shown here is dismissed only on failure; on success the fragment finishes instead.
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        userInfoList.add(userInfo);
        new SchoolClassLogic(getActivity().getApplicationContext()).addPersons(userInfoList, getUserId2(),new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, true);
    }


    private void fillContactInfo() {
        // identityId is the group record's name taken in loadContact.
        UIAction.setSubTitleText(this, identityId);
        studentNameView.setText(contact.getName());

        // Sex is shown as man only when getRecordId equals the PageMode.FIRST value; any other
        // value is shown as woman.
        sexValueView.setText(getContext().getString(String.valueOf(Constants.PageMode.FIRST.intValue()).equals(contact.getRecordId()) ? R.string.sex_man : R.string.sex_woman)  );
        //拉取生日，格式化后显示
        String birthday= contact.getBirth();
        // The birth value is parsed as a GMT time; if parsing yields null, the birthday field
        // keeps whatever it already showed.
        Date birthday_date= DateTimeUtil.parseGmtTime(getContext(),birthday);
        if (birthday_date!=null) {
            String text_d = DateTimeUtil.formatDayDate(getContext(), birthday_date);
            birthdayView.setText(StringUtils.nullToEmpty(text_d));
        }
    }
}
