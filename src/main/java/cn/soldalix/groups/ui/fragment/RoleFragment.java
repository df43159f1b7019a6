/*
 * Displays one contact's student record (name, nation, registration number, ID card, birthday,
 * sex, boarding status, sizes, hobbies, goal and school and class posts) and, when the role
 * argument matches the enabled flag, lets the user edit it. Arguments read in onCreate fix the
 * contact and the editable flag. After the view exists, applyEditableState wires the rows, paints
 * any cached copy and requests a fresh one, whose reply reaches handleResponse and is painted by
 * showStudentInfo. Sex, boarding and birthday changes are sent at once through submitInfo. Other
 * rows open editor screens whose results either update a row directly or trigger a reload in
 * onActivityResult. A local broadcast also triggers a reload through handleMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment acts as its own Handler callback, click listener, date-picker listener and
 * options-dialog listener, so every user and network event lands in a method of this class and
 * works on the same fields. Those fields are the codes, the birthday and the last server copy held
 * in studentInfo and studentExtra.
 */
@FragmentName(value = "StudentRecordFragment")
public class RoleFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener,
        PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {

    /**
     * Starts as the name passed in the arguments and is replaced by the server's name in
     * showStudentInfo. It is also replaced by text returned from editor screens in
     * onActivityResult.
     */
    private String contactName;

    /**
     * Only compared against the enabled flag in checkEditable to decide whether the form can be
     * edited.
     */
    private String role;

    /**
     * May be empty. It is part of the cache file name and of the load request. The archive section
     * is shown only when this is non-blank and the form is editable.
     */
    private String archiveId;

    /**
     * Last known ID card value. The save button compares it with the server copy to detect
     * changes.
     */
    private String idCard;

    /**
     * Raw birthday string as received from the server. The save check compares it with the freshly
     * formatted birthday.
     */
    private String birthdayText;

    /**
     * Set from a parsed server birthday or from a confirmed picker date. It stays null until one
     * of those happens.
     */
    private Date birthday;
    private String targetText;

    private TextView nameView;
    private TextView nationView;
    private TextView registrationView;
    private TextView idCardView;
    private TextView birthdayView;
    private TextView sexView;
    private TextView stayView;
    private TextView heightView;
    private TextView weightView;
    private TextView weightIndexView;
    private TextView shoeView;
    private TextView coatSizeView;
    private TextView trousersSizeView;
    private TextView interestSpecialtyView;
    private TextView targetView;
    private TextView schoolJobView;
    private TextView classJobView;
    private LinearLayout archiveLayout;

    /**
     * Inline picker used for the birthday row. onClick shows it only for that row and hides it for
     * every other click.
     */
    protected DatePickerBase datePicker;

    /**
     * Zero means no sex is known. Otherwise it holds the PageMode FIRST or SECOND value, which is
     * sent as its string form.
     */
    private int sexCode;

    /**
     * Zero means unknown, 1 is shown as yes and 2 as no. The same codes are sent to the server.
     */
    private int stayCode;

    /**
     * Server copy from the last successful load. While it is null, the save, name, registration
     * and nation rows do nothing.
     */
    private ModifyMobileRequest.BodyInfo studentInfo;

    /**
     * Parsed from the user's JSON extras, with entries whose status is "d" removed from the hobby
     * list. It feeds the category, hobby, goal and post editors.
     */
    private ArchivesInfo studentExtra;

    /**
     * Created lazily on first use. onItemSelected tells the two menus apart by object identity.
     */
    private OptionsDialog sexMenu;

    private OptionsDialog stayMenu;

    /**
     * Non-null exactly while registered. This lets register and unregister be called repeatedly
     * without double registration or unregistering twice.
     */
    private UIAction.CommonReceiver receiver;

    /**
     * Computed once in onCreate and again after a successful 2056 response. It chooses between
     * wiring click listeners and hiding the row arrows.
     */
    private boolean editable;

    /**
     * Required. Without it the fragment closes in onCreate. It is parsed as a long in submitInfo,
     * so it must also be numeric.
     */
    private String contactId;


    /**
     * Reads the identifying arguments. getArguments must not be null here, because its result is
     * dereferenced directly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        contactId = arg.getString("contact_id");
        contactName = arg.getString("contact_name");
        role = arg.getString("role");
        archiveId = arg.getString("ArchiveId");
        if (StringUtils.isEmpty(contactId)) {
            // Nothing can be loaded or saved without a contact id, so the fragment closes instead
            // of computing the editable flag.
            closeSelf();
        } else {
            checkEditable();
        }
    }


    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container does not get the layout twice; the caller adds
        // the returned view.
        return inflater.inflate(R.layout.student_record, container, false);
    }


    /**
     * Binds every row view and the date picker, then starts listening for modify broadcasts.
     * applyEditableState depends on these fields, so it must run after this method.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.student_record);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));

        nameView = (TextView) view.findViewById(R.id.student_name);
        nationView = (TextView) view.findViewById(R.id.student_nation);
        registrationView = (TextView) view.findViewById(R.id.registration);
        idCardView = (TextView) view.findViewById(R.id.student_id_card);
        idCardView.setHint(getString(R.string.hint_optional));
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        sexView = (TextView) view.findViewById(R.id.sex);
        stayView = (TextView) view.findViewById(R.id.is_stay);

        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Future dates are disabled because the picker only edits a birthday.
        datePicker.setSelectFutureEnabled(false);

        heightView = (TextView) view.findViewById(R.id.height);
        weightView = (TextView) view.findViewById(R.id.weight);
        weightIndexView = (TextView) view.findViewById(R.id.weight_index);

        shoeView = (TextView) view.findViewById(R.id.shoe);
        coatSizeView = (TextView) view.findViewById(R.id.coat_size);
        trousersSizeView = (TextView) view.findViewById(R.id.trousers_size);
        interestSpecialtyView = (TextView) view.findViewById(R.id.interest_specialty);
        targetView = (TextView) view.findViewById(R.id.target);
        schoolJobView = (TextView) view.findViewById(R.id.school_job);
        classJobView = (TextView) view.findViewById(R.id.class_job);

        archiveLayout = (LinearLayout) view.findViewById(R.id.archive_layout);
        // Paired with unregisterModifyReceiver in onDestroyView, so the receiver lives exactly as
        // long as the view.
        registerModifyReceiver();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterModifyReceiver();
    }


    /**
     * The receiver is given this fragment's Handler and the value 1, which is the message code
     * handleMessage treats as a reload request. It is registered with the local broadcast manager
     * for the same action string it was constructed with.
     */
    private void registerModifyReceiver() {
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1,
                    "cn.soldalix.yjl.ly.action.MODIFY_INFO");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.MODIFY_INFO");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    private void unregisterModifyReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void checkEditable() {
        // A null or different role gives false, so the form is read-only unless the role string
        // exactly equals the enabled flag's string value.
        editable = String.valueOf(Constants.EnableFlag.ENABLED).equals(role);
    }

    /**
     * Applies the editable flag to the view, paints a cached record if one exists and then always
     * requests fresh data. It does nothing when the view is gone.
     */
    private void applyEditableState() {
        View view = getView();
        if (view == null) {
            return;
        }
        // In read-only mode the arrows are hidden and the rows get no click listener here, so
        // tapping them reaches onClick only for height and weight.
        if (!editable) {
            view.findViewById(R.id.name_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.card_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.target_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.student_name_layout).setOnClickListener(this);
            view.findViewById(R.id.student_nation_layout).setOnClickListener(this);
            view.findViewById(R.id.registration_layout).setOnClickListener(this);
            view.findViewById(R.id.student_id_card_layout).setOnClickListener(this);
            view.findViewById(R.id.birthday_layout).setOnClickListener(this);
            view.findViewById(R.id.sex_layout).setOnClickListener(this);
            view.findViewById(R.id.is_stay_layout).setOnClickListener(this);
            view.findViewById(R.id.weight_index_layout).setOnClickListener(this);
            view.findViewById(R.id.shoe_layout).setOnClickListener(this);
            view.findViewById(R.id.coat_size_layout).setOnClickListener(this);
            view.findViewById(R.id.trousers_size_layout).setOnClickListener(this);
            view.findViewById(R.id.interest_specialty_layout).setOnClickListener(this);
            view.findViewById(R.id.target_layout).setOnClickListener(this);
            view.findViewById(R.id.school_job_layout).setOnClickListener(this);
            view.findViewById(R.id.class_job_layout).setOnClickListener(this);
            view.findViewById(R.id.name_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.target_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.VISIBLE);
            // The archive section is made visible only in the editable branch with a non-blank
            // archive id. It is never hidden here, so otherwise its visibility is whatever the
            // layout sets.
            if(StringUtils.isNotBlank(archiveId)){
                archiveLayout.setVisibility(View.VISIBLE);
            }
        }
        // Height and weight rows are wired in both modes. In onClick, their only effect is hiding
        // the date picker.
        view.findViewById(R.id.height_layout).setOnClickListener(this);
        view.findViewById(R.id.weight_layout).setOnClickListener(this);
        String currentUserId = getUserId2();
        // The cache is keyed by the current user, the contact and the archive, so different
        // archives of one contact do not share cached data.
        String infoFileName = UserManager.getUserInfoFileName(currentUserId, contactId, archiveId);
        UserInfoResp cachedInfo = Utility.loadCacheJson(getActivity(), currentUserId, infoFileName, UserInfoResp.class);
        // Only a cached reply with code 1 is painted. The network request that follows replaces it
        // when it arrives.
        if (cachedInfo != null && cachedInfo.getCode() == 1) {
            showStudentInfo(cachedInfo);
        }
        loadStudentInfo();
    }

    /**
     * The view and its bound fields exist by now, so the editable state and the first load can be
     * applied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyEditableState();
    }

    /**
     * initHandler runs before each request. The weak-reference listener routes the reply to
     * handleResponse without keeping this fragment alive.
     */
    private void loadStudentInfo() {
        initHandler();
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        manager.loadUserInfo(getUserId2(), contactId, archiveId, new WeakRefResponseListener(this));
    }

    /**
     * Copies a successful reply into the fields and rows. The contact name updates both the
     * subtitle and the name row.
     */
    private void showStudentInfo(UserInfoResp response) {
        studentInfo = response.getUser();
        // With no user in the reply, nothing changes and the previous studentInfo and rows stay as
        // they were.
        if (studentInfo != null) {
            String contactName = studentInfo.getName();
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
            this.contactName = studentInfo.getName();
            nameView.setText(StringUtils.nullToEmpty(this.contactName));
            idCard = studentInfo.getIdcard();
            idCardView.setText(StringUtils.nullToEmpty(studentInfo.getIdcard()));
            nationView.setText(StringUtils.nullToEmpty(studentInfo.getNational()));
            registrationView.setText(StringUtils.nullToEmpty(studentInfo.getStudentCode()));
            // Non-numeric sex text would make parseInt throw. A missing value becomes 0, which the
            // save check treats as unset.
            sexCode = studentInfo.getSex() == null ? 0 : Integer.parseInt(studentInfo.getSex());
            stayCode = studentInfo.getIsStay() == null ? 0 : studentInfo.getIsStay();
            // Codes other than the two known ones leave the sex row text unchanged rather than
            // clearing it.
            if (Constants.PageMode.FIRST.intValue() == sexCode) {
                sexView.setText(getString(R.string.sex_man));
            } else if (Constants.PageMode.SECOND.intValue() == sexCode) {
                sexView.setText(getString(R.string.sex_woman));
            }
            // Any stay code except 1 or 2, including 0, leaves the row text as it was.
            if (1 == stayCode) {
                stayView.setText(getString(R.string.yes));
            } else if (2 == stayCode) {
                stayView.setText(getString(R.string.no));
            }
            birthdayText = studentInfo.getBirthDay();
            // With a missing or unparseable birthday, the picker defaults to today. The birthday
            // field and row keep their earlier values in that case.
            if (StringUtils.isEmpty(birthdayText)) {
                datePicker.setDate(new Date());
            } else {
                Date birthdayDate = DateTimeUtil.parseGmtTime(getActivity(), birthdayText);
                if (birthdayDate == null) {
                    datePicker.setDate(new Date());
                } else {
                    birthday = birthdayDate;
                    datePicker.setDate(birthday);
                    birthdayView.setText(DateTimeUtil.formatDayDate(getActivity(), birthday));
                }
            }
            // Recomputes the weight index from whatever text the height and weight rows currently
            // hold.
            updateBmi();

            String userJson = studentInfo.getUserJson();
            // An empty extras string leaves every extras row untouched. An unparseable one clears
            // them but keeps the previous studentExtra.
            if (!StringUtils.isEmpty(userJson)) {
                ArchivesInfo bodyInfo = ArchivesInfo.parse(userJson);
                if (bodyInfo == null) {
                    shoeView.setText("");
                    coatSizeView.setText("");
                    trousersSizeView.setText("");
                    interestSpecialtyView.setText("");
                    targetView.setText("");
                    schoolJobView.setText("");
                    classJobView.setText("");
                } else {
                    studentExtra = bodyInfo;
                    CategoryResp.Category shoeIdSize = studentExtra.getShoeSize();
                    if (shoeIdSize != null) {
                        shoeView.setText(StringUtils.nullToEmpty(shoeIdSize.getName()));
                    } else {
                        shoeView.setText("");
                    }

                    targetView.setText(StringUtils.nullToEmpty(studentExtra.getPersonalGoal()));
                    CategoryResp.Category upSize = bodyInfo.getUniformUpSize();
                    if (null != upSize) {
                        coatSizeView.setText(StringUtils.nullToEmpty(upSize.getName()));
                    } else {
                        coatSizeView.setText("");
                    }

                    CategoryResp.Category downSize = bodyInfo.getUniformDownSize();
                    if (null != downSize) {
                        trousersSizeView.setText(StringUtils.nullToEmpty(downSize.getName()));
                    } else {
                        trousersSizeView.setText("");
                    }

                    List<CategoryResp.Category> hobbies = studentExtra.getHobbies();
                    if (hobbies == null || hobbies.isEmpty()) {
                        interestSpecialtyView.setText("");
                    } else {
                        // Entries with status "d" are dropped, and the filtered list is written
                        // back into studentExtra. The hobby editor then receives only the
                        // remaining entries through toJson.
                        List<CategoryResp.Category> originalHobbies = new ArrayList<CategoryResp.Category>();
                        for (CategoryResp.Category category : hobbies) {
                            if ("d".equals(category.getStatus())) {
                                continue;
                            }
                            originalHobbies.add(category);
                        }
                        studentExtra.setHobbies(originalHobbies);
                        if (originalHobbies.isEmpty()) {
                            interestSpecialtyView.setText("");
                        } else {
                            int hobbyCount = originalHobbies.size();
                            // A single hobby shows its name. Several show a count through the
                            // format string; for example, three remaining hobbies format with 3.
                            if (hobbyCount == 1) {
                                interestSpecialtyView.setText(StringUtils.nullToEmpty(originalHobbies.get(0).getName()));
                            } else {
                                interestSpecialtyView.setText(getString(R.string.grow_record_item_fmt, hobbyCount));
                            }
                        }
                    }

                    List<CategoryResp.Category> classPost = studentExtra.getClassPost();
                    classJobView.setText(joinCategoryNames(classPost));

                    List<CategoryResp.Category> schoolPost = studentExtra.getSchoolPost();
                    schoolJobView.setText(joinCategoryNames(schoolPost));

                }
            }
        }
    }

    /**
     * Joins category names with commas, skipping status "d" entries. For example, names A, B
     * (deleted) and C give "A,C". A null or empty list gives an empty string.
     */
    private String joinCategoryNames(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (CategoryResp.Category category : categories) {
            if ("d".equals(category.getStatus())) {
                continue;
            }
            b.append(category.getName()).append(",");
        }
        // Removes the trailing comma. The length check means a lone "," from one nameless entry
        // survives, while "A," becomes "A".
        if (b.length() > 1) {
            b.deleteCharAt(b.length() - 1);
        }
        return b.toString();
    }

    /**
     * Reads height in centimetres and weight from the rows and shows a one-decimal BMI with a band
     * label. For example, 170 and 65 give 65 / 1.7² ≈ 22.49, which shows as "22.5" in the normal
     * band.
     */
    private void updateBmi() {
        String heightStr = heightView.getText().toString();
        String weightStr = weightView.getText().toString();
        // Either field empty clears the index. Non-numeric text would make the parse calls throw.
        if (StringUtils.isEmpty(heightStr) || StringUtils.isEmpty(weightStr)) {
            weightIndexView.setText("");
        } else {
            float weight = Float.parseFloat(weightStr);
            double height = Double.parseDouble(heightStr);
            double bmi = weight / (Math.pow(height / 100.0, 2.0));
            DecimalFormat df = new DecimalFormat("#.#");

            String result;
            // Every band uses the warning colour except 18.5 up to but not including 25, which
            // switches to the normal secondary colour. Bands change at 18.5, 25, 30, 35 and 40,
            // and anything from 40 up uses the last label.
            weightIndexView.setTextColor(getResources().getColor(R.color.text_warn));
            if (bmi < 18.5) {
                result = getString(R.string.student_weight_1);
            } else if (bmi >= 18.5 && bmi < 25){
                weightIndexView.setTextColor(getResources().getColor(R.color.second_text_color));
                result = getString(R.string.student_weight_2);
            } else if (bmi >= 25 && bmi < 30){
                result = getString(R.string.student_weight_3);
            } else if (bmi >= 30 && bmi < 35){
                result = getString(R.string.student_weight_4);
            } else if (bmi >= 35 && bmi < 40){
                result = getString(R.string.student_weight_5);
            } else {
                result = getString(R.string.student_weight_6);
            }
            weightIndexView.setText(getString(R.string.student_weight_fmt, df.format(bmi), result));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than the birthday row hides the picker, so at most the birthday editor
        // is open. The birthday row shows it after dismissing the keyboard.
        if (id != R.id.birthday_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
        } else {
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }
        }
        // Back finishes with an empty result intent.
        if (id == R.id.title_left_img_btn) {
            Intent data = new Intent();
            setResultAndFinish(data);
        } else if (id == R.id.title_right_img_btn) {
            if (studentInfo != null) {
                String birthdayStr = null;
                if (birthday != null) {
                    birthdayStr = DateTimeUtil.formatGmtDate(getActivity(), birthday);
                }
                // The sex code is compared as a string, and a null server stay counts as 0,
                // matching how showStudentInfo derived the codes. For example, sexCode 0 with a
                // null server sex gives "0" against null, which is not equal.
                if (StringUtils.nullSafeEquals(idCard, studentInfo.getIdcard()) &&
                        StringUtils.nullSafeEquals(String.valueOf(sexCode), studentInfo.getSex()) &&
                        stayCode == (studentInfo.getIsStay() == null ? 0 : studentInfo.getIsStay()) &&
                        StringUtils.nullSafeEquals(birthdayStr, birthdayText)) {
                    closeSelf();
                    return;
                }
                // The checks run in a fixed order (birthday, then sex, then stay), and only the
                // first missing one is reported.
                if (StringUtils.isEmpty(birthdayStr)) {
                    showLongToastRes(R.string.please_input_birth);
                    return;
                }
                if (0 == sexCode) {
                    showLongToastRes(R.string.please_input_sex);
                    return;
                }
                if (0 == stayCode) {
                    showLongToastRes(R.string.please_input_stay);
                    return;
                }
                submitInfo(sexCode, stayCode, birthday);
            }
        } else if (id == R.id.student_name_layout) {
            // The name editor starts without a request code, so no onActivityResult case handles
            // its result.
            if (studentInfo != null) {
                Intent intent = NormalActivity.createEditNameIntent(getActivity(), contactId);
                intent.putExtra("IS_EDIT", true);
                EditSingleText.putTextExtras(intent, getString(R.string.user_base_info_modify_name_title), contactName,
                        getString(R.string.user_base_info_name_hint), R.string.user_base_info_name_hint,
                        getString(R.string.user_base_info_name_hint), 1,
                        true, EditUserNameFragment.maxLength);
                startActivity(intent);
            }
        } else if (id == R.id.registration_layout) {
            if (studentInfo != null) {
                Intent intent = NormalActivity.createEditRegistrationIntent(getActivity(), contactId);
                EditSingleText.putTextExtras(intent, getString(R.string.student_registration_num), studentInfo == null ? "" : studentInfo.getStudentCode(),
                        getString(R.string.please_input_student_registration_num), R.string.please_input_student_registration_num,
                        getString(R.string.please_input_student_registration_num), 1,
                        false, 32);
                // Request code 6 is handled in onActivityResult by copying the returned text into
                // the registration row.
                startActivityForResult(intent, 6);
            }
        } else if (id == R.id.student_nation_layout) {
            if (studentInfo != null) {
                Intent intent = NormalActivity.createContactSelectIntent(getActivity(),
                        null, StringUtils.nullToEmpty(studentInfo.getNational()), "89",
                        contactId, contactName, 1);
                // Request code 13 is among the codes that trigger a full reload when the nation
                // screen returns OK.
                startActivityForResult(intent, 13);
            }
        } else if (id == R.id.sex_layout) {
            showSexPicker();
        } else if (id == R.id.is_stay_layout) {
            showStayPicker();
        } else if (id == R.id.student_id_card_layout) {
            // The ID card editor also starts without a request code, even though onActivityResult
            // has a case for code 1.
            Intent intent = NormalActivity.createEditIdCardIntent(getActivity(), contactId);
            EditSingleText.putTextExtras(intent, getString(R.string.student_id_card), idCard,
                    getString(R.string.please_input_student_id_card), R.string.please_input_student_id_card,
                    getString(R.string.please_input_student_id_card), 1,
                    false, 18);
            startActivity(intent);
        } else if (id == R.id.weight_layout || id == R.id.height_layout) {
        } else if (id == R.id.shoe_layout) { //选择鞋码
            // Passes the current selection's category id, name and item id. Empty strings are
            // passed when there are no extras or no shoe size. Code 4 reloads the record on OK.
            CategoryResp.Category category = studentExtra == null ? null : studentExtra.getShoeSize();
            String categoryId = "";
            String categoryIdName = "";
            String userChooseId = "";

            if (null != category) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                categoryIdName = category.getName();
                userChooseId = category.getId() == null ? "" : String.valueOf(category.getId());
            }

            Intent intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryIdName, false,
                    R.string.student_info_shoe, "90",
                    contactId, contactName, 3, userChooseId, archiveId);
            startActivityForResult(intent, 4);
        } else if (id == R.id.coat_size_layout) {
            // Same as the shoe row, but for the upper uniform size with request code 8, which
            // reloads on OK.
            CategoryResp.Category category = studentExtra == null ? null : studentExtra.getUniformUpSize();
            String categoryId = "";
            String categoryIdName = "";
            String userChooseId = "";

            if (null != category) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                categoryIdName = category.getName();
                userChooseId = category.getId() == null ? "" : String.valueOf(category.getId());
            }

            Intent intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryIdName, false,
                    R.string.student_coat_size, "91",
                    contactId, contactName, 1, userChooseId, archiveId);
            startActivityForResult(intent, 8);
        } else if (id == R.id.trousers_size_layout) {
            // Same as the coat row, but for the lower uniform size with request code 9, which also
            // reloads on OK.
            CategoryResp.Category category = studentExtra == null ? null : studentExtra.getUniformDownSize();
            String categoryId = "";
            String categoryIdName = "";
            String userChooseId = "";

            if (null != category) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                categoryIdName = category.getName();
                userChooseId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            Intent intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryIdName, false,
                            R.string.student_trousers_size, "91",
                    contactId, contactName, 2, userChooseId, archiveId);
            startActivityForResult(intent, 9);
        } else if (id == R.id.interest_specialty_layout) {
            // The hobby editor receives the whole extras JSON, including the hobby list filtered
            // in showStudentInfo, or an empty string when no extras have loaded.
            String studentHobby = studentExtra == null ? "" : studentExtra.toJson();

            Intent intent = NormalActivity.createHobbyIntent(getActivity(), contactId, contactName, studentHobby, archiveId);
            startActivityForResult(intent, 10);
        } else if (id == R.id.target_layout) {
            // The current goal prefills the editor. Request code 7 puts the returned text back
            // into the target row.
            String currentSelectedTarget = studentExtra == null ? "" : studentExtra.getPersonalGoal();
            Intent intent = NormalActivity.createEditTargetIntent(getActivity(), contactId, archiveId);
            EditSingleText.putTextExtras(intent, getString(R.string.student_target), currentSelectedTarget,
                    getString(R.string.please_input_student_target), R.string.please_input_student_target,
                    getString(R.string.please_input_student_target), 8,
                    true, 1000);
            startActivityForResult(intent, 7);

        } else if (id == R.id.class_job_layout) {
            // The id list stays null when no extras have loaded. Only posts having both a category
            // id and an item id contribute, and the full post list travels as JSON inside a fresh
            // ArchivesInfo.
            ArrayList<String> selectedCategoryIds = null;
            ArchivesInfo archivesInfo = null;

            if (null != studentExtra) {
                selectedCategoryIds = new ArrayList<>();

                List<CategoryResp.Category> classClassPost = studentExtra.getClassPost();
                if (Utility.isNotEmpty(classClassPost)) {
                    for (CategoryResp.Category category : classClassPost) {
                        if (category.getCategoryId() != null && category.getId() != null) {
                            selectedCategoryIds.add(String.valueOf(category.getCategoryId()));
                        }
                    }
                    archivesInfo = new ArchivesInfo();
                    archivesInfo.setClassPost(classClassPost);
                }
            }

            Intent intent = NormalActivity.createPostIntent(getActivity(), selectedCategoryIds, editable,
                    R.string.student_class_job, "92",
                    contactId, contactName, true, archivesInfo == null ? "" : archivesInfo.toJson(), archiveId);
            startActivityForResult(intent, 11);
        } else if (id == R.id.school_job_layout) {
            // Mirrors the class-post branch for school posts, with a different category code and
            // request code 12.
            ArrayList<String> selectedCategoryIds = null;

            ArchivesInfo archivesInfo = null;
            if (null!= studentExtra) {
                selectedCategoryIds = new ArrayList<>();

                List<CategoryResp.Category> schoolPost = studentExtra.getSchoolPost();
                if (schoolPost != null && !schoolPost.isEmpty()) {
                    for (CategoryResp.Category category : schoolPost) {
                        if (category.getCategoryId() != null && category.getId() != null) {
                            selectedCategoryIds.add(String.valueOf(category.getCategoryId()));
                        }
                    }
                    archivesInfo = new ArchivesInfo();
                    archivesInfo.setSchoolPost(schoolPost);
                }
            }

            Intent intent = NormalActivity.createPostIntent(getActivity(), selectedCategoryIds, editable,
                    R.string.student_school_job, "93",
                    contactId, contactName, true, archivesInfo == null ? "" : archivesInfo.toJson(), archiveId);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Sends one update request for the contact. A zero code or null birthday leaves that field out
     * of the body, so a call that sets only one field sends only that field.
     */
    private void submitInfo(int sex, int isStay, Date birthday) {
        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        // contactId is non-empty thanks to onCreate, but it must also be numeric or parseLong
        // throws.
        bodyInfo.setId(Long.parseLong(contactId));
        if (0 != sex) {
            bodyInfo.setSex(String.valueOf(sex));
        }
        if (0 != isStay) {
            bodyInfo.setIsStay(isStay);
        }
        if (null != birthday) {
            bodyInfo.setBirthDay(DateTimeUtil.formatGmtDate(getActivity(), birthday));
        }
        bodyInfo.setStatus("1");
        request.setUser(bodyInfo);
        // The non-cancelable progress dialog is dismissed in the handleResponse branches for
        // request ids 10, 2055 and 2056.
        showProgress(R.string.submitting_data, false);
        initHandler();
        UserManager manager = new UserManager(getActivity());
        manager.updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, so the method then ignores them and
        // does not touch views or start requests.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        idCard = data.getStringExtra("text");
                        idCardView.setText(idCard);
                    }
                    return;
                // These codes reload the whole record instead of trusting the returned data. The
                // break, rather than a return, also lets the name block below run.
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 13:
                    initHandler();
                    UserManager manager = new UserManager(getActivity());
                    manager.loadUserInfo(getUserId2(), contactId, archiveId, new WeakRefResponseListener(this));
                    break;
                // Code 5 starts no reload but still falls through to the name block below.
                case 5:
                    break;
                case 6:
                    if (data != null) {
                        idCard = data.getStringExtra("text");
                        registrationView.setText(idCard);
                    }
                    return;
                // Both codes copy any non-empty returned text into targetText and the target row.
                case 7:
                case 10:
                    if (data != null) {
                        targetText = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(targetText)) {
                            targetView.setText(targetText);
                        }
                    }
                    return;
                // Unknown codes, and any result that is not OK, are passed to the base class.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
            // Reload and name results both end up applying the returned name text
            if (data != null) {
                contactName = data.getStringExtra("text");
                if (!StringUtils.isEmpty(contactName)) {
                    nameView.setText(contactName);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes replies by request id. Ids not listed here go to the base class. Like the other
     * callbacks, it does nothing once the fragment is detached.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only reports errors, with no change to the form on success.
            case 10: {
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // The only branch that repaints the form. A null reply or a code other than 1 shows
            // the error and leaves the current values.
            case 12: {
                UserInfoResp data = (UserInfoResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showStudentInfo(data);
                }
                break;
            }
            // Dismisses progress and reports failure only.
            case 2055: {
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Code 1 recomputes the editable flag and reapplies it, which also repaints from cache
            // and reloads. Code 14 shows the server message, or a fallback string when the message
            // is empty. Any other code is ignored silently.
            case 2056: {
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                if (data == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    int code = data.getCode();
                    if (1 == code) {
                        // 加载数据
                        checkEditable();
                        applyEditableState();
                    } else {
                        String desc = data.getMessage();
                        if (14 == code) {
                            if (StringUtils.isEmpty(desc)) {
                                desc = getString(R.string.person_info_un_existed);
                            }
                            showShortToast(desc);
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    /**
     * Item ids 0 and 1 are list positions, not sex codes; onItemSelected maps them to PageMode
     * FIRST and SECOND.
     */
    private void showSexPicker() {
        if (sexMenu == null) {
            sexMenu = new OptionsDialog(getActivity());
            sexMenu.setItemListener(this);
            sexMenu.addResItem(0, R.string.sex_man);
            sexMenu.addResItem(1, R.string.sex_woman);
        }
        sexMenu.show();
    }

    /**
     * Item id 0 becomes stay code 1 (yes) and item id 1 becomes stay code 2 (no) in
     * onItemSelected.
     */
    private void showStayPicker() {
        if (stayMenu == null) {
            stayMenu = new OptionsDialog(getActivity());
            stayMenu.setItemListener(this);
            stayMenu.addResItem(0, R.string.yes);
            stayMenu.addResItem(1, R.string.no);
        }
        stayMenu.show();
    }

    /**
     * Message 1 comes from the modify broadcast receiver and reloads the record. Returning false
     * lets the handler continue its own processing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                loadStudentInfo();
                break;
        }
        return false;
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == sexMenu) {
            int id = item.getId();
            if (id == 0) {
                sexCode = Constants.PageMode.FIRST;
            } else if (id == 1) {
                sexCode = Constants.PageMode.SECOND;
            }
            // An item id other than 0 or 1 leaves sexCode as it was, but the current code is still
            // submitted.
            submitInfo(sexCode, 0, null);
        } else if (dialog == stayMenu) {
            int id = item.getId();
            if (id == 0) {
                stayCode = 1;
            } else if (id == 1) {
                stayCode = 2;
            }
            submitInfo(0, stayCode, null);
        }

    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            datePicker.hide();
            Date d = datePicker.getDate();
            if (d != null) {
                birthday = d;
                submitInfo(0, 0, birthday);
            }
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }
}
