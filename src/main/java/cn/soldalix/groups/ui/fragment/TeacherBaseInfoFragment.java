/*
 * Shows and edits one staff member's basic profile: duty, job title, sex, nation, ID card,
 * birthday, political status and marital/fertility status. onViewCreated reads the request
 * options, wires the rows and fills them from a cached StaffProfile. onActivityCreated then
 * fetches fresh data through TeacherRequests and registers a local "refresh_list" receiver whose
 * message 874 triggers a reload. Sex and birthday are edited in place: the picker callbacks build
 * a one-member StaffProfile via resetArchive and send it with modifyTeacherInfo, and the replies
 * come back through handleResponse. The other rows open separate screens, and only when
 * session.third is "user_self" are all rows clickable.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 教师基本信息
 */
@FragmentName(value = "TeacherBaseInfoFragment")
public class TeacherBaseInfoFragment extends BaseResponseFragment implements View.OnClickListener, PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectListener, Handler.Callback, BackPressHandler {

    /**
     * Holds the request options from Utility.getRequestOptions. first is shown as the subtitle,
     * second is the user id, and third equal to "user_self" makes the whole profile editable.
     */
    private TeacherRequests.RequestOptions session;
    /**
     * Created lazily in loadTeacherBaseInfo. The modifyTeacherInfo calls in onItemSelected and
     * onConfirm rely on it already existing, which the load in onActivityCreated ensures.
     */
    private TeacherRequests service;

    private TextView birthdayView;
    private DatePickerBase datePicker;

    /**
     * These three fields form one update request: the member goes into the list, and the list is
     * set as the request's users. resetArchive replaces all three, so fields from an earlier edit
     * are not sent again.
     */
    private StaffProfile.StaffMember archiveItem;
    private ArrayList<StaffProfile.StaffMember> archiveItems;
    private StaffProfile archiveRequest;
    private String userId;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private UIAction.CommonReceiver receiver;

    /**
     * Fills the value views from the first member only. A null or empty users list, or a null
     * first member, leaves every view as it was.
     */
    private void bindArchive(StaffProfile content) {
        List<StaffProfile.StaffMember> members = content.getUsers();
        if (members == null || members.isEmpty()) {
            return;
        }
        StaffProfile.StaffMember member = members.get(0);
        if (member != null) {
            String birthday = member.getBirthday();
            if (!StringUtils.isEmpty(birthday)) {
                // Only the first ten characters of the birthday string are shown, which drops
                // anything after the day part.
                birthdayView.setText(StringUtils.nullToEmpty(birthday.substring(0, 10)));
            }
            String sex = member.getSex();
            if (!StringUtils.isEmpty(sex)) {
                // Code "1" shows the male label, and any other non-empty code shows the female
                // label. An empty code leaves the view unchanged.
                sexView.setText("1".equals(sex) ? R.string.sex_man : R.string.sex_woman);
            }
            nationView.setText(StringUtils.nullToEmpty(member.getNation()));
            jobTitleView.setText(StringUtils.nullToEmpty(member.getPositionalTitles()));
            fertilityView.setText(StringUtils.nullToEmpty(member.getMaritalFertility()));
            politicsView.setText(StringUtils.nullToEmpty(member.getPoliticalOutlook()));
            identityCardView.setText(StringUtils.nullToEmpty(member.getIdCard()));
            dutyView.setText(StringUtils.nullToEmpty(member.getJob()));

            // The archive field holds another serialized StaffProfile. Its fertility and politics
            // lists supply the selected category ids that onClick passes to the category pickers.
            String archive = member.getArchive();
            if (!StringUtils.isEmpty(archive)) {
                StaffProfile staffProfile = StaffProfile.parse(archive);
                bindSelection(staffProfile, true);
                bindSelection(staffProfile, false);
            }
        }
    }

    /**
     * Copies the item id of the first entry into fertilityId or politicsId, chosen by the flag. A
     * null or empty list, or a null first entry, keeps the previous id.
     */
    private void bindSelection(StaffProfile staffProfile, boolean isFertility) {
        List<StaffProfile.StaffMember> members;
        if (isFertility) {
            members = staffProfile.getMaritalFertilitys();
        } else {
            members = staffProfile.getPoliticalOutlooks();
        }
        if (members == null || members.isEmpty()) {
            return;
        }
        StaffProfile.StaffMember member = members.get(0);
        if (member != null) {
            if (isFertility) {
                fertilityId = member.getItemId();
            } else {
                politicsId = member.getItemId();
            }
        }
    }

    /**
     * Labels are assigned by position from R.array.teacher_base_info, so the views must be passed
     * in the array's order. Passing more views than the array has entries would throw
     * IndexOutOfBoundsException.
     */
    private void setLabels(View... views) {
        Resources resources = getResources();
        List<String> list = Arrays.asList(resources.getStringArray(R.array.teacher_base_info));
        int index = 0;
        for (View view : views) {
            ((TextView) view).setText(list.get(index));
            index++;
        }
    }

    /**
     * For each row that is a ViewGroup, hides its child at index 2. Views that are not ViewGroups
     * are skipped.
     */
    public void hideValueViews(View... views) {
        for (View view : views) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).getChildAt(2).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads session.third, so it may run only after onViewCreated has assigned session.
     */
    public void setHints(View... views) {
        for (View view : views) {
            ((TextView) view).setHint(session.third.equals("user_self") ? R.string.hint_should : R.string.teacher_development_uncomplie);
        }
    }

    public void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    private TextView sexView;
    private TextView nationView;
    private TextView jobTitleView;
    private TextView dutyView;
    private TextView identityCardView;
    private TextView politicsView;
    private TextView fertilityView;
    /**
     * Selected category ids. They stay null until bindSelection finds them in the archive, and
     * they are passed to openCategoryType for preselection.
     */
    private Long politicsId, fertilityId;
    /**
     * Built on first use and reused afterwards; onDestroyView clears it and sets it to null.
     */
    private OptionsDialog sexPicker;
    /**
     * The two sex options: the male label with type "1" and the female label with type "2". The
     * "1" matches the check used when binding.
     */
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Fetches the profile for userId. The reply reaches this fragment's handleResponse through a
     * weak-reference listener.
     */
    private void loadTeacherBaseInfo() {
        if (service == null)
            service = new TeacherRequests(getActivity().getApplicationContext());
        service.fetchTeacherBaseInfo(userId,new WeakRefResponseListener(this));
    }

    private void showSexPicker() {
        // Returning while the dialog is already showing keeps a second tap from re-adding items to
        // an open dialog.
        if (sexPicker != null && sexPicker.isShowing()) {
            return;
        }

        if (null == sexPicker) {
            sexPicker = new OptionsDialog(getActivity());
            sexPicker.setItemListener(this);
            categories = new ArrayList<CategoryResp.Category>(2);
            for (int index = 0; index < 2; ++index) {
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(index == 0 ? getString(R.string.sex_man) : getString(R.string.sex_woman));
                category.setType(index == 0 ? "1" : "2");
                categories.add(category);
            }
        }

        // The options are re-added from categories on every show, so the same two Category objects
        // are reused.
        sexPicker.recycleItems();
        for (int index = 0; index < 2; ++index) {
            CategoryResp.Category category = categories.get(index);
            sexPicker.addItemWithData(0, category.getName(), category);
        }
        sexPicker.show();
    }

    public void resetArchive() {
        archiveItem = new StaffProfile.StaffMember();
        archiveItems = new ArrayList<>(1);
        archiveRequest = new StaffProfile();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        // Sends an update that carries only the chosen sex type and the numeric user id.
        // Long.valueOf throws NumberFormatException if that id is not numeric.
        if (dialog == sexPicker) {
            CategoryResp.Category category = (CategoryResp.Category) optionItem.getData();
            initHandler();
            resetArchive();
            archiveItem.setSex(category.getType());
            archiveItem.setId(Long.valueOf(getUserId2()));
            archiveItems.add(archiveItem);
            archiveRequest.setUsers(archiveItems);

            initHandler();
            showProgress(R.string.submitting_data, true);
            service.modifyTeacherInfo(archiveRequest,new WeakRefResponseListener(this));
        }
    }


    /**
     * A date later than now is rejected with a toast, and the picker stays open. Otherwise the
     * picker is hidden and an update carrying only the id and the birthday, formatted by
     * DateTimeUtil.formatDayDate, is submitted.
     */
    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date date = datePicker.getDate();
            if (date.after(new Date())) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            initHandler();
            resetArchive();
            archiveItem.setId(Long.valueOf(getUserId2()));
            archiveItem.setBirthday(DateTimeUtil.formatDayDate(getActivity(), date));
            archiveItems.add(archiveItem);
            archiveRequest.setUsers(archiveItems);

            initHandler();
            showProgress(R.string.submitting_data, false);
            service.modifyTeacherInfo(archiveRequest,new WeakRefResponseListener(this));
        }
    }

    /**
     * Hides the picker without submitting anything.
     */
    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_base_info, container, false);
    }

    /**
     * Runs after onViewCreated, so userId is already set when loadTeacherBaseInfo uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadTeacherBaseInfo();

        // The receiver is given a Handler whose callback is this fragment, plus the number 874.
        // handleMessage reloads the profile when it sees that same number.
        receiver=new UIAction.CommonReceiver(this,new Handler(this),874);
        IntentFilter filter=new IntentFilter();
        filter.addAction("refresh_list");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // session and userId are set here, before onActivityCreated runs loadTeacherBaseInfo, which
        // needs userId.
        this.session = Utility.getRequestOptions(getActivity());
        this.userId = this.session.second;
        UIAction.setFragmentTitleRes(this, R.string.teacher_development_archive_base_info);

        UIAction.setSubTitleText(this, session.first);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        View item_duty = view.findViewById(R.id.item_duty);
        TextView data_duty = (TextView) item_duty.findViewById(R.id.key);
        dutyView = (TextView) item_duty.findViewById(R.id.value);
        View job_title = view.findViewById(R.id.item_job_title);
        TextView data_job_title = (TextView) job_title.findViewById(R.id.key);
        jobTitleView = (TextView) job_title.findViewById(R.id.value);
        View item_sex = view.findViewById(R.id.item_sex);
        TextView data_item_sex = (TextView) item_sex.findViewById(R.id.key);
        sexView = (TextView) item_sex.findViewById(R.id.value);
        View item_nation = view.findViewById(R.id.item_nation);
        TextView data_item_nation = (TextView) item_nation.findViewById(R.id.key);
        nationView = (TextView) item_nation.findViewById(R.id.value);
        View item_identity_card = view.findViewById(R.id.item_identity_card);
        TextView data_item_identity_card = (TextView) item_identity_card.findViewById(R.id.key);
        identityCardView = (TextView) item_identity_card.findViewById(R.id.value);
        View item_birthday = view.findViewById(R.id.item_birthday);
        TextView dataItemBirthday = (TextView) item_birthday.findViewById(R.id.key);
        birthdayView = (TextView) item_birthday.findViewById(R.id.value);
        View item_politics_status = view.findViewById(R.id.item_politics_status);
        TextView data_item_politics_status = (TextView) item_politics_status.findViewById(R.id.key);
        politicsView = (TextView) item_politics_status.findViewById(R.id.value);
        View item_fertility = view.findViewById(R.id.item_fertility);
        TextView data_item_fertility = (TextView) item_fertility.findViewById(R.id.key);
        fertilityView = (TextView) item_fertility.findViewById(R.id.value);

        // On one's own profile every row is clickable. Otherwise only the duty and job title rows
        // are clickable, and the other six rows have their value child hidden.
        if ("user_self".equals(session.third)) {
           setClickListeners(item_politics_status,item_duty, job_title,item_sex,item_nation,item_identity_card,item_birthday,item_fertility);
        }else {
           setClickListeners(item_duty, job_title);
            hideValueViews(item_politics_status, item_sex,item_nation,item_identity_card,item_birthday,item_fertility);
        }
        // The order here must match the order of the teacher_base_info string array.
        setLabels(data_duty,data_job_title,data_item_sex,data_item_nation,data_item_identity_card,dataItemBirthday,data_item_politics_status,data_item_fertility);
        setHints(jobTitleView, sexView,nationView,identityCardView,birthdayView,politicsView,fertilityView);
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);

        // The picker opens on the current date until the user changes it.
        datePicker.setDate(new Date());

        // The cache key joins the user id with 11010, the same number handleResponse uses for the
        // profile reply. If a cached copy exists, it fills the views before the network answer
        // arrives.
        String key = TeacherRequests.joinKey(this.userId, String.valueOf(11010));
        StaffProfile content = Utility.loadCacheJson( getActivity(),getUserId2(), key, StaffProfile.class);
        if (content != null) {
            bindArchive(content);
        }
    }

    /**
     * Ignores replies that arrive after the fragment is detached. Case 11010 validates and binds
     * the full profile, case 11012 goes straight to the shared tail, and other ids go to the
     * superclass. The tail dismisses progress and, when the code is 1, rewrites birthday and sex
     * from the first returned member.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            case 11010: {
                StaffProfile data = (StaffProfile) response.getData();
                // Any code other than 1, or no data at all, is treated as a failure and shown with
                // showResponseError.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                bindArchive(data);
                break;
            }
            case 11012:
                break;
            default:
                super.handleResponse(response);
                return;
        }
        dismissProgress();
        StaffProfile data = (StaffProfile) response.getData();
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }else {
            List<StaffProfile.StaffMember> staffMembers = data.getUsers();
            if (staffMembers==null||staffMembers.isEmpty()){
                return;
            }
            StaffProfile.StaffMember staffMember = staffMembers.get(0);
            if (staffMember!=null){
                String birthdayStr = staffMember.getBirthday();
                if (!StringUtils.isEmpty(birthdayStr)) {
                    birthdayView.setText(StringUtils.nullToEmpty(birthdayStr.substring(0, 10)));
                }
                String sex1 = staffMember.getSex();
                if (!StringUtils.isEmpty(sex1)) {
                    sexView.setText("1".equals(sex1) ? R.string.sex_man : R.string.sex_woman);
                }
            }

        }
    }

    /**
     * Passes the result to the superclass only when it is not RESULT_OK or carries no data. A
     * successful result with data stops here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches row clicks. Job title and duty open the select screen with kinds 1 and 2. Sex and
     * birthday edit in place. Politics and fertility open category pickers with request codes 5
     * and 6, passing the current ids.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item_job_title) {
            Intent jobTitleIntent = NormalActivity.buildSelectTeacherInfoIntent(getActivity(), 1);
            startActivity(jobTitleIntent);
        }else
            if (id == R.id.item_duty) {

            Intent dutyIntent = NormalActivity.buildSelectTeacherInfoIntent(getActivity(), 2);
            startActivity(dutyIntent);
        }else
            if (id == R.id.item_sex) {
                showSexPicker();
        }else
            if (id == R.id.item_nation) {
            Intent nation = NormalActivity.createContactSelectIntent(getActivity(), null, null, "89", null, null, 2);
            startActivity(nation);
        }else

            if (id == R.id.item_identity_card) {
            Intent identityCardIntent = NormalActivity.buildSubmitIntent(getActivity(), true);
            // The editor is prefilled with the trimmed ID card text currently shown.
            EditSingleText.putTextExtras(identityCardIntent, getString(R.string.student_id_card),
                    identityCardView.getText().toString().trim(), getString(R.string.please_input_student_id_card), R.string.please_input_student_id_card, getString(R.string.please_input_student_id_card), 1, false, 18);
            startActivity(identityCardIntent);
        }
        else

            if (id == R.id.item_birthday) {
            datePicker.showAfterHidingKeyboard();
        }
        else

            if (id == R.id.item_politics_status) {
                Intent intent = NormalActivity.openCategoryType(getActivity(), "135", R.string.teacher_development_archive_politics, politicsId);
                startActivityForResult(intent,5);
        }
        else

            if (id == R.id.item_fertility) {
                Intent intent = NormalActivity.openCategoryType(getActivity(), "133", R.string.teacher_development_archive_fertility, fertilityId);
                startActivityForResult(intent,6);
        }

    }

    /**
     * Returns true only for 874 after reloading the profile. Any other message returns false and
     * is left to the Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 874:
                initHandler();
                loadTeacherBaseInfo();
                return true;
        }
        return false;
    }

    /**
     * Clears the sex dialog and unregisters the local receiver so neither outlives the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sexPicker != null) {
            sexPicker.clear();
            sexPicker = null;
        }
        if (null!=receiver){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * On one's own profile, broadcasts "refresh_base_list" locally on back press. It returns false
     * so normal back handling still proceeds.
     */
    @Override
    public boolean onBackPressed() {
        if (session!=null&&session.third.equals("user_self")){
            Intent intent = new Intent();
            intent.setAction("refresh_base_list");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        return false;
    }
}
