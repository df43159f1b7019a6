/*
 * Collects a student's name, sex, birthday, height, weight and, when the layout has that row,
 * school before binding a band or badge. onCreate reads flags from the arguments, onViewCreated
 * builds the rows and the date picker, and onActivityCreated fills the rows from the incoming
 * student JSON before requesting the user's stored data. That stored data fills the rows only when
 * no JSON was given. Sex and birthday changes go to the server at once through submitBaseInfo,
 * while height, weight and school are edited on child screens that report back in
 * onActivityResult. The next-step button checks the four body fields, serialises the student into
 * mJson and opens ConnectVBandFragment with the same flags.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.EditStudentHeightOrWeightFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 录入学生基本信息
 */
@FragmentName(value = "InputBaseInfoFragment")
public class InputBaseInfoFragment extends TitleBarFragment implements PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectListener {

    protected TextView sexView; // 性别
    protected TextView birthdayView; // 生日
    protected TextView heightView; // 身高
    protected TextView weightView; // 体重
    /**
     * Last parsed or picked birthday. submitBaseInfo formats this field, not its own argument.
     */
    protected Date birthDate;

    @SimpleAutowire(value = "userId")
    protected String mUserId;

    protected TextView sectionTitle;
    protected TextView nameView;
    /**
     * Student info as JSON, injected under the key text. It is parsed in onActivityCreated and
     * rewritten in onClick when the student is built on this screen.
     */
    @SimpleAutowire(value = "text")
    private String mJson;

    /**
     * Injected school id. Filling the rows replaces it with the first school's id, and a pick on
     * SelectBandSchoolFragment replaces it again.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    private GroupRelationInfo.School selectedSchool;
    private TextView schoolView;

    /**
     * Choices for the school selector. They come from the json_string argument, then
     * fillFromStudentInfo overwrites them with the student's list.
     */
    private List<GroupRelationInfo.School> schools;
    /**
     * Non-null once the student JSON parses. While set, it blocks the fill from user data and is
     * forwarded as it is on next step.
     */
    private BandRequest.StudentInfo bandRequest;
    private OptionsDialog sexPicker;
    private DatePicker datePicker;
    /**
     * Read in onCreate with a default of true and forwarded unchanged to ConnectVBandFragment.
     */
    private boolean cancelBleConnect;
    private boolean fromEverySport;
    private String jsonString;
    private boolean fromVBadge;

    //用于确定性别
    private int sexValue;

    /**
     * Builds the activity intent for this fragment and lets IntentAutowire attach the four values.
     */
    public static Intent newIntent(Context context, String userId, String schoolId, String json, String ActionTitle) {
        return IntentAutowire.injectIntent(createActivityIntent(context, InputBaseInfoFragment.class), InputBaseInfoFragment.class,
                userId, schoolId, json, ActionTitle);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fromVBadge is already set here, because onCreate runs before onViewCreated.
        UIAction.setFragmentTitleRes(this, fromVBadge?R.string.bind_badge:R.string.bind_band);
        UIAction.setRightButton(view, R.string.next_step, this);
        nameView = addTitleTextNoListener(R.id.item_name, R.string.student_name);
        sexView = addTitleText(R.id.item_sex, R.string.student_sex, false);
        birthdayView = addTitleText(R.id.item_birthday, R.string.band_birthday, false);
        heightView = addTitleText(R.id.item_height, R.string.band_height, false);
        weightView = addTitleText(R.id.item_weight, R.string.band_weight, false);

        // The school row is optional in the layout. When it is absent, schoolView stays null.
        if (view.findViewById(R.id.item_school) != null) {
            schoolView = addTitleText(R.id.item_school, R.string.school, false);
        }

        datePicker = (DatePicker) findContentView(R.id.date_picker);
        // The picker opens on today and cannot select a future date.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);

        sectionTitle = (TextView) findContentView(R.id.section_title);
        sectionTitle.setText(R.string.band_base_info);

        sectionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A missing sex becomes 1, so a label is always shown; only 0 gives blank text. Birthdays
     * longer than 12 characters are cut to their first 11, e.g. a 19-character timestamp shows 11
     * characters, while 12 or fewer show whole. This also replaces schools with the student's
     * list, which may be null.
     */
    private void fillFromStudentInfo(BandRequest.StudentInfo studentInfo) {

        nameView.setText(StringUtils.nullToEmpty(studentInfo.name));

        int sex = studentInfo.sex == null ? 1 : studentInfo.sex;
        sexView.setText(sex == 0 ? "" :
                Constants.PageMode.FIRST.intValue() == sex ? getString(R.string.sex_man) :
                        getString(R.string.sex_woman));
        String birthday = studentInfo.birthDay;
        if (!StringUtils.isEmpty(birthday)) {
            birthDate = DateTimeUtil.parseDate(getActivity(), birthday);
            birthdayView.setText(birthday.length() > 12 ? birthday.substring(0, 11) : birthday);
        }
        Integer height = studentInfo.height;
        heightView.setText(StringUtils.nullToEmpty(height == null ? "" : height + getString(R.string.unit_of_length)));
        Integer weight = studentInfo.weight;
        weightView.setText(StringUtils.nullToEmpty(weight == null ? "" : weight + getString(R.string.unit_of_weight)));

        schools = studentInfo.schools;
        // With one school the row is hidden because there is nothing to choose. With several, the
        // first one's name is shown. Either way mSchoolId becomes the first school's id.
        if (Utility.isNotEmpty(schools)) {
            if (schools.size() == 1) {
                getView().findViewById(R.id.item_school).setVisibility(View.GONE);
            } else {
                GroupRelationInfo.School schoolITem = schools.get(0);
                schoolView.setText(schoolITem.name);
            }
            mSchoolId = String.valueOf(schools.get(0).id);
        }
    }

    /**
     * Same display rules as fillFromStudentInfo, except a missing sex becomes 0 and shows blank.
     * schools is not changed here, so the list already held decides the school row.
     */
    private void fillFromUserInfo(UserBaseInfoResp.UserBaseData userData) {
        nameView.setText(StringUtils.nullToEmpty(userData.getName()));

        int sex = userData.sex == null ? 0 : userData.sex;
        sexView.setText(sex == 0 ? "" :
                Constants.PageMode.FIRST.intValue() == sex ? getString(R.string.sex_man) :
                        getString(R.string.sex_woman));
        String birthday = userData.birthDay;
        if (!StringUtils.isEmpty(birthday)) {
            birthDate = DateTimeUtil.parseDate(getActivity(), birthday);
            birthdayView.setText(birthday.length() > 12 ? birthday.substring(0, 11) : birthday);
        }
        heightView.setText(StringUtils.nullToEmpty(userData.height == null ? "" : userData.height + getString(R.string.unit_of_length)));
        weightView.setText(StringUtils.nullToEmpty(userData.weight == null ? "" : userData.weight + getString(R.string.unit_of_weight)));

        if (Utility.isNotEmpty(schools)) {
            if (schools.size() == 1) {
                getView().findViewById(R.id.item_school).setVisibility(View.GONE);
            } else {
                GroupRelationInfo.School schoolITem = schools.get(0);
                schoolView.setText(schoolITem.name);
            }
            mSchoolId = String.valueOf(schools.get(0).id);
        }
    }

    /**
     * A null sex leaves the sex out, and a null birthDay leaves the birthday out. Type is always
     * 1. mUserId goes through Long, so "00123" is sent as "123", and a non-numeric id leaves the
     * user id unset. The progress dialog cannot be cancelled; only handleResponse case 10
     * dismisses it.
     */
    private void submitBaseInfo(Integer sex, Date birthDay) {
        ModifyMobileRequest mobileRequest = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        if (sex != null) {
            bodyInfo.setSex(String.valueOf(sex));
        }
        if (birthDay != null) {
            bodyInfo.setBirthDay(DateTimeUtil.formatGmtDate(getActivity(), birthDate));
        }
        bodyInfo.setType("1");
        try {
            bodyInfo.setUserId(String.valueOf(Long.parseLong(mUserId)));
        } catch (Exception e) {
        }
        mobileRequest.setBodyInfo(bodyInfo);

        showProgress(R.string.submitting_data, false);
        initHandler();
        new UserManager(getActivity()).updateUserRegistration(mobileRequest, getUserId2(), new WeakRefResponseListener(this));
    }

    //判断基本信息是否具备
    private boolean isInputComplete() {
        // Only the four body rows must be non-blank; name and school are not checked.
        return !(StringUtils.isEmpty(sexView.getText().toString().trim()) || StringUtils.isEmpty
                (birthdayView.getText().toString().trim()) || StringUtils.isEmpty
                (heightView.getText().toString().trim()) || StringUtils.isEmpty
                (weightView.getText().toString().trim()));
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            datePicker.hide();
            Date date = datePicker.getDate();
            if (date != null) {
                birthdayView.setText(DateTimeUtil.formatDayDate(getActivity(), date));
                birthDate = date;
                // The new birthday is sent on its own, without a sex.
                submitBaseInfo(null, birthDate);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Case 10 dismisses the progress dialog opened by submitBaseInfo. Case 20 carries user
        // data and fills the rows only when no student JSON was supplied, so JSON values take
        // priority. A null body or a code other than 1 shows the error.
        switch (response.getRequestInfo().getRequestId()) {
            case 10:
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                }
                break;
            case 20:
                UserBaseInfoResp userBaseInfoResp = (UserBaseInfoResp) response.getData();
                if (userBaseInfoResp == null || userBaseInfoResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                } else {
                    UserBaseInfoResp.UserBaseData userBaseData = userBaseInfoResp.getUser();
                    if (userBaseData != null && bandRequest == null) {
                        fillFromUserInfo(userBaseData);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        // Only the sex dialog is handled. Its option id becomes sexValue and is sent at once
        // together with the current birthDate, which may still be null.
        if (dialog == sexPicker) {
            sexValue = optionItem.getId();
            submitBaseInfo(sexValue, birthDate);
            CharSequence text = optionItem.getText();
            sexView.setText(text);
        }
    }

    @Override
    protected void onBackClick(View v, int id) {
        super.onBackClick(v, id);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.connect_band;
    }

    protected void loadUserInfo() {
        new UserManager(getActivity()).loadUserData(mUserId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (StringUtils.isNotBlank(jsonString))
            schools = Utility.parseJsonList(jsonString, GroupRelationInfo.School.class);

        bandRequest = GsonUtil.getGson().fromJson(mJson, BandRequest.StudentInfo.class);
        if (bandRequest != null) {
            fillFromStudentInfo(bandRequest);
        }

        initHandler();
        loadUserInfo();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results go straight to the superclass.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Codes 1 and 2 belong to the height and weight editors started in onClick. The
            // returned number gets its unit appended, e.g. 165 becomes 165 plus the length unit.
            // Empty text leaves the row as it was.
            case 1:
            case 2:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    if (requestCode == 1) {
                        heightView.setText(text + getString(R.string.unit_of_length));
                    } else {
                        weightView.setText(text + getString(R.string.unit_of_weight));
                    }
                }
                break;
            case 3:
                // Code 3 comes from SelectBandSchoolFragment, which returns the tapped school
                // under select_school.
                selectedSchool = (GroupRelationInfo.School) data.getSerializableExtra("select_school");
                if (selectedSchool != null) {
                    mSchoolId = String.valueOf(selectedSchool.id);
                    schoolView.setText(selectedSchool.name);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes an open date picker.
        if (datePicker.isShown()) {
            datePicker.hide();
        }
        if (id == R.id.item_sex) { //性别
            if (sexPicker == null) {
                // Created on first use and then reused, because onItemSelected identifies the
                // dialog by this instance.
                sexPicker = Utility.createSexDialog(getActivity(), this);
            }
            sexPicker.show();
        } else if (id == R.id.item_birthday) { //生日
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.item_height) { //身高
            String lengthU = getString(R.string.unit_of_length);
            // The unit is stripped so the editor receives only the number.
            String height = heightView.getText().toString().replace(lengthU, "");
            startActivityForResult(EditStudentHeightOrWeightFragment.
                            newIntent(getActivity(), mUserId, height, R.string.unit_of_length,
                                    getFormattedString(R.string.hint_input_what, R.string.band_height), 1, 3)
                    , 1);
        } else if (id == R.id.item_weight) { //体重
            String weightU = getString(R.string.unit_of_weight);
            String weight = weightView.getText().toString().replace(weightU, "");
            startActivityForResult(EditStudentHeightOrWeightFragment.
                            newIntent(getActivity(), mUserId, weight, R.string.unit_of_weight,
                                    getFormattedString(R.string.hint_input_what, R.string.band_weight), 2, 3)
                    , 2);
        } else if (id == R.id.title_right_btn) {
            if (!isInputComplete()) {

                showLongToastRes(R.string.input_base_info_toast);
            } else {
                // A student is built here only when no JSON arrived. A bandRequest parsed from the
                // incoming JSON is sent on unchanged.
                if (bandRequest == null) {
                    bandRequest = new BandRequest.StudentInfo();
                    bandRequest.name = UIAction.getTrimmedTextOrNull(nameView);
                    bandRequest.sex = sexValue;
                    bandRequest.birthDay = UIAction.getTrimmedTextOrNull(birthdayView);

                    // The unit is removed and the number truncated, e.g. 170.6 becomes 170.
                    // isInputComplete only checked that the text is non-blank.
                    bandRequest.height = Double.valueOf(UIAction.getTrimmedTextOrNull(heightView)
                            .replace(getString(R.string.unit_of_length), "")).intValue();

                    bandRequest.weight = Double.valueOf(UIAction.getTrimmedTextOrNull(weightView)
                            .replace(getString(R.string.unit_of_weight), "")).intValue();

                    mJson = GsonUtil.getGson().toJson(bandRequest);
                }

                // The school extension is passed only when a school was picked on the selection
                // screen.
                Intent i = ConnectVBandFragment.newIntent(getActivity(), mUserId, mSchoolId, null, mJson
                        , selectedSchool == null ? null : selectedSchool.extension);
                i.putExtra("cancle_ble_connect", cancelBleConnect);
                i.putExtra("extra_from_every_sport", fromEverySport);
                i.putExtra("from_vbadge",fromVBadge);
                startActivity(i);
                closeSelf();
            }
        } else if (id == R.id.item_school) {
            if (Utility.isNotEmpty(schools)) {
                // The selector opens only when schools exist. The list is cast to ArrayList to fit
                // the intent extra.
                SelectBandSchoolFragment.startForResult(this, 3, (ArrayList<GroupRelationInfo.School>) schools);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments must not be null. Missing flags default to true for cancelBleConnect and
        // false for the others, and onClick forwards them under the same keys.
        cancelBleConnect = arguments.getBoolean("cancle_ble_connect", true);
        fromEverySport = arguments.getBoolean("extra_from_every_sport", false);
        jsonString = arguments.getString("json_string");
        fromVBadge = arguments.getBoolean("from_vbadge",false);
    }
}
