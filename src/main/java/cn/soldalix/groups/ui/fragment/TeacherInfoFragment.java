/*
 * Base form for a staff profile record that edits one positional title: an appoint date picked
 * from a date picker and a job chosen from a server category list. onCreate reads select_type and
 * optional record JSON from the arguments. onViewCreated wires the title bar, both rows and the
 * picker, then calls initViews, and onActivityCreated loads edit data and, for type 1, requests
 * the categories. The protected hooks getLayoutId, getPageTitleRes, initViews, loadEditData and
 * save let subclasses reuse this lifecycle with their own form. On submit the title is serialized
 * into the user's positionalTitlesJson and sent with modifyTeacherInfo, and a code 1 reply to
 * request 11012 finishes with an empty result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * 教师档案的基类fragment。
 */
@FragmentName("AddTeacherInfoFragment")
public class TeacherInfoFragment extends BaseResponseFragment
        implements View.OnClickListener, PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectListener {

    protected TextView startValue;

    protected TextView endValue;

    /**
     * Shared date picker, limited by onViewCreated to today or earlier.
     */
    protected DatePickerBase datePicker;

    /**
     * Free-text area, hidden by the base initViews.
     */
    private View textWrapper;

    protected TextView startKey;

    protected TextView endKey;

    /**
     * Set only by loadEditData for an edit; when it is non-null and visible the title reads as
     * modify, and a footer tap deletes.
     */
    private Button footerButton;

    /**
     * True when the footer, not the title OK button, started the save; submitForm then marks the
     * record for deletion.
     */
    private boolean submitRequested;

    /**
     * Set only by an accepted picker date; while editing it stays null until the user picks again,
     * and submitForm then reuses the loaded appoint time.
     */
    protected Date startDate;

    private CategoryLogic dataFetcher;

    /**
     * Categories from the last successful 1280 reply; null until that reply arrives.
     */
    private ArrayList<CategoryResp.Category> categories;

    private OptionsDialog categoryPicker;

    /**
     * Record parsed from recordJson for type 1 edits; null when adding.
     */
    private StaffMember staffMember;

    /**
     * Read from the arguments in onCreate; type 1 selects this class's job form.
     */
    protected int selectType;
    protected String recordJson;

    /**
     * Job category id, from edit data or the picker; it is sent as is, even when null.
     */
    private Long categoryId;

    private TeacherRequests recordService;

    /**
     * Request options from Utility; their first value becomes the subtitle.
     */
    private TeacherRequests.RequestOptions userInfo;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.add_teacher_info;
    }

    /**
     * 设置标题头部标题资源
     *
     * @return 资源id
     */
    protected int getPageTitleRes() {
        // Type 1 picks the modify title when the footer is visible and the add title otherwise;
        // any other type returns 0.
        return selectType == 1 ?
                footerButton != null && footerButton.getVisibility() == View.VISIBLE ? R.string.teacher_development_archive_modify_job_title
                        : R.string.teacher_development_archive_add_job_title : 0;
    }

    protected void initViews() {
        // The base form has no free-text area and uses the two rows as appoint time and job.
        textWrapper.setVisibility(View.GONE);
        startKey.setText(R.string.teacher_development_archive_time);
        endKey.setText(R.string.teacher_development_archive_job);
    }

    protected void loadEditData() {
        // For type 1 edits this fills both rows from the record and shows the footer as a delete
        // button; the footer lookup needs the view, so without one there is no delete.
        if (selectType == 1 && !StringUtils.isEmpty(recordJson)) {
            staffMember = GsonUtil.getGson().fromJson(recordJson, StaffMember.class);
            // substring(0, 10) keeps a full "yyyy-MM-dd". The appoint
            // time must be at least ten characters or this throws.
            startValue.setText(staffMember.getAppointTime().substring(0, 10));
            endValue.setText(staffMember.getName());
            categoryId = staffMember.getCategoryId();
            if(getView() != null) {
                footerButton = (Button) getView().findViewById(R.id.footer);
                footerButton.setVisibility(View.VISIBLE);
                footerButton.setOnClickListener(this);
            }
        }
    }

    protected void save() {
        submitForm();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Edit data is filled before the category request is sent.
        loadEditData();

        // new一个CategoryLogic
        dataFetcher = new CategoryLogic(getActivity().getApplicationContext());
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // OK and footer both call save and differ only in submitRequested.
            submitRequested = false;
            save();
        } else if (id == R.id.item_start_time) {
            //插入教师任命时间
            if (datePicker != null) {
                datePicker.showPicker();
            }
        } else if (id == R.id.item_end_time) {
            // 插入聘任职务
            showCategoryPicker();
        } else if (id == R.id.footer) {
            submitRequested = true;
            save();
        }
    }

    private void loadCategories() {
        initHandler();

        // Only type 1 needs the job list, so other types send no request.
        if (selectType == 1) {
            dataFetcher.requestCategoryList(getUserId2(), 0L, "134", new WeakRefResponseListener(this));
        }
    }

    /**
     * 显示分类选择
     */
    private void showCategoryPicker() {
        // The dialog is built from whatever categories are loaded at the tap.
        // It is dropped when the category list arrives, so the next tap rebuilds it.
        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setItemListener(this);
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category category : categories) {
                    categoryPicker.addItemWithData(R.id.custom_id, category.getName(), category);
                }
            }
            // The cancel item has id -1, which onItemSelected ignores, so choosing it changes
            // nothing.
            categoryPicker.addResItem(-1, R.string.cancel);
        }
        categoryPicker.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing and dropping the dialog ties it to this view; showCategoryPicker builds a new
        // one next time.
        if (categoryPicker != null) {
            categoryPicker.clear();
            categoryPicker = null;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) return;

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Reply to the submit: success ends the screen with an empty result, and failure shows
            // the server error and keeps the form.
            case 11012: {
                dismissProgress();
                StaffProfile data = (StaffProfile) response.getData();
                if (data != null && data.getCode() == 1) {
                    final Intent result = new Intent();
                    setResultAndFinish(result);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Category list reply: it stores the list and discards any built dialog so the next
            // tap lists the new items.
            case 1280: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    categories = data.getCategorys();
                    if (categoryPicker != null) {
                        categoryPicker.clear();
                        categoryPicker = null;
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date pickedDate = datePicker.getDate();
            // getDate() must not return null here or after() throws. A rejected date is not kept.
            if (pickedDate.after(new Date())) {
                showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.publish_vr_class_start_time));
            } else {
                // startDate changes only on acceptance, so submitForm sees either a chosen date or
                // null.
                startDate = pickedDate;
                datePicker.hide();
                startValue.setText(DateTimeUtil.formatDate(getActivity(), startDate));
            }
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        // The name fills the job row and the id is kept for submitForm; both come from the same
        // item, so they stay paired.
        if (picker == categoryPicker) {
            int id = item.getId();
            if (id == R.id.custom_id) {
                CategoryResp.Category category = (CategoryResp.Category) item.getData();
                String s = category.getName();
                endValue.setText(StringUtils.nullToEmpty(s));
                categoryId = category.getId();
            }
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // 点击保存时，判断时间段是否为空

        final String start = startValue.getText().toString();
        // Both rows must have text; the first empty one shows a toast and stops the submit.
        if (StringUtils.isEmpty(start)) {
            showShortToast(getFormattedString(R.string.teacher_development_archive_input, R.string.teacher_development_archive_time));
            return;
        }

        // 判断显示名称
        final String end = endValue.getText().toString();
        if (StringUtils.isEmpty(end)) {
            showShortToast(getFormattedString(R.string.teacher_development_archive_input, R.string.teacher_development_archive_job));
            return;
        }

        StaffProfile profile = new StaffProfile(); // 教师档案
        StaffMember staffMember1 = new StaffMember();// 聘任职务
        ArrayList<StaffMember> staffMemberList = new ArrayList<StaffMember>(1);

        // 修改时，提交 kid
        if (staffMember != null) {
            staffMember1.setId(staffMember.getId());
        }

        staffMember1.setName(end);

        staffMember1.setCategoryId(categoryId); // 职务 Id

        // 任命时间
        if (startDate == null) {
            staffMember1.setAppointTime(staffMember.getAppointTime());
        } else {
            staffMember1.setAppointTime(DateTimeUtil.formatDateTime(getActivity(), startDate));
        }

        // "d" 表示删除
        if (footerButton != null && submitRequested) {
            staffMember1.setAction("d");
        }
        // 聘任职务
        staffMemberList.add(staffMember1);
        // 构建聘任职务
        profile.setPositionalTitles(staffMemberList);
        // The titles list is serialized into a JSON string and placed on a user record; the list
        // is then cleared and reused to hold that user, which keeps the title because the string
        // already contains it.
        String data = profile.toJson51();
        StaffMember user = new StaffMember();
        // getUserId2 must be a number string or Long.valueOf throws.
        user.setId(Long.valueOf(getUserId2()));
        user.setPositionalTitlesJson(data);
        staffMemberList.clear();
        staffMemberList.add(user);
        // 基本信息实体赋值
        profile = new StaffProfile();
        profile.setUsers(staffMemberList);

        initHandler();
        showProgress(R.string.submitting_data, false);
        getRecordService().modifyTeacherInfo(profile, new WeakRefResponseListener(this));
    }

    private TeacherRequests getRecordService() {
        // Created once with the application context and reused across submits.
        if (recordService == null) {
            recordService = new TeacherRequests(getActivity().getApplicationContext());
        }
        return recordService;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        // getArguments must be non-null here; a missing select_type reads as 0, and recordJson
        // stays null without a text argument.
        selectType = data.getInt("select_type");
        if (data.containsKey("text")) {
            recordJson = data.getString("text");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfo = Utility.getRequestOptions(getActivity());
        // getPageTitleRes() is called before initViews and loadEditData, so the footer is still null
        // and type 1 always gets the "add" title.
        UIAction.setFragmentTitle(this, getString(getPageTitleRes()));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(userInfo.first));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        View v = view.findViewById(R.id.item_start_time);
        startKey = (TextView) v.findViewById(R.id.key);
        startValue = (TextView) v.findViewById(R.id.value);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.meeting_start_time);
        View v1 = view.findViewById(R.id.item_end_time);
        endKey = (TextView) v1.findViewById(R.id.key);
        endValue = (TextView) v1.findViewById(R.id.value);
        textWrapper = view.findViewById(R.id.text_wrapper);
        UIAction.setKeyTextRes(v1, R.string.meeting_end_time);
        v1.setOnClickListener(this);
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at today and blocks future days, and onConfirm checks again against
        // the current time.
        datePicker.setDate(new Date());
        datePicker.setSelectFutureEnabled(false);

        // initViews runs last, so subclasses can use every view found above.
        initViews();
    }
}
