/*
 * Drives a join-application form whose visible sections depend on an identity code. The code
 * starts from getDefaultIdentity and can be replaced by the identity screen's result.
 * showIdentityViews uses it to toggle sections, and buildSubmitList uses it to pick which inputs
 * to read. onViewCreated binds every view before onActivityCreated reads the arguments, fills
 * names from the local chat record, applies the identity and starts loading the category list.
 * Birthday and sex choices for each child row live in SparseArrayCompat maps keyed by the row's
 * tag, and currentPosition tells the shared date and option dialogs which row they edit.
 * Submitting builds one UserInfo and sends it through SchoolClassLogic.modifyClass, and a code-1
 * reply calls setResultAndFinish.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData.UserInfo;
import cn.soldalix.groups.extend.school.model.UserData.UserInfo.MetaData;
import cn.soldalix.groups.extend.school.model.UserData.UserInfo.UserRelation;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Form for applying to join a group. The identity code ("1" to "4") decides which sections are
 * shown and which fields buildSubmitList reads. The result is always a single-entry UserInfo
 * list.
 */
@FragmentName("ApplyJoinClassFragment")
public class BaseSchoolFragment extends BaseResponseFragment
        implements View.OnClickListener, ViewStateListener, PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {
    protected TextView identityText;
    protected TextView titleText;
    protected View teacherView;
    protected View parentView;
    private TextView parentIdentityText;
    protected LinearLayout childContainer;
    protected View studentView;

    /**
     * Courses picked on the course screen, parsed from its JSON result. Null or empty means none;
     * otherwise buildSubmitList turns each one into a teacher MetaData entry.
     */
    protected ArrayList<Category> courses;
    protected TextView courseText;
    protected EditText nickName;
    protected TextView nickNameKey;
    protected EditText studentNameEdit;

    /**
     * One picker is shared by the single student birthday row and every child row, and onConfirm
     * uses identity to decide which one it updates.
     */
    protected DatePickerBase datePicker;
    protected TextView birthdayText;
    /**
     * Birthday of the single-student section, used for identity "4". It is null until first
     * opened, then reused as the picker's starting date.
     */
    protected Date birthday;
    /**
     * Keyed by the integer tag set on each child row's birthday and sex views. The first row gets
     * 0 and later rows get the child count when they are added, so a key equals the row's index in
     * childContainer while rows are only appended.
     */
    protected SparseArrayCompat<Date> birthdays = new SparseArrayCompat<>();
    protected SparseArrayCompat<Integer> sexes = new SparseArrayCompat<>();

    protected View identityView;
    /**
     * Identity code "1" to "4". An empty or null value makes showIdentityViews show the identity
     * selector, and buildSubmitList refuses to submit.
     */
    protected String identity;
    protected View nickNameView;

    /**
     * Row tag of the child whose birthday or sex dialog is open. It stays null until a birthday or
     * sex view of a row is clicked.
     */
    protected Integer currentPosition;

    /**
     * Read from the fragment arguments in onActivityCreated. An empty groupNumber makes submit do
     * nothing, and groupNumber is sent as the UserInfo user id.
     */
    private String groupNumber;
    private String groupName;
    private String groupType;

    /**
     * Built lazily once categories have loaded. selectedCategory must be set before a parent ("3")
     * application can be built.
     */
    private OptionsDialog categoryPicker;
    private List<Category> categories;
    private Category selectedCategory;

    private OptionsDialog sexPicker;

    /**
     * Formats the title resource with the group name, using an empty string when the name is null.
     * Subclasses change the wording through getTitleFormatRes.
     */
    protected String getTitleText() {
        return getString(getTitleFormatRes(), StringUtils.nullToEmpty(groupName));
    }

    protected int getTitleFormatRes() {
        return R.string.class_info_apply_join_fmt;
    }

    /**
     * Group type "1" defaults to identity "1". Any other type, null included, defaults to "3".
     */
    protected String getDefaultIdentity() {
        return "1".equals(groupType) ?
                "1":
                "3";
    }

    /**
     * Only changes visibility and labels. Code "1" or empty hides just the teacher section and
     * leaves the parent and student sections as they were.
     */
    private void showIdentityViews(String identity) {
        // An empty identity shows the selector so the user can choose one. Code "1" hides it and
        // keeps only the nickname row.
        if ("1".equals(identity) || StringUtils.isEmpty(identity)) {
            if (StringUtils.isEmpty(identity)) {
                identityView.setVisibility(View.VISIBLE);
            } else {
                identityView.setVisibility(View.GONE);
            }
            nickNameView.setVisibility(View.VISIBLE);
            nickNameKey.setText(R.string.join_group_info_nick_name);
            UIAction.setBackgroundKeepPadding(nickNameView, R.drawable.bg_pref_item_divider_none);
            teacherView.setVisibility(View.GONE);
        } else if ("2".equals(identity)) {
            teacherView.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.GONE);
            studentView.setVisibility(View.GONE);
            identityText.setText(R.string.identity_teacher);
        } else if ("3".equals(identity)) {
            teacherView.setVisibility(View.GONE);
            nickNameView.setVisibility(View.GONE);
            parentView.setVisibility(View.VISIBLE);
            studentView.setVisibility(View.GONE);
            parentIdentityText.setVisibility(View.VISIBLE);
            identityText.setText(R.string.identity_parent);
            // The first child row is inflated only while the container is empty, so switching back
            // to "3" keeps rows already entered. It gets tag 0 to line up with the first key in
            // birthdays and sexes.
            if (childContainer.getChildCount() <= 0) {
                View studentView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.add_student, childContainer, false);
                View title = studentView.findViewById(R.id.section_title);
                title.setVisibility(View.GONE);
                View birthday = studentView.findViewById(R.id.birthday);
                UIAction.setBackgroundKeepPadding(studentView.findViewById(R.id.student_birthday), R.drawable.bg_pref_item_divider_none);
                birthday.setOnClickListener(this);
                birthday.setTag(0);
                View sex  = studentView.findViewById(R.id.sex);
                sex.setOnClickListener(this);
                sex.setTag(0);
                EditText editText = (EditText) studentView.findViewById(R.id.student_name);
                // The row was just inflated, so an empty name is filled with the current nickname
                // as a default.
                if (StringUtils.isEmpty(editText.getText().toString())) {
                    editText.setText(nickName.getText().toString());
                }
                childContainer.addView(studentView);
            }
        } else if ("4".equals(identity)) {
            teacherView.setVisibility(View.GONE);
            nickNameView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            studentView.setVisibility(View.VISIBLE);
            identityText.setText(R.string.identity_student);
        }
    }

    /**
     * Asks for the category list for the current user. handleResponse stores the list from a
     * successful CategoryResp reply in categories.
     */
    public void requestCategories() {
        CategoryLogic categoryLogic = new CategoryLogic(getContext().getApplicationContext());
        categoryLogic.requestCategoryNewListByGroup(cn.soldalix.groups.logic.UserInfo.getInstance().getUserId(), 0L,false,"172",null,new WeakRefResponseListener(this));
    }

    /**
     * With no categories loaded yet, it shows a loading toast and requests again instead of
     * opening, so the user must tap again after the reply arrives. Each item id is the category's
     * list index; for example, picking item 2 selects categories.get(2) and shows its name in the
     * parent identity text.
     */
    public void showCategoryPicker() {
        if (categories == null || categories.isEmpty()) {
            ToastUtils.showShortRes(getContext(), R.string.loading_data);
            requestCategories();
        } else {
            // The dialog is filled only once, so categories reloaded later do not add items to it.
            if (categoryPicker == null) {
                categoryPicker = new OptionsDialog(getContext());
                categoryPicker.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
                        int id = item.getId();
                        selectedCategory = categories.get(id);
                        parentIdentityText.setText(selectedCategory.getName());
                    }
                });
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    categoryPicker.addItem(i, category.getName());
                }
            }
            categoryPicker.show();
        }
    }

    /**
     * Also used as the MetaData user id for teacher courses and as the UserInfo group id.
     */
    protected String getGroupId() {
        return getUserId2();
    }

    /**
     * Needs the views bound in onViewCreated. The picker refuses future dates, starts at today and
     * stays hidden until a birthday row is tapped.
     */
    protected void initIdentity() {
        identity = getDefaultIdentity();
        showIdentityViews(identity);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date());
        datePicker.hide();
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.apply_join_class, container, false);
    }

    @Override
    public void onLayoutChanged(boolean shown, int w, int h, int ow, int oh) {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * The hide is posted to the picker's queue, so it runs after the current event is handled. The
     * null check guards a run that happens later.
     */
    @Override
    public void onPageChanged(int index) {
        datePicker.post(new Runnable() {
            @Override
            public void run() {
                if (datePicker != null && datePicker.isShowing()) {
                    datePicker.hide();
                }
            }
        });
    }

    @Override
    public boolean isSelectable(int index) {
        return false;
    }

    /**
     * A date after now is rejected with a toast and the picker stays open. Identity "4" stores the
     * single-student birthday. Any other identity stores the date for child row currentPosition,
     * both in that row's label and in birthdays, so buildSubmitList and a reopened picker see it.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (new Date().before(date)) {
            showLongToastRes(R.string.please_select_date_toast);
        } else {
            if ("4".equals(identity)) {
                this.birthday = date;
                if (this.birthday != null) {
                    birthdayText.setText(DateTimeUtil.formatDayDate(getActivity(), this.birthday));
                }
                datePicker.hide();
            } else {
                // getChildAt returns null for an index outside the container, which only skips the
                // label update; the date is still stored.
                View child = childContainer.getChildAt(currentPosition);
                if (child != null) {
                    TextView birthdayText = (TextView) child.findViewById(R.id.birthday);
                    birthdayText.setText(DateTimeUtil.formatDayDate(getActivity(), date));
                }
                if (birthdays == null) {
                    birthdays = new SparseArrayCompat<>();
                }
                birthdays.put(currentPosition, date);
                datePicker.hide();
            }
        }
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    /**
     * Shows the man or woman label for PageMode FIRST or SECOND and clears it for any other value.
     * The value is stored under currentPosition, which onItemSelected also passes in as position.
     */
    public void setChildSex(int sex, int position) {
        View child = childContainer.getChildAt(position);
        if (child != null) {
            TextView sexText = (TextView) child.findViewById(R.id.sex);
            if (sexText != null) {
                if (Constants.PageMode.FIRST.intValue() == sex) {
                    sexText.setText(R.string.sex_man);
                } else if (Constants.PageMode.SECOND.intValue() == sex) {
                    sexText.setText(R.string.sex_woman);
                } else {
                    sexText.setText("");
                }
                if (sexes == null) {
                    sexes = new SparseArrayCompat<>();
                }
                sexes.put(currentPosition, sex);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because its views and
        // activity may be gone.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Result of the submission: progress is dismissed, code 1 finishes with an empty
            // Intent, and anything else shows the server error.
            case 2053:
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent data = new Intent();
                    setResultAndFinish(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // The list replaces categories only when it is non-empty, so a failed or empty reload
            // keeps the previous list.
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    ArrayList<Category> chatPositionList = categoryResp.getCategorys();
                    if (chatPositionList != null && !chatPositionList.isEmpty()) {
                        this.categories = chatPositionList;
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Runs after onViewCreated has bound the views. The arguments must be present, and the names
     * are prefilled from the local chat record for getUserId2 when one exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        this.groupNumber = args.getString("group_number");
        this.groupName = args.getString("group_name");
        this.groupType = args.getString("group_type");
        titleText.setText(getTitleText());
        ContentQueries.ChatInfo info = ContentQueries.ChatInfo.queryByUserId(getActivity(), getUserId2());
        if (info != null) {
            nickName.setText(StringUtils.nullToEmpty(info.getName()));
            studentNameEdit.setText(StringUtils.nullToEmpty(info.getName()));
        }
        initIdentity();
        initHandler();
        requestCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled here. Any other result goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 4102:
                    // A missing extra sets identity to null, which shows the identity selector
                    // again.
                    identity = data.getStringExtra("text");
                    showIdentityViews(identity);
                    break;
                case 4101:
                    // An empty result clears the course selection and its label.
                    String jsonStr = data.getStringExtra("text");
                    if (StringUtils.isEmpty(jsonStr)) {
                        courses = null;
                        courseText.setText("");
                        return;
                    }

                    // A parse failure is only logged, which leaves courses as it was before.
                    try {
                        courses = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<ArrayList<Category>>() {}.getType());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (courses == null || courses.isEmpty()) {
                        courseText.setText("");
                        return;
                    }
                    // Names are joined with commas and the trailing comma is removed. For example,
                    // courses A and B give "A,B".
                    StringBuilder sb = new StringBuilder();
                    for (Category category : courses) {
                        sb.append(category.getName());
                        sb.append(",");
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        courseText.setText(sb.toString());
                    }
                    break;
            }
            // Returns here so a handled result never reaches the superclass.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the date picker, so any dialog or row picker opens from a closed
        // state.
        if (datePicker != null) {
            datePicker.hide();
        }

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity a = getActivity();
            a.onBackPressed();
        } else if (id == R.id.identity_view) {
            startActivityForResult(NormalActivity.createIdentityIntent(getActivity(), identity),
                    4102);
        } else if (id == R.id.teacher_course_view) {
            // Ids of courses already chosen are passed so the course screen can show them; the
            // list is null when none are chosen, and courses without an id are skipped.
            ArrayList<String> selectedCourses = null;
            if (courses != null && !courses.isEmpty()) {
                selectedCourses = new ArrayList<>();
                for (Category category : courses) {
                    if (category.getId() != null) {
                        selectedCourses.add(String.valueOf(category.getId()));
                    }
                }
            }
            startActivityForResult(SelectCourse.createListIntent(getActivity(),
                    selectedCourses, groupNumber, getString(R.string.class_info_teacher_course)),
                    4101);
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.student_birthday) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            // The first open starts at today, and later opens start at the last confirmed date.
            if (birthday == null) {
                birthday = new Date();
            }
            datePicker.setDate(birthday);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.tip) {
            // Adds a child row tagged with the current child count, which is its index after
            // addView; with two rows, the new row gets tag 2.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View studentView = inflater.inflate(R.layout.add_student, childContainer, false);
            View title = studentView.findViewById(R.id.section_title);
            title.setVisibility(View.GONE);
            int count = childContainer.getChildCount();
            // The old last row gets the divider background and the new row the no-divider one, so
            // only the bottom row has no divider.
            if (count >= 1) {
                View child = childContainer.getChildAt(count - 1);
                if (child != null) {
                    UIAction.setBackgroundKeepPadding(child.findViewById(R.id.student_birthday),
                            R.drawable.bg_pref_item_divider);
                }
            }
            View birthday = studentView.findViewById(R.id.birthday);
            birthday.setOnClickListener(this);
            birthday.setTag(count);
            View sex = studentView.findViewById(R.id.sex);
            sex.setOnClickListener(this);
            sex.setTag(count);
            UIAction.setBackgroundKeepPadding(studentView.findViewById(R.id.student_birthday),
                    R.drawable.bg_pref_item_divider_none);
            childContainer.addView(studentView);
        } else if (id == R.id.birthday) {
            // The tag picks the row, and the picker starts at that row's saved birthday or at
            // today.
            this.currentPosition = (Integer) v.getTag();
            Date date = new Date();
            if (birthdays != null && birthdays.indexOfKey(currentPosition) >= 0) {
                date = birthdays.get(currentPosition);
            }
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.sex) {
            // Hides the keyboard so the option dialog is not covered, then records which row the
            // chosen sex belongs to.
            KeyboardUtils.hideSoftInput(getActivity().getApplicationContext(), getView());
            KeyboardUtils.hideSoftInput(getActivity().getApplicationContext(), getView());
            this.currentPosition = (Integer) v.getTag();
            showSexPicker();
        } else if (id == R.id.parent_identity_layout) {
            KeyboardUtils.hideSoftInput(getActivity().getApplicationContext(), getView());
            showCategoryPicker();//加载类别
        }
    }

    /**
     * Built once. onItemSelected maps item id 0 to PageMode FIRST and id 1 to PageMode SECOND.
     */
    private void showSexPicker() {
        if(sexPicker == null){
            sexPicker = new OptionsDialog(getActivity());
            sexPicker.setItemListener(this);
            sexPicker.addResItem(0, R.string.sex_man);
            sexPicker.addResItem(1, R.string.sex_woman);
        }
        sexPicker.show();
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        // Only the sex dialog reports here; the category dialog has its own listener.
        if (picker == sexPicker) {
            int id = item.getId();
            if (id == 0) {
                setChildSex(Constants.PageMode.FIRST.intValue(), currentPosition.intValue());
            } else if (id == 1) {
                setChildSex(Constants.PageMode.SECOND.intValue(), currentPosition.intValue());
            }
        }
    }

    /**
     * Returns null when a required input is missing: a toast is shown, except for identity "3"
     * with no child rows, which returns silently. Otherwise it fills one UserInfo with the group
     * id, the identity as user type and groupNumber as user id.
     */
    protected ArrayList<UserInfo> buildSubmitList() {
        ArrayList<UserInfo> list = null;
        String groupId = getGroupId();
        if (StringUtils.isEmpty(identity)) {
            showLongToastRes(R.string.please_select_identity_title);
        } else {
            UserInfo userInfo2 = null;
            // Identities "1" and "2" both need a non-blank nickname.
            if ("1".equals(identity)) {
                String name = nickName.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showLongToastRes(R.string.please_input_nick_name);
                } else {
                    userInfo2 = new UserInfo();
                    userInfo2.setName(name);
                }
            } else if ("2".equals(identity)) {
                String name = nickName.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showLongToastRes(R.string.please_input_nick_name);
                } else {
                    userInfo2 = new UserInfo();
                    userInfo2.setName(name);
                    // One MetaData is created per selected course. The key is the course id when
                    // it is present, and metaDatas is left unset when no courses are chosen.
                    ArrayList<MetaData> list2 = null;
                    if (this.courses != null && !this.courses.isEmpty()) {
                        list2 = new ArrayList<MetaData>();
                        for (Category category : this.courses) {
                            MetaData data = new MetaData();
                            data.setUserId(groupId);
                            if (category.getId() != null) {
                                data.setKey(String.valueOf(category.getId()));
                            }
                            data.setObj(StringUtils.nullToEmpty(category.getName()));
                            data.setMetaType("m_teach_course");
                            list2.add(data);
                        }
                    }
                    if (list2 != null && !list2.isEmpty()) {
                        userInfo2.setMetaDatas(list2);
                    }
                }
            } else if ("4".equals(identity)) {
                // Student identity needs the student name; the birthday is optional and formatted
                // with formatGmtDate.
                String name = studentNameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showLongToastRes(R.string.please_input_student_name);
                } else {
                    userInfo2 = new UserInfo();
                    userInfo2.setName(name);
                    if (birthday != null) {
                        userInfo2.setBirthDay(DateTimeUtil.formatGmtDate(getActivity(), birthday));
                    }
                }
            } else if ("3".equals(identity)) {
                // Each child row with a non-blank name becomes a UserRelation, and its birthday
                // and sex are looked up by row index. Rows with blank names are skipped.
                userInfo2 = new UserInfo();
                int count = childContainer.getChildCount();
                if (count <= 0) {
                    return null;
                }
                if (selectedCategory == null) {
                    showLongToastRes(R.string.please_select_parent_identity);
                    return null;
                }
                ArrayList<UserRelation> relations = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // -1 means no sex was chosen, so the relation's sex is left unset.
                    Integer sex = -1;
                    String birthdayStr = null;

                    View view = childContainer.getChildAt(i);
                    EditText studentNameEt = (EditText) view.findViewById(R.id.student_name);
                    if (studentNameEt != null) {
                        String name = studentNameEt.getText().toString().trim();
                        if (!StringUtils.isEmpty(name)) {
                            if (birthdays != null && birthdays.indexOfKey(i) >= 0) {
                                Date date = birthdays.get(i);
                                if (date != null) {
                                    birthdayStr = DateTimeUtil.formatGmtDate(getActivity(), date);
                                }
                            }

                            if (this.sexes != null && this.sexes.indexOfKey(i) >= 0) {
                                sex = this.sexes.get(i);
                            }

                            UserRelation relation = new UserRelation();
                            relation.setName(name);

                            // Only row 0 names the application: child "A" with category "B" gives
                            // name "AB" and remark "B". If row 0 is blank, the name stays unset.
                            if (i == 0) {
                                userInfo2.setName(name + selectedCategory.getName());
                                userInfo2.setRemark(selectedCategory.getName());
                            }

                            if (!StringUtils.isEmpty(birthdayStr)) {
                                relation.setBirthDay(birthdayStr);
                            }
                            if (sex != -1) {
                                relation.setSex(sex);
                            }

                            relations.add(relation);
                        }
                    }
                }
                // Having no named child at all is treated like a missing student name.
                if (relations.isEmpty()) {
                    showLongToastRes(R.string.please_input_student_name);
                    return null;
                }
                userInfo2.setUserRelations(relations);
            }
            if (userInfo2 != null) {
                userInfo2.setGroupId(groupId);
                userInfo2.setUserType(identity);
                userInfo2.setUserId(groupNumber);

                list = new ArrayList<UserInfo>();
                list.add(userInfo2);
            }
        }
        return list;
    }

    protected void submit() {
        // With no group number, nothing is validated or sent.
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        ArrayList<UserInfo> list = buildSubmitList();
        if (list != null && !list.isEmpty()) {
            submitApplication(list);
        }
    }

    /**
     * The progress dialog is shown right after the request is issued, and handleResponse dismisses
     * it when the reply comes back.
     */
    protected void submitApplication(ArrayList<UserInfo> list) {
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.modifyClass(list, getUserId2(), new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, true);
    }

    /**
     * Binds the views and click listeners that onActivityCreated and showIdentityViews write to.
     * The student section starts hidden until identity "4" shows it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        ((DetectKeyboardRelativeLayout) view.findViewById(R.id.window)).setCallback(this);

        titleText = (TextView) view.findViewById(R.id.title_text);

        nickNameKey = (TextView) view.findViewById(R.id.nick_name_key);
        nickNameView = view.findViewById(R.id.nick_name_view);
        nickName = (EditText) view.findViewById(R.id.nick_name);
        identityView = view.findViewById(R.id.identity_view);
        identityView.setOnClickListener(this);
        identityText = (TextView) view.findViewById(R.id.identity);
        teacherView = view.findViewById(R.id.teacher_view);
        parentView = view.findViewById(R.id.parent_view);
        childContainer = (LinearLayout) view.findViewById(R.id.child_view);
        View tip = view.findViewById(R.id.tip);
        tip.setOnClickListener(this);

        studentView = view.findViewById(R.id.student_view);
        view.findViewById(R.id.teacher_course_view).setOnClickListener(this);
        courseText = (TextView) view.findViewById(R.id.course);

        studentView.setVisibility(View.GONE);
        studentNameEdit = (EditText) view.findViewById(R.id.student_name);
        view.findViewById(R.id.student_birthday).setOnClickListener(this);
        birthdayText = (TextView) view.findViewById(R.id.birthday);
        // onConfirm and onCancel2 on this fragment receive the picker's confirm and cancel events.
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

        view.findViewById(R.id.parent_identity_layout).setOnClickListener(this);
        parentIdentityText = (TextView) view.findViewById(R.id.parent_identity);
        initHandler();
    }
}
