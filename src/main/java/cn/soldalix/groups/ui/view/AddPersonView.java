/*
 * A form view for adding one group member that changes its fields by the chosen user type: "1"
 * (admin), "2" (teacher), "3" (parent) or "4" (student), as the code's own comments label them.
 * The host must call setDatePick before setup, because setup runs initUserType, which configures
 * the date picker. refreshIdentity shows and hides sections and holds the type in userType. Clicks
 * either open host activities, whose results come back through onActivityResult, or are handed to
 * an ActionListener. fillContact pre-fills the form from a local contact, and collectPersonData
 * checks the inputs and builds a UserData.UserInfo, returning null when a check fails.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles its own row clicks and the answers from the sex options dialog it owns.
 */
public class AddPersonView extends LinearLayout implements View.OnClickListener, OptionsDialog.OnItemSelectListener {

    private Context context;
    protected View nickNameView;
    protected TextView nickNameKeyView;
    protected EditText nickNameEdit;
    protected View identityView;
    protected TextView identityText;
    protected View mobileView;
    protected EditText mobileEdit;
    protected TextView courseText;
    protected View teacherView;
    protected View parentView;
    protected View studentView;
    protected LinearLayout childContainer;
    /**
     * Row index of the last child birthday or sex row that was clicked, read from that row's view
     * tag.
     */
    protected Integer clickedIndex;

    /**
     * Current user type code; null or empty means none is chosen, and collectPersonData then stops
     * at once.
     */
    protected String userType;
    protected EditText studentNameEdit;
    protected TextView birthdayText;
    private OptionsDialog sexDialog;
    protected TextView sexText;
    /**
     * Birthday of the single student form (type "4"), kept apart from the per-child birthdays of
     * the parent form.
     */
    protected Date studentBirthday;
    /**
     * Parent-form child birthdays, keyed by the row index stored in each row's tag. setBirthday
     * writes them and collectPersonData reads them.
     */
    protected SparseArrayCompat<Date> birthdays = new SparseArrayCompat<>();

    /**
     * Student sex as a Constants.PageMode value; it stays null until the dialog or fillContact
     * sets it.
     */
    private Integer sexType;
    /**
     * Teacher courses chosen in the SelectCourse screen; they are sent as "m_teach_course"
     * metadata and reopen as preselected ids.
     */
    protected ArrayList<CategoryResp.Category> courses;

    private String groupId;
    /**
     * Identity code passed to setup; it limits which user types refreshIdentity allows and sets
     * the default in getUserType.
     */
    private String identityType;
    private BaseResponseFragment host;
    /**
     * Contact used to pre-fill the form; its label becomes the userId and also makes the mobile
     * number optional.
     */
    private LocalContactsManager.ContactEntity contact;
    protected DatePickerBase datePicker;
    private ActionListener listener;
    private LinearLayout parentIdentityLayout;
    private TextView parentIdentityView;
    private String extraInfo;
    private LinearLayout rootLayout;
    /**
     * When true the mobile field is optional, the identity row stays visible and no default user
     * type is picked.
     */
    private boolean optional;

    public AddPersonView(Context context) {
        super(context);
        this.context = context;
    }

    public AddPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Binds the child views by id, so the inflated layout must contain every id looked up here.
     * The student section starts hidden.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        nickNameKeyView = (TextView) findViewById(R.id.nick_name_key);
        nickNameView = findViewById(R.id.nick_name_view);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        mobileView = findViewById(R.id.mobile_view);
        mobileEdit = (EditText) findViewById(R.id.mobile_num);
        identityView = findViewById(R.id.identity_view);
        identityView.setOnClickListener(this);
        identityText = (TextView) findViewById(R.id.identity);
        teacherView = findViewById(R.id.teacher_view);
        parentView = findViewById(R.id.parent_view);
        childContainer = (LinearLayout) findViewById(R.id.child_view);
        View childView = findViewById(R.id.tip);
        childView.setOnClickListener(this);
        studentView = findViewById(R.id.student_view);
        View courseView = findViewById(R.id.teacher_course_view);
        courseView.setOnClickListener(this);
        courseText = (TextView) findViewById(R.id.course);
        studentView.setVisibility(View.GONE);
        studentNameEdit = (EditText) findViewById(R.id.student_name);
        View birthdayView = findViewById(R.id.student_birthday);
        birthdayView.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.birthday);
        View sexView = findViewById(R.id.student_sex);
        sexView.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.sex);
        parentIdentityLayout = (LinearLayout) findViewById(R.id.parent_identity_layout);
        parentIdentityLayout.setOnClickListener(this);
        parentIdentityView = (TextView) findViewById(R.id.parent_identity);
    }

    /**
     * Creates the dialog once and then reuses it. Item ids 0 and 1 map to the two sex values in
     * onItemSelected.
     */
    private void showSexPicker() {
        if (sexDialog == null) {
            sexDialog = new OptionsDialog(getContext());
            sexDialog.setItemListener(this);
            sexDialog.addResItem(0, R.string.sex_man);
            sexDialog.addResItem(1, R.string.sex_woman);
        }
        sexDialog.show();
    }

    /**
     * Stores the requested type, then may clear it if identityType does not allow it. For example,
     * identityType "2" with type "1" sets userType to null, so the admin/empty branch runs.
     */
    private void refreshIdentity(String type) {
        userType = type;
        // 修改分隔线
        UIAction.setBackgroundKeepPadding(mobileView, R.drawable.bg_pref_item_divider);
        // With identityType "2" or "23", only the teacher, parent and student types are allowed.
        if (("2".equals(identityType) || "23".equals(identityType))
                && !"2".equals(userType) && !"4".equals(userType) && !"3".equals(userType)) {
            type = userType = null;
        }
        // With identityType "1", only the admin type is allowed.
        if ("1".equals(identityType) && !"1".equals(userType)) {
            type = userType = null;
        }
        // An empty type shares the admin layout, so a cleared or not-yet-chosen type shows the
        // nickname field and hides the teacher and parent sections.
        if ("1".equals(type)
                || StringUtils.isEmpty(type)) {
            //管理员
            if (!optional) {
                identityView.setVisibility(View.GONE);
            } else {
                identityView.setVisibility(View.VISIBLE);
            }
            nickNameView.setVisibility(View.VISIBLE);
            nickNameKeyView.setText(R.string.join_group_info_nick_name);
            if (!optional) {
                mobileEdit.setHint(R.string.hint_should);
            } else {
                mobileEdit.setHint(R.string.hint_optional);
            }
            // 修改分隔线
            UIAction.setBackgroundKeepPadding(mobileView, R.drawable.bg_pref_item_divider);
            teacherView.setVisibility(View.GONE);
            setParentViewVisibility(View.GONE);
        } else if ("3".equals(type)) {
            //家长
            nickNameView.setVisibility(View.GONE);
            teacherView.setVisibility(View.GONE);
            setParentViewVisibility(View.VISIBLE);
            studentView.setVisibility(View.GONE);
            identityText.setText(context.getString(R.string.identity_parent));
            if (!optional) {
                mobileEdit.setHint(R.string.hint_should);
            } else {
                mobileEdit.setHint(R.string.hint_optional);
            }
            // Adds the first child row only if the container is empty, so switching back to parent
            // keeps the rows already there.
            if (childContainer.getChildCount() <= 0) {
                View child = LayoutInflater.from(context).inflate(R.layout.add_student, childContainer, false);
                child.findViewById(R.id.section_title).setVisibility(View.GONE);
                View vleView = child.findViewById(R.id.birthday);
                // 修改分隔线
                UIAction.setBackgroundKeepPadding(child.findViewById(R.id.student_birthday), R.drawable.bg_pref_item_divider_none);
                vleView.setOnClickListener(this);
                // Row index 0 is stored on the birthday and sex views; onClick reads it to know
                // which child row was tapped.
                vleView.setTag(0);
                View sexView = child.findViewById(R.id.sex);
                sexView.setOnClickListener(this);
                sexView.setTag(0);
                EditText et = (EditText) child.findViewById(R.id.student_name);
                // Copies a typed nickname into the empty first child name, so the text is kept
                // when switching to parent.
                if (et != null && StringUtils.isEmpty(et.getText().toString()) && !StringUtils.isEmpty(nickNameEdit.getText().toString())) {
                    et.setText(nickNameEdit.getText().toString());
                }
                childContainer.addView(child);
            }
        } else if ("2".equals(type)) {
            //老师
            nickNameView.setVisibility(View.VISIBLE);
            teacherView.setVisibility(View.VISIBLE);
            setParentViewVisibility(View.GONE);
            studentView.setVisibility(View.GONE);
            identityText.setText(context.getString(R.string.identity_teacher));
            if (!optional) {
                mobileEdit.setHint(R.string.hint_should);
            } else {
                mobileEdit.setHint(R.string.hint_optional);
            }
        } else if ("4".equals(type)) {
            //学生
            nickNameView.setVisibility(View.GONE);
            teacherView.setVisibility(View.GONE);
            setParentViewVisibility(View.GONE);
            studentView.setVisibility(View.VISIBLE);
            identityText.setText(context.getString(R.string.identity_student));
            // For a student, the mobile hint changes only when a labelled contact is present;
            // otherwise the hint stays as it was.
            if (contact != null && !StringUtils.isEmpty(contact.getLabel())) {
                mobileEdit.setHint(R.string.hint_optional);
            }
        }
    }

    /**
     * Returns null on any validation failure. Toasts go through host, which is cast to
     * BaseResponseFragment, so host must be one when showToast is true.
     */
    public UserData.UserInfo collectPersonData(boolean showToast) {
        // The type-specific steps run in order: the name check for admin or teacher, the mobile
        // checks, then building the student or parent record. The common fields are applied last.
        if (StringUtils.isEmpty(userType)) {
            if (showToast) {
                host.showLongToastRes(R.string.please_select_identity_title);
            }
            return null;
        }
        UserData.UserInfo userInfo = null;
        if ("1".equals(userType)) {// 管理员
            String nickName = nickNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(nickName)) {
                if (showToast) {
                    host.showLongToastRes(R.string.please_input_nick_name);
                }
                return null;
            }
            userInfo = new UserData.UserInfo();
            userInfo.setName(nickName);
        } else if ("2".equals(userType)) {//老师
            String nickName = nickNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(nickName)) {
                if (showToast) {
                    host.showLongToastRes(R.string.please_input_nick_name);
                }
                return null;
            }
            userInfo = new UserData.UserInfo();
            userInfo.setName(nickName);
            ArrayList<UserData.UserInfo.MetaData> metaDataList = null;
            // Each course becomes one metadata entry; a course with a null id gets no key but is
            // still added with its name.
            if (courses != null && !courses.isEmpty()) {
                metaDataList = new ArrayList<>();
                for (CategoryResp.Category category : courses) {
                    UserData.UserInfo.MetaData metaData = new UserData.UserInfo.MetaData();
                    if (category.getId() != null) {
                        metaData.setKey(String.valueOf(category.getId()));
                    }
                    metaData.setObj(StringUtils.nullToEmpty(category.getName()));
                    metaData.setMetaType("m_teach_course");
                    metaDataList.add(metaData);
                }
            }
            if (metaDataList != null && !metaDataList.isEmpty()) {
                userInfo.setMetaDatas(metaDataList);
            }
        }
        String mobilePhone = mobileEdit.getText().toString();
        // This missing-mobile check stops the method only when the number is required, the contact
        // has no label and showToast is true.
        if (!optional && StringUtils.isEmpty(mobilePhone) && (contact == null || StringUtils.isEmpty(contact.getLabel())) && showToast) {
            host.showLongToastRes(R.string.please_input_class_info_mobile);
            return null;
        }
        //学生不需要验证手机号
        if (!"4".equals(userType)) {
            // isValidPhone shows its own short toast whatever showToast is; for an empty number
            // this gives the length-error toast.
            if (!optional && !isValidPhone(mobilePhone)) {
                return null;
            }
        }
        if ("4".equals(userType)) {//学生
            String studentName = studentNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(studentName)) {
                if (showToast) {//学生姓名
                    host.showLongToastRes(R.string.please_input_student_name);
                }
                return null;
            }
            userInfo = new UserData.UserInfo();
            userInfo.setName(studentName);
            if (studentBirthday != null) {
                // The birthday is sent as a GMT-formatted string, while the form shows it as a day
                // date.
                userInfo.setBirthDay(DateTimeUtil.formatGmtDate(context, studentBirthday));
            }
            // A null or zero sexType leaves the sex unset on the record.
            if (sexType != null && sexType != 0) {
                userInfo.setSex(sexType);
            }
        } else if ("3".equals(userType)) {//家长
            userInfo = new UserData.UserInfo();
            int childCount = childContainer.getChildCount();
            String parentIdentity = parentIdentityView.getText().toString().trim();
            // With no child rows the parent branch returns null without a toast.
            if (childCount > 0) {
                if (StringUtils.isEmpty(parentIdentity)) {
                    if (showToast) {//请选择身份
                        host.showLongToastRes(R.string.please_select_parent_identity);
                    }
                    return null;
                }
                ArrayList<UserData.UserInfo.UserRelation> userRelationArrayList = new ArrayList<>();
                String birthday;
                for (int i = 0; i < childCount; i++) {
                    birthday = null;
                    View childView = childContainer.getChildAt(i);
                    EditText studentNameView = (EditText) childView.findViewById(R.id.student_name);
                    TextView sexView = (TextView) childView.findViewById(R.id.sex);
                    if (studentNameView != null) {
                        String sex = sexView.getText().toString();
                        String studentName = studentNameView.getText().toString().trim();
                        if (!StringUtils.isEmpty(studentName)) {
                            // The birthday is looked up by row index i, which matches the tag
                            // given to that row's birthday view when it was created.
                            if (birthdays != null && birthdays.indexOfKey(i) >= 0) {
                                Date timeDate = birthdays.get(i);
                                if (timeDate != null) {
                                    birthday = DateTimeUtil.formatGmtDate(context, timeDate);
                                }
                            }
                            UserData.UserInfo.UserRelation userRelation = new UserData.UserInfo.UserRelation();
                            userRelation.setName(studentName);
                            // Only row 0 names the record: for example, student "Tom" with parent
                            // identity "Dad" gives name "TomDad" and remark "Dad". If row 0 has an
                            // empty name, the record gets no name here.
                            if (i == 0) {
                                userInfo.setName(studentName + parentIdentity);
                                userInfo.setRemark(parentIdentity);
                            }
                            if (!StringUtils.isEmpty(birthday)) {
                                userRelation.setBirthDay(birthday);
                            }
                            // Any named child row without a sex fails the whole collection. The
                            // stored sex is FIRST when the text equals the "man" string and SECOND
                            // otherwise.
                            if (StringUtils.isEmpty(sex)) {
                                if (showToast) {//请选择性别
                                    host.showLongToastRes(R.string.please_select_sex);
                                }
                                return null;
                            } else if (!StringUtils.isEmpty(sex)) {
                                if (StringUtils.nullSafeEquals(sex, getContext().getString(R.string.sex_man))) {
                                    userRelation.setSex(Constants.PageMode.FIRST);
                                } else {
                                    userRelation.setSex(Constants.PageMode.SECOND);
                                }
                            }
                            userRelationArrayList.add(userRelation);
                        }
                    }
                }
                // All rows having empty names counts as a missing student name.
                if (userRelationArrayList.isEmpty()) {
                    if (showToast) {//学生姓名
                        host.showLongToastRes(R.string.please_input_student_name);
                    }
                    return null;
                }
                userInfo.setUserRelations(userRelationArrayList);
            } else {
                return null;
            }
        }

        // userInfo is still null only for type codes outside 1 to 4, and then null is returned.
        if (userInfo != null) {
            userInfo.setUserType(userType);
            userInfo.setGroupId(groupId);
            userInfo.setMobile(mobilePhone);
            if (contact != null) {
                // A non-empty contact label becomes the userId, so the record refers to an
                // existing user.
                if (!StringUtils.isEmpty(contact.getLabel())) {
                    userInfo.setUserId(contact.getLabel());
                }
                if (!StringUtils.isEmpty(contact.getRemark())) {
                    userInfo.setExtension(contact.getRemark());
                }
            }
        }
        return userInfo;
    }

    /**
     * Requires datePicker to be set first. The picker blocks future dates and starts at today.
     */
    protected void initUserType() {
        userType = getUserType();
        refreshIdentity(userType);
        datePicker.setSelectFutureEnabled(false);
        //学生出生日期默认选中当前时间
        datePicker.setDate(new Date());
        datePicker.hide();
    }

    /**
     * Sets the sex text of child row position; any value other than FIRST or SECOND clears it.
     * Positions out of range are ignored.
     */
    public void updateChildSex(int sex, int position) {
        View child = childContainer.getChildAt(position);
        if (child != null) {
            TextView text = (TextView) child.findViewById(R.id.sex);
            if (text != null) {
                if (Constants.PageMode.FIRST.intValue() == sex) {
                    text.setText(R.string.sex_man);
                } else if (Constants.PageMode.SECOND.intValue() == sex) {
                    text.setText(getContext().getString(R.string.sex_woman));
                } else {
                    text.setText("");
                }
            }
        }
    }

    /**
     * Only RESULT_OK answers are handled; the request codes match those used in onClick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The identity screen returns the new type code in the "text" extra.
                case 4102:
                    if (data != null) {
                        String value = data.getStringExtra("text");
                        userType = value;
                        refreshIdentity(userType);
                    }
                    break;
                // The course screen returns a JSON list of categories in "text"; an empty string
                // clears the selection.
                case 4101:
                    if (data != null) {
                        String jsonData = data.getStringExtra("text");
                        if (StringUtils.isEmpty(jsonData)) {
                            courses = null;
                            courseText.setText("");
                            return;
                        }
                        try {
                            // A parse failure is only logged, so courses keeps its earlier value
                            // and the text below shows that value.
                            courses = GsonUtil.getGson().fromJson(jsonData, new TypeToken<ArrayList<CategoryResp.Category>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (courses != null && !courses.isEmpty()) {
                            StringBuilder sbText = new StringBuilder();
                            for (CategoryResp.Category category : courses) {
                                sbText.append(category.getName());
                                sbText.append(",");
                            }
                            // Names are joined with a trailing comma that is then removed; courses
                            // A and B give "A,B".
                            if (sbText.length() > 0) {
                                sbText.deleteCharAt(sbText.length() - 1);
                                courseText.setText(sbText.toString());
                            }
                        } else {
                            courseText.setText("");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * contact must be non-null. Its extraInfo, when present, chooses the user type before the
     * fields are filled.
     */
    public void fillContact(LocalContactsManager.ContactEntity contact, boolean lastMobile) {
        this.contact = contact;
        String extraInfo = this.contact.getExtraInfo();
        if (!StringUtils.isEmpty(extraInfo)) {
            refreshIdentity(extraInfo);
        }
        // Moving the cursor to the end only when lastMobile is set lets the caller leave it at the
        // start otherwise.
        mobileEdit.setText(StringUtils.nullToEmpty(contact.getPhone()));
        if (lastMobile) {
            mobileEdit.setSelection(mobileEdit.getText().length());
        }
        //管理或者老师的昵称
        if (nickNameEdit != null) {
            nickNameEdit.setText(StringUtils.nullToEmpty(contact.getDisplayName()));
        }
        //学生名字
        if (studentNameEdit != null) {
            studentNameEdit.setText(StringUtils.nullToEmpty(contact.getDisplayName()));
        }
        //学生性别
        if (sexText != null) {
            // Compares the boxed Integer with == against the Constants.PageMode values; a
            // non-matching type clears the text but keeps sexType.
            Integer type = contact.getType();
            if (Constants.PageMode.FIRST == type) {
                sexText.setText(R.string.sex_man);
                sexType = Constants.PageMode.FIRST;
            } else if (Constants.PageMode.SECOND == type) {
                sexText.setText(getContext().getString(R.string.sex_woman));
                sexType = Constants.PageMode.SECOND;
            } else {
                sexText.setText("");
            }
        }
        //出生日期
        if (birthdayText != null) {
            // The birthday is read from getFullPinyin and parsed as GMT time.
            String timeStr = contact.getFullPinyin();
            if (StringUtils.isEmpty(timeStr)) {
                // An empty or unparseable birthday returns here, so the parent first-child name
                // below is then not filled.
                return;
            }
            Date timeDate = DateTimeUtil.parseGmtTime(getContext(), timeStr);
            if (timeDate == null) {
                return;
            }
            studentBirthday = timeDate;
            birthdayText.setText(DateTimeUtil.formatDayDate(context, studentBirthday));
            datePicker.hide();
        }
        //家长的学生名字
        if (childContainer != null) {
            if (childContainer.getChildCount() > 0) {
                if (childContainer.getChildAt(0) != null) {
                    EditText et = (EditText) childContainer.getChildAt(0).findViewById(R.id.student_name);
                    if (et != null) {
                        et.setText(StringUtils.nullToEmpty(contact.getDisplayName()));
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the sex dialog: id 0 gives FIRST and id 1 gives SECOND. Other ids change
     * nothing.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        if (dialog == sexDialog) {
            switch (optionItem.getId()) {
                case 0:
                    sexType = Constants.PageMode.FIRST;
                    sexText.setText(R.string.sex_man);
                    break;
                case 1:
                    sexType = Constants.PageMode.SECOND;
                    sexText.setText(getContext().getString(R.string.sex_woman));
                    break;
            }
        }
    }

    /**
     * Needs setDatePick to have been called, since initUserType uses the picker. mainPage picks
     * the larger top margin for the root layout.
     */
    public void setup(String groupId, String identityType, String extraInfo, BaseResponseFragment host, boolean mainPage, boolean optional) {
        this.groupId = groupId;
        this.identityType = identityType;
        this.extraInfo = extraInfo;
        this.host = host;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (mainPage) {
            //上边距
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.page_padding_top);
        } else {
            //上边距
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        }
        rootLayout.setLayoutParams(layoutParams);
        // optional must be set before initUserType, because getUserType and refreshIdentity read
        // it.
        this.optional = optional;
        initUserType();
    }

    /**
     * A future date is rejected with a toast. Otherwise the date goes to the student birthday for
     * type "4", or else to child row selectIndex.
     */
    public void setBirthday(Date date, int selectIndex) {
        Date nowDate = new Date();
        if (nowDate.before(date)) {
            host.showLongToastRes(R.string.please_select_date_toast);
        } else {
            if ("4".equals(userType)) {//学生
                studentBirthday = date;
                if (studentBirthday != null) {
                    birthdayText.setText(DateTimeUtil.formatDayDate(context, studentBirthday));
                }

                datePicker.hide();
            } else {
                View child = childContainer.getChildAt(selectIndex);
                if (child != null) {
                    TextView textView = (TextView) child.findViewById(R.id.birthday);
                    textView.setText(DateTimeUtil.formatDayDate(context, date));
                }

                if (birthdays == null) {
                    birthdays = new SparseArrayCompat<>();
                }
                // Stores the date under the row index even if no row exists at that index, because
                // the row lookup above is separate.
                birthdays.put(selectIndex, date);
                datePicker.hide();
            }
        }
    }

    /**
     * 判断手机号码是否是11位
     */
    public boolean isValidPhone(String phone) {
        // Shows a short toast on failure, so calling this also gives user feedback.
        boolean isValid = true;
        // Length is checked first, so "12345" fails with the length message.
        if (phone.length() != 11) {
            isValid = false;
            ToastUtils.showShortRes(context, R.string.phone_length_error);
        } else {
            // The number must be exactly 11 digits starting with 1; for example, an 11-digit
            // number starting with 2 fails here.
            String str = "^1[0-9]{10}";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(phone);
            isValid = m.matches();
            if (!isValid) {
                ToastUtils.showShortRes(context, R.string.phone_number_empty);
            }
        }
        return isValid;
    }

    /**
     * When optional, returns "" so nothing is preselected. Otherwise identityType "2" or "23"
     * defaults to parent ("3") and every other value to admin ("1").
     */
    protected String getUserType() {
        if (optional) {
            return "";
        }
        return "2".equals(identityType) || "23".equals(identityType) ? "3" : "1";
    }

    /**
     * Every click first hides the date picker, then runs by view id.
     */
    @Override
    public void onClick(View v) {
        if (datePicker != null) {
            datePicker.hide();
        }

        int id = v.getId();
        // Opens the identity picker with request code 4102; the answer arrives through
        // onActivityResult.
        if (id == R.id.identity_view) {
            host.startActivityForResult(NormalActivity.createSelectIdentityIntent(
                    context, userType), 4102);
            if (listener != null) {
                listener.onIdentityClick(this);
            }
        } else if (id == R.id.teacher_course_view) {
            // Ids of the current courses are passed so the course screen can show them as
            // selected; a null list means none.
            ArrayList<String> selectedIds = null;
            if (courses != null && !courses.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (CategoryResp.Category category : courses) {
                    if (category.getId() != null) {
                        selectedIds.add(String.valueOf(category.getId()));
                    }
                }
            }
            host.startActivityForResult(SelectCourse.createListIntent(context, selectedIds,
                    groupId, context.getString(R.string.class_info_teacher_course)), 4101);
            if (listener != null) {
                listener.onIdentityClick(this);
            }
        } else if (id == R.id.student_birthday) {
            // The student birthday picker opens at the stored date, or at today, which is also
            // stored.
            if (studentBirthday == null) {
                studentBirthday = new Date();
            }
            datePicker.setDate(studentBirthday);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.tip) {
            // Adds another child row; count is the new row's index and becomes its tag.
            View child = LayoutInflater.from(context).inflate(R.layout.add_student, childContainer, false);
            child.findViewById(R.id.section_title).setVisibility(View.GONE);
            int count = childContainer.getChildCount();
            // The old last row gets the divider and the new row gets none, so only the bottom row
            // has no divider.
            if (count >= 1) {
                View last = childContainer.getChildAt(count - 1);
                if (last != null) {
                    UIAction.setBackgroundKeepPadding(last.findViewById(R.id.student_birthday), R.drawable.bg_pref_item_divider);
                }
            }
            View vleView = child.findViewById(R.id.birthday);

            vleView.setOnClickListener(this);
            vleView.setTag(count);
            View sexView = child.findViewById(R.id.sex);
            sexView.setOnClickListener(this);
            sexView.setTag(count);
            // 修改分隔线
            UIAction.setBackgroundKeepPadding(child.findViewById(R.id.student_birthday), R.drawable.bg_pref_item_divider_none);
            childContainer.addView(child);
        } else if (id == R.id.birthday) {
            KeyboardUtils.hideSoftInput(context, this);
            // Does not open the picker itself; it preloads the row's saved date, or today, and
            // passes the row index to the listener.
            clickedIndex = (Integer) v.getTag();
            Date date = new Date();
            if (birthdays != null && birthdays.indexOfKey(clickedIndex.intValue()) >= 0) {
                date = birthdays.get(clickedIndex.intValue());
            }
            datePicker.setDate(date);
            if (listener != null) {
                listener.onBirthdayClick(this, clickedIndex.intValue());
            }
        } else if (id == R.id.student_sex) {
            showSexPicker();
        } else if (id == R.id.sex) {
            KeyboardUtils.hideSoftInput(context, this);
            KeyboardUtils.hideSoftInput(context, this);
            // The sex choice for a child row is left to the listener, which can report back
            // through updateChildSex.
            clickedIndex = (Integer) v.getTag();
            if (listener != null) {
                listener.onSexClick(this, clickedIndex.intValue());
            }
        } else if (id == R.id.parent_identity_layout) {
            if (listener != null) {
                listener.onParentIdentityClick(this);
            }
        }
    }

    public void setDatePick(DatePickerBase datePicker) {
        this.datePicker = datePicker;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the chosen category name; collectPersonData needs this text to be non-empty for a
     * parent.
     */
    public void setParentIdentity(CategoryResp.Category id) {
        parentIdentityView.setText(id.getName());
    }

    /**
     * The parent section and the parent identity row are always shown or hidden together.
     */
    public void setParentViewVisibility(int visibility) {
        parentView.setVisibility(visibility);
        parentIdentityLayout.setVisibility(visibility);
    }

    /**
     * Callbacks for choices the host handles; each passes this view, and the row callbacks also
     * pass the child row index.
     */
    public interface ActionListener {
        void onIdentityClick(AddPersonView self);

        void onBirthdayClick(AddPersonView self, int clickedIndex);

        void onSexClick(AddPersonView self, int clickedIndex);

        void onParentIdentityClick(AddPersonView self);
    }
}
