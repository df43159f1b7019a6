/*
 * Shows one course-creation application loaded from the server and, depending on the launch
 * arguments and the application's audit status, lets a reviewer agree or disagree with it, or lets
 * the applicant edit and resubmit it, delete it or replace its cover. `onCreate` reads the course
 * number and the view mode from the arguments, `onViewCreated` binds every row read-only, and
 * `onActivityCreated` requests the detail. `handleResponse` routes each reply by request id, and
 * `showDetail` fills the rows and sets the status flags (`editable`, `applyPending`,
 * `applyAgreed`). Later clicks, menu picks, image uploads and sub-screen results all read those
 * flags and write into shared fields that `submitCourse` finally packs into a `CourseDetailResp`.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSettings;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@FragmentName(value = "CourseCreateApplyDetailFragment")
public class CourseCreateApplyDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Last detail returned by the server; `submitCourse` writes the edited values back into this
     * object, so fields the screen does not show keep their server values.
     */
    private CourseDetailResp courseDetail;
    private View rootView;
    private String courseNumber;

    private ScrollView scrollView;
    private View emptyView;

    private PrefItemView coverItem;
    private ImageView coverImage;

    private View groupNameView;
    private EditText groupNameEdit;

    private View attributeView;
    private TextView attributeText;

    private View tagView;
    private TextView tagText;

    private View columnView;

    private View sortView;
    private TextView sortText;

    private View openRangeView;
    private TextView openRangeText;
    private View teachingTimeView;
    private TextView teachingTimeText;
    private View teachingPlaceView;
    private TextView teachingPlaceText;
    private View introView;
    private View inputView;
    private FaceEditText introEdit;
    /**
     * From the arguments: false gives the reviewer path (agree/disagree actions), true gives the
     * applicant path where the audit status decides whether editing is allowed.
     */
    private boolean viewBeforeApply;

    /**
     * One dialog shared by the open-range row and the sort row; the two are told apart only by
     * item ids, 0 to 2 for range and 3 to 4 for sort.
     */
    private OptionsDialog rangeMenu;
    /**
     * Column list of the course; submission is refused while this or its list is null, and the
     * column row only reacts to clicks when it is set.
     */
    private CategoryResp category;

    private ImagePicker imagePicker;

    /**
     * Status flags set by `showDetail` from the audit value and cleared in `onDestroyView`, so a
     * recreated view recomputes them from a fresh response.
     */
    private boolean applyPending;
    private boolean editable;
    private boolean applyAgreed;
    private String groupNumber;
    private Button agreeButton;
    private Button disagreeButton;
    private View deleteView;

    /**
     * Path returned by the last successful cover upload; it replaces the logo on submit only when
     * non-empty.
     */
    private String coverUrl;

    private TextView applyResultText;
    private View actionsView;

    /**
     * Apply-category code sent to the server, "1" for the national sort and "2" for the school
     * sort.
     */
    private String sortCode;
    //-1表示未变动  公告范围
    private long openRangeValue = -1;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_create_apply_detail, container, false);
    }

    /**
     * Replies are matched by request id. Only the detail load (295) is not preceded by a progress
     * dialog, so it is the only case that does not dismiss one.
     */
    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when `getActivity()` would be null
        // and the views unusable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Detail load: on any failure the empty view replaces the form, because there is
            // nothing to edit.
            case 295: {
                CourseDetailResp data = (CourseDetailResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    return;
                }

                showDetail(data);
            }
            break;
            // Success here finishes the host with an empty result intent, so the caller learns
            // that the list may have changed.
            case 296: {
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                setResultAndFinish(new Intent());
            }
            break;
            // This reply and the next one close the screen on success; on failure the error is
            // shown and the form stays open for another try.
            case 256: {
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                closeSelf();
            }
            break;
            case 321: {
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                closeSelf();
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Menu ids map to server values, not to their position: id 0 gives range 1, id 1 gives 2, id 2
     * gives 0, and ids 3/4 give sort codes "1"/"2".
     */
    @Override
    public void onItemSelected(OptionsDialog menu, OptionsDialog.OptionItem item) {
        int id = item.getId();

        // Ids 3 and 4 are checked inside this branch too, because the sort choices are shown in
        // the same dialog.
        if (menu == rangeMenu) {
            if (id == 0) { //公开
                openRangeValue = 1;
                openRangeText.setText(R.string.course_group_menu_item_open);
            } else if (id == 1) {
                openRangeValue = 2;//校内
                openRangeText.setText(R.string.course_group_menu_item_school);
            } else if (id == 2) {//不公开
                openRangeValue = 0;
                openRangeText.setText(R.string.course_group_menu_item_close);
            } else if (id == 3) {
                sortText.setText(R.string.create_national_course_sort);
                sortCode = "1";
            } else if (id == 4) {
                sortText.setText(R.string.create_school_course_sort);
                sortCode = "2";
            }
        }
    }

    /**
     * First step of the cover flow: the picked local path is uploaded at once, and the result
     * comes back in `onUploadFinished`.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        picker.upload(path, R.string.uploading_cover_page, false);
    }

    /**
     * An empty path means the upload failed, so `coverUrl` keeps its previous value and the old
     * cover stays on screen.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String path, Response response) {
        dismissProgress();
        if (!StringUtils.isEmpty(path)) {
            coverUrl = path;
            loadCover(coverUrl);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * The detail request is sent once the activity exists; its reply returns through
     * `handleResponse` as request 295.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        initHandler();
        CourseManager mgr = new CourseManager(getActivity());
        // The listener is wrapped in a weak reference so a pending request does not keep a closed
        // fragment alive.
        mgr.getCourseCreateApplyDetail(userId, courseNumber, "course_create_apply_detail", false, new WeakRefResponseListener(this));
    }

    /**
     * Results are dispatched in two passes: image-picker codes first, then codes that only matter
     * when the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // The picker codes 7001 to 7003 are forwarded before the result-code check, so the picker
        // also sees cancelled results.
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the disagree text editor started with code 1: the host is finished so the
            // caller can refresh.
            case 1: {
                setResultAndFinish(new Intent());
                return;
            }
            // Result of the section editor started with code 2: the returned JSON replaces
            // `category`. An empty extra or a parse that yields null keeps the previous columns.
            case 2: {
                if (data != null) {
                    String resp = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resp)) {
                        CategoryResp cr = CategoryResp.fromJson3(resp);
                        if (cr != null) {
                            category = cr;
                        }
                    }
                }
                return;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {//提交创建班级信息
            submitCourse();
        } else if (id == R.id.course_column_view) {
            // The column row does nothing until both the columns and the group number are known
            // from the detail response.
            if (category != null && category.getCategories() != null
                    && !StringUtils.isEmpty(groupNumber)) {
                // A reviewer, or an applicant whose application is pending or agreed, gets the
                // column screen. Otherwise the section editor is opened for a result, which comes
                // back to `onActivityResult` case 2.
                if (!viewBeforeApply || (applyPending || applyAgreed)) {
                    Intent intent = NormalActivity.courseColumnIntent(getActivity(), courseNumber, groupNumber, getString(R.string.course_group_add_column), "", false);
                    intent.putExtra("create_course_by_apply ", true);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.courseSectionIntent(getActivity());
                    if (category != null && category.getCategories() != null) {
                        intent.putExtra("text", category.toJson());
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("course_section_edit", false);
                    }
                    startActivityForResult(intent, 2);
                }
            }
        } else if (id == R.id.agree) {
            //同意该申请  
            CourseDetailResp detail = new CourseDetailResp();
            CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
            // Approval sends only the course id and audit value 2; `courseNumber` must be numeric,
            // or `Long.valueOf` throws `NumberFormatException`.
            courseInfo.setId(Long.valueOf(courseNumber));
            GroupSettings.ApplyStatus status = new GroupSettings.ApplyStatus();
            status.setIsAudit(2);
            courseInfo.setAudit(status);
            detail.setCourseInfo(courseInfo);
            initHandler();
            showProgress(R.string.submitting_data, false);
            // The application context is passed so the request does not hold this activity; the
            // reply arrives in `handleResponse`.
            new CourseManager(getActivity().getApplicationContext()).approveCourseCreate(getUserId2(), detail, new WeakRefResponseListener(this));
        } else if (id == R.id.approval_disagree) {
            //不同意该申请
            Intent disagreeIntent = NormalActivity.editTextIntent(getActivity(), courseNumber, "");
            // Opens a single-text editor for the refusal reason; request code 1 makes an OK result
            // finish this screen in `onActivityResult`.
            EditSingleText.putTextExtras(disagreeIntent, getString(R.string.approval_disagree), null, getString(R.string.disagree_relation_hint),
                    R.string.disagree_relation_hint, getString(R.string.disagree_relation_hint), 3, true, 32);
            disagreeIntent.putExtra("create_course_by_apply ", true);
            startActivityForResult(disagreeIntent, 1);
        } else if (id == R.id.user_avatar) {
            // The chooser opens only when the SD card check passes; otherwise the click has no
            // effect here.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }
        } else if (id == R.id.open_range_view) {
            showRangeMenu(true);
        } else if (id == R.id.sort_view) {
            showRangeMenu(false);
        } else if (id == R.id.delete) {
            initHandler();
            showProgress(R.string.submitting_data, false);
            CourseManager mgr = new CourseManager(getActivity());
            mgr.deleteCourseNotApply(getUserId2(), courseNumber, groupNumber, new WeakRefResponseListener(this));
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops: name, attribute,
     * columns, open range. For example, a blank name with no range chosen reports only the name.
     */
    private void submitCourse() {
        //班级名称
        String groupName = groupNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(groupName)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.course_group_add_name));
        } else if (StringUtils.isEmpty(attributeText.getText().toString().trim())) {//班级属性/权限
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.course_group_attribute_rang));
        } else if (category == null || category.getCategories() == null) {
            showShortToastRes(R.string.course_group_column_empty_toast);
        } else if (openRangeValue == -1) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_open_rang));
        } else {
            CourseDetailResp detail;
            // Starting from the loaded detail keeps server fields this form never edits.
            if (courseDetail == null) {
                detail = new CourseDetailResp();
            } else {
                detail = courseDetail;
            }

            CourseDetailResp.CourseInfo courseInfo;
            if (courseDetail.getCourseInfo() == null) {
                courseInfo = new CourseDetailResp.CourseInfo();
            } else {
                courseInfo = courseDetail.getCourseInfo();
            }

            // Optional values are copied only when non-empty, so clearing a field on screen leaves
            // the server value in the request instead of blanking it.
            if (!StringUtils.isEmpty(coverUrl)) {
                courseInfo.setLogo(coverUrl);
            }
            //班级名称
            courseInfo.setName(groupName);
            if (openRangeValue != -1) {//班级公告公开范围
                courseInfo.setOpenRange(openRangeValue);
            }
            // 班级栏目
            courseInfo.setCategorys(category.getCategories());

            // The sort code is sent only when the sort row shows text and a code has been chosen
            // or loaded.
            if (sortText != null && !StringUtils.isEmpty(sortText.getText().toString())) {//班级申请分类
                if (!StringUtils.isEmpty(sortCode)) {
                    courseInfo.setCategory(StringUtils.clean(sortCode));
                }
            }

            if (teachingTimeText != null && !StringUtils.isEmpty(teachingTimeText.getText().toString())) {//授课时间
                courseInfo.setTeachingTime(StringUtils.clean(teachingTimeText.getText().toString()));
            }
            if (teachingPlaceText != null && !StringUtils.isEmpty(teachingPlaceText.getText().toString())) {//授课地点
                courseInfo.setTeachingPlace(StringUtils.clean(teachingPlaceText.getText().toString()));
            }
            if (introEdit != null && !StringUtils.isEmpty(introEdit.getText().toString())) {//班级简介
                courseInfo.setDescription(StringUtils.clean(introEdit.getText().toString()));
            }
            detail.setCourseInfo(courseInfo);

            //开始提交信息
            initHandler();
            showProgress(R.string.submitting_data, false);
            // The submission goes through `GroupManager`, not `CourseManager`; its reply is
            // handled in `handleResponse` like the other requests.
            new GroupManager(getActivity().getApplicationContext()).addCourseGroup(detail, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Shows the server image as a circle thumbnail, using the same placeholder while loading, for
     * an empty URI and on failure.
     */
    private void loadCover(String coverUrl) {
        // The image is only fetched when external storage is mounted, because the options cache it
        // on disk; otherwise the placeholder is shown.
        if (!StringUtils.isEmpty(coverUrl) && FileUtil.isExternalStorageMounted()) {
            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_course_cover_small)
                    .showImageForEmptyUri(R.drawable.ic_course_cover_small)
                    .showImageOnFail(R.drawable.ic_course_cover_small).postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            // The stored path is turned into its thumbnail URL before display.
            String url = ServerUrls.toThumbUrl(coverUrl);
            ImageDisplayUtils.displayImage(coverImage, url, options);
        } else {
            // Any pending load is cancelled first, so a late download cannot replace the
            // placeholder set on the next line.
            ImageDisplayUtils.cancelDisplay(coverImage);
            coverImage.setImageResource(R.drawable.ic_course_cover_small);
        }
    }

    /**
     * Order matters: the status flags, and `editable` most of all, are set before the field rows,
     * because each empty row stays visible only when editing is allowed.
     */
    private void showDetail(CourseDetailResp data) {
        courseDetail = data;
        CourseDetailResp.CourseInfo info = data.getCourseInfo();
        // A response without course info is handled like a failed load.
        if (info == null) {
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // Kept for the column screen, the section editor and delete, all of which need the group
        // number.
        groupNumber = info.getGroupNumber();
        GroupSettings.ApplyStatus applyStatus = info.getAudit();
        if (applyStatus != null) {
            Integer applyResult = applyStatus.getIsAudit();
            if (applyResult != null) {
                // Reviewer path: statuses 1, 2 and 3 show the server's description, while status 0
                // reveals the agree/disagree buttons.
                if (!viewBeforeApply) {
                    if (applyResult == 2 || applyResult == 1 || applyResult == 3) {
                        applyResultText.setVisibility(View.VISIBLE);
                        applyResultText.setText(StringUtils.clean(applyStatus.getDescribe()));
                    } else if (applyResult == 0) {
                        applyResultText.setVisibility(View.GONE);
                        actionsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Applicant path: status 1 turns on editing through `enableEditing`; statuses
                    // 2 and 0 only set a flag and show a status line.
                    if (applyResult == 1) {//允许编辑
                        editable = true;
                        enableEditing();
                    } else if (applyResult == 2) {//不允许编辑
                        applyAgreed = true;
                        applyResultText.setVisibility(View.VISIBLE);
                        applyResultText.setText(StringUtils.clean(applyStatus.getDescribe()));
                    } else if (applyResult == 0) {//未审核
                        applyPending = true;
                        applyResultText.setVisibility(View.VISIBLE);
                        applyResultText.setText(R.string.create_course_wait_apply_result);
                    }
                }
            }
        } else {
            actionsView.setVisibility(View.GONE);
        }

        // This local variable shadows the field, so loading the server logo does not count as a
        // new upload on submit.
        String coverUrl = info.getLogo();
        //封面
        loadCover(coverUrl);

        //班级名称
        if (!StringUtils.isEmpty(info.getName())) {
            groupNameEdit.setText(info.getName());
        } else {
            groupNameView.setVisibility(View.GONE);
        }
        //属性
        if (!StringUtils.isEmpty(info.getAttribute())) {
            // A row with no value is hidden unless editing is on, so read-only viewers never see
            // blank rows.
            attributeText.setText(info.getAttribute());
        } else {
            attributeView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
        //标签
        StringBuilder sb = null;
        if (!StringUtils.isEmpty(info.getTag1())) {
            sb = new StringBuilder();
            sb.append(info.getTag1());
        }
        if (!StringUtils.isEmpty(info.getTag2())) {
            if (sb != null) {
                sb.append(" ").append(info.getTag2());
            }
        }
        if (!StringUtils.isEmpty(info.getTag3())) {
            if (sb != null) {
                sb.append(" ").append(info.getTag3());
            }
        }

        if (sb != null) {
            tagText.setText(sb.toString());
        } else {
            tagView.setVisibility(View.GONE);
        }

        //公告显示范围
        Long open = info.getOpenRange();
        // A known range seeds `openRangeValue` and its label, so an unchanged form still passes
        // the range check on submit.
        if (info.getOpenRange() != null) {
            if (open == 1) {
                openRangeValue = 1;
                openRangeText.setText(R.string.course_group_menu_item_open);
            } else if (open == 2) {
                openRangeValue = 2;//校内
                openRangeText.setText(R.string.course_group_menu_item_school);
            } else if (open == 0) {//不公开
                openRangeValue = 0;
                openRangeText.setText(R.string.course_group_menu_item_close);
            }
        } else {
            openRangeView.setVisibility(View.GONE);
        }

        //班级栏目
        if (info.getCategorys() != null && !info.getCategorys().isEmpty()) {
            //班级栏目不为空的情况下才 进入
            category = new CategoryResp();
            // The list is wrapped in a `CategoryResp` so the column click and submit use the same
            // object that the section editor later replaces.
            category.setCategories((ArrayList) info.getCategorys());
        } else {
            columnView.setVisibility(View.GONE);
        }
        //申请分类
        if (!StringUtils.isEmpty(info.getCategory())) {
            // Any code other than "1" shows the school label; for example "2" shows the school
            // sort and "1" the national sort.
            if (!StringUtils.isEmpty(info.getCategory())) {
                sortCode = info.getCategory();
                sortText.setText(StringUtils.nullSafeEquals("1", info.getCategory()) ? R.string.create_national_course_sort : R.string.create_school_course_sort);
            }
        } else {
            // Same rule as the other optional rows: an empty sort row is shown only for editing.
            sortView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
        if (!StringUtils.isEmpty(info.getTeachingTime())) {//授课时间
            teachingTimeText.setText(info.getTeachingTime());
        } else {
            teachingTimeView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        if (!StringUtils.isEmpty(info.getTeachingPlace())) {//授课地点
            teachingPlaceText.setText(info.getTeachingPlace());
        } else {
            teachingPlaceView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        if (!StringUtils.isEmpty(info.getDescription())) {//班级简介(对此课程的描述)
            introEdit.setText(info.getDescription());
        } else {
            introView.setVisibility(editable ? View.VISIBLE : View.GONE);
            inputView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With `openRange` true the dialog lists the three range choices, otherwise the two sort
     * choices; their ids decide the branch in `onItemSelected`.
     */
    private void showRangeMenu(boolean openRange) {
        // A dialog already on screen is left as it is, so a second tap cannot rebuild it while it
        // is open.
        if (rangeMenu == null || !rangeMenu.isShowing()) {
            if (rangeMenu == null) {
                rangeMenu = new OptionsDialog(getActivity());
                rangeMenu.setItemListener(this);
            }
            // The shared dialog is cleared before refilling, so range and sort items never mix.
            rangeMenu.clear();
            if (openRange) {
                rangeMenu.addResItemWithData(0, R.string.course_group_menu_item_open, Integer.valueOf(1));
                rangeMenu.addResItemWithData(1, R.string.course_group_menu_item_school, Integer.valueOf(2));
                rangeMenu.addResItemWithData(2, R.string.course_group_menu_item_close, Integer.valueOf(0));
            } else {
                rangeMenu.addResItemWithData(3, R.string.create_national_course_sort, Integer.valueOf(1));
                rangeMenu.addResItemWithData(4, R.string.create_school_course_sort, Integer.valueOf(2));
            }
            rangeMenu.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        courseNumber = args.getString("course_number");
        viewBeforeApply = args.getBoolean("view_course_detial_info_before_apply_success");
        // Without a course number there is nothing to load, so the screen closes itself right
        // away.
        if (StringUtils.isEmpty(courseNumber)) {
            closeSelf();
        }
    }

    /**
     * The dialog and the picker are rebuilt lazily by `showRangeMenu` and `getImagePicker`, so
     * dropping them here is enough.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rangeMenu != null) {
            if (rangeMenu.isShowing()) {
                rangeMenu.hide();
            }
            rangeMenu = null;
        }

        // `release` is called before the reference is dropped so the picker can free what it
        // holds.
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
        // Cleared so the next `showDetail` starts from a read-only state.
        applyPending = false;
        applyAgreed = false;
        editable = false;
    }

    /**
     * Called only from `showDetail` when the status allows editing; it adds the submit button and
     * the delete row and makes the editable rows clickable or writable.
     */
    private void enableEditing() {
        UIAction.setRightImageButton(rootView, R.drawable.ic_ok, this);
        coverItem.setArrowVisible(true);
        coverItem.setOnClickListener(this);
        attributeView.setOnClickListener(this);
        sortView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        sortView.setOnClickListener(this);
        openRangeView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        openRangeView.setOnClickListener(this);
        groupNameEdit.setEnabled(true);
        teachingTimeText.setEnabled(true);
        teachingPlaceText.setEnabled(true);
        introEdit.setEnabled(true);
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    /**
     * Every row starts read-only, with arrows hidden and inputs disabled; only `enableEditing`
     * turns them back on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        UIAction.setFragmentTitleRes(this, R.string.create_course_info);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        emptyView = view.findViewById(R.id.empty_view);

        coverItem = (PrefItemView) view.findViewById(R.id.user_avatar);
        coverImage = (ImageView) view.findViewById(R.id.avatar);
        coverImage.setOnClickListener(this);
        coverItem.setValueView(coverImage);

        groupNameView = view.findViewById(R.id.group_name_view);
        UIAction.setKeyTextRes(groupNameView, R.string.course_group_add_name);
        groupNameEdit = (EditText) groupNameView.findViewById(R.id.value);

        attributeView = view.findViewById(R.id.group_attribute_view);
        UIAction.setKeyTextRes(attributeView, R.string.course_group_attribute_rang);
        attributeText = (TextView) attributeView.findViewById(R.id.value);

        tagView = view.findViewById(R.id.course_tag_view);
        UIAction.setKeyTextRes(tagView, R.string.course_group_add_tag);
        tagText = (TextView) tagView.findViewById(R.id.value);

        columnView = view.findViewById(R.id.course_column_view);
        columnView.setOnClickListener(this);
        UIAction.setKeyTextRes(columnView, R.string.course_group_add_column);

        sortView = view.findViewById(R.id.sort_view);
        sortText = (TextView) sortView.findViewById(R.id.value);
        UIAction.setKeyTextRes(sortView, R.string.create_course_sort);
        UIAction.setValueHintRes(sortView, R.string.hint_optional);

        openRangeView = view.findViewById(R.id.open_range_view);
        UIAction.setKeyTextRes(openRangeView, R.string.course_group_add_open_rang);
        openRangeText = (TextView) openRangeView.findViewById(R.id.value);
        teachingTimeView = view.findViewById(R.id.teaching_time_view);
        UIAction.setKeyTextRes(teachingTimeView, R.string.create_course_teaching_time);
        teachingTimeText = (TextView) teachingTimeView.findViewById(R.id.value);
        UIAction.setValueHintRes(teachingTimeView, R.string.hint_optional);

        teachingPlaceView = view.findViewById(R.id.teaching_place_view);
        UIAction.setKeyTextRes(teachingPlaceView, R.string.create_course_teaching_place);
        teachingPlaceText = (TextView) teachingPlaceView.findViewById(R.id.value);
        UIAction.setValueHintRes(teachingPlaceView, R.string.hint_optional);
        introView = view.findViewById(R.id.course_introduction_view);
        introView.findViewById(R.id.arrow).setVisibility(View.GONE);
        UIAction.setKeyTextRes(introView, R.string.create_course_introduction);
        UIAction.setBackgroundKeepPadding(introView, R.drawable.bg_pref_item_divider_none);
        inputView = view.findViewById(R.id.input_view);
        UIAction.setBackgroundKeepPadding(inputView, R.drawable.bg_item_normal);
        introEdit = (FaceEditText) view.findViewById(R.id.text);
        introEdit.setHint(R.string.home_work_manage_input_tip);
        // The intro field's layout params are copied and given zero margins so it lines up with
        // the surrounding rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(introEdit.getLayoutParams());
        params.setMargins(0, 0, 0, 0);
        introEdit.setLayoutParams(params);

        applyResultText = (TextView) view.findViewById(R.id.apply_result_view);
        actionsView = view.findViewById(R.id.actions);
        agreeButton = (Button) view.findViewById(R.id.agree);
        agreeButton.setOnClickListener(this);
        disagreeButton = (Button) view.findViewById(R.id.approval_disagree);
        disagreeButton.setOnClickListener(this);
        deleteView = view.findViewById(R.id.delete);

        // These defaults undo any arrows and input the layout shows by default, so viewers who may
        // not edit see plain values.
        coverItem.setArrowVisible(false);
        groupNameView.findViewById(R.id.arrow).setVisibility(View.GONE);
        attributeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        tagView.findViewById(R.id.arrow).setVisibility(View.GONE);
        sortView.findViewById(R.id.arrow).setVisibility(View.GONE);
        openRangeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);
        groupNameEdit.setEnabled(false);
        teachingTimeText.setEnabled(false);
        teachingPlaceText.setEnabled(false);
        introEdit.setEnabled(false);
    }

    /**
     * The picker is created on first use, with this fragment as host, path listener and upload
     * listener.
     */
    private ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, this, this);
            // Picked images are cropped to a 64 by 45 output before upload.
            imagePicker.setOutputSize(64, 45);
        }
        return imagePicker;
    }

}
