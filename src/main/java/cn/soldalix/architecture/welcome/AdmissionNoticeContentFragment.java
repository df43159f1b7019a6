/*
 * Collects the fields of an admission notice (logo, background, title, start and end dates, an
 * optional year system, subjects picked from a server-loaded category list, and detail text) and
 * returns them to the caller as JSON under the "text" extra. When the caller passes existing
 * content as JSON, onActivityCreated parses it and prefills the form before it requests
 * categories, so the category rows built from the reply can show the restored subjects as checked.
 * The logo arrives through the ImagePicker pick-and-upload callbacks, the background through a
 * child screen's result with request code 1, and both dates through one shared DateHourPicker
 * whose target is chosen by isStartTimeSelecting. selectedValues and selectedNames are parallel
 * selection lists toggled together by row clicks; the values go into the returned result, the
 * names into a preview built from the same fields.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionContent;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ActionListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 招生公告内容录入
 *
 */

@FragmentName("AdmissionNoticeContentFragment")
public class AdmissionNoticeContentFragment extends BaseFragment2 implements PickerBase.PickerListener, KeyboardListener,
        ImagePicker.ImagePickerCallback, ImagePicker.ImageUploadListener, ActionListener, DialogInterface.OnClickListener {

    /**
     * JSON of previously entered content; when it is empty, onActivityCreated skips prefilling and
     * the form starts blank.
     */
    @SimpleAutowire("text")
    String mJsonInfo;

    /**
     * Created lazily by getUploadHelper and released and nulled in onDestroyView, so reach it only
     * through that getter.
     */
    private ImagePicker uploadHelper;
    /**
     * Set only by prefill or a successful upload; submitting is refused while it is empty.
     */
    private String logoUrl;
    private ImageView logoView;

    /**
     * Set by prefill or by the request-code-1 result of the background chooser; submitting is
     * refused while it is empty.
     */
    private String backgroundUrl;
    private ScaleFixedImageView backgroundView;

    private EditText titleEdit;

    private TextView startTimeView;
    /**
     * Both dates stay null until prefilled or confirmed in the picker, and hasInput counts a
     * non-null one as entered input.
     */
    private Date startTime;
    private TextView endTimeView;
    private Date endTime;

    //当前是否选择的是开始时间(相对于结束时间)
    private boolean isStartTimeSelecting;

    private EditText yearSystemEdit;
    private DateHourPicker datePicker;

    /**
     * Kept so the DialogInterface click handler can tell that a click came from the exit dialog.
     */
    private CustomDialog confirmDialog;
    private LinearLayout selectBasicView;
    private FaceEditText detailEdit;

    //科目
    private ArrayList<String> selectedValues;
    /**
     * Display names kept in step with selectedValues by the row click handler; only the preview
     * uses them, while the returned result carries the values.
     */
    private ArrayList<String> selectedNames;

    /**
     * Parsed prefill content; null means there is nothing to restore.
     */
    private AdmissionContent noticeContent;

    public static Intent newIntent(Context context, String jsonStr) {
        Intent intent = BaseFragment2.createActivityIntent(context, AdmissionNoticeContentFragment.class);
        IntentExtras.put(intent, AdmissionNoticeContentFragment.class, jsonStr);
        NormalActivity.setAdjustResize(intent);
        return intent;
    }

    /**
     * 有没有输入内容
     *
     * @return 输入了内容true, 否则false.
     */
    private boolean hasInput() {
        // True as soon as any one field holds something: an image URL, either date, at least one
        // subject value, or text that is non-blank after trimming; a null selectedValues counts as
        // no subjects.
        return !StringUtils.isEmpty(logoUrl) || !StringUtils.isEmpty(backgroundUrl) || startTime != null
                || endTime != null || !(selectedValues == null || selectedValues.isEmpty())
                || !StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || !StringUtils.isEmpty(yearSystemEdit.getText().toString().trim())
                || !StringUtils.isEmpty(detailEdit.getText().toString().trim());
    }

    /**
     * Copies noticeContent into the fields and views; it relies on the views found in
     * onViewCreated, which runs before onActivityCreated calls it.
     */
    private void fillFromNotice(){
        if (noticeContent == null) {
            return;
        }

        //标志
        logoUrl = noticeContent.getLogo();
        //背景
        backgroundUrl = noticeContent.getBackground();
        //加载标志
        if (!StringUtils.isEmpty(logoUrl)) {
            ImageLoader.loadImage(getActivity(), logoView, logoUrl);
        }

        //加载背景
        if (!StringUtils.isEmpty(backgroundUrl)) {
            ImageLoader.loadImage(getActivity(), backgroundView, backgroundUrl);
        }

        //标题
        titleEdit.setText(StringUtils.nullToEmpty(noticeContent.getTitle()));

        //开始时间
        String start = noticeContent.getStartTime();
        String end = noticeContent.getEndTime();

        // A date string that is empty or fails to parse leaves the field null and its label
        // unchanged, so that date must be picked again before submitting.
        if (!StringUtils.isEmpty(start)) {
            Date startDate = DateUtils.parse(getActivity(), start);
            if (startDate != null) {
                startTime = startDate;
                startTimeView.setText(DateUtils.formatDate(startDate));
            }
        }

        if (!StringUtils.isEmpty(end)) {
            Date endDate = DateUtils.parse(getActivity(), end);
            if (endDate != null) {
                endTime = endDate;
                endTimeView.setText(DateUtils.formatDate(endDate));
            }
        }

        //学制
        yearSystemEdit.setText(StringUtils.nullToEmpty(noticeContent.getYearSystem()));
        //详情
        detailEdit.setText(StringUtils.nullToEmpty(noticeContent.getDetail()));
        //科目
        String sub = noticeContent.getSubjects();
        // Subjects are stored as one comma-joined string; for example "3,7,3" adds the values 3
        // and 7 once each, because contains() skips repeats. Only values are restored here;
        // selectedNames is not touched.
        if (!StringUtils.isEmpty(sub)) {
            String[] subArray = sub.split(",");
            if (subArray != null && subArray.length > 0) {
                if (selectedValues == null) {
                    selectedValues = new ArrayList<>();
                }
                for (String str : subArray) {
                    if (!selectedValues.contains(str)) {
                        selectedValues.add(str);
                    }
                }
            }
        }
    }

    @Override
    public boolean confirmExit() {
        // Returning true holds the exit back while the dialog asks for confirmation; with nothing
        // entered it returns false and the caller carries on closing.
        if (hasInput()) {
            confirmDialog = UIAction.createExitDialog((Context) getActivity(), this);
            confirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Builds the picker on first use with this fragment as every callback, an output size of 64 by
     * 45 and a non-circular crop.
     */
    public ImagePicker getUploadHelper() {
        if (uploadHelper == null) {
            uploadHelper = new ImagePicker(getActivity(), this, this, this);
            uploadHelper.setOutputSize(64, 45);
            uploadHelper.setCircleCrop(false);
        }
        return uploadHelper;
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms){
        super.onPermissionGranted(requestCode, perms);
        getUploadHelper().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void onBackClick(View view, int id) {
        // Hides the keyboard before leaving so it does not stay on screen over the previous page.
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        super.onBackClick(view, id);
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        // Validates in a fixed order and stops at the first missing item with a toast: logo,
        // background, start, end, subjects, then detail. The year system is optional, and a blank
        // title falls back to the default notice title.
        super.onLeftButtonClick(view, id);

        //logo
        if (StringUtils.isEmpty(logoUrl)) {
            showShortToast(getString(R.string.please_upload_logo_fmt, getString(R.string.admission_content_logo)));
            return;
        }

        //背景
        if (StringUtils.isEmpty(backgroundUrl)) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_content_background)));
            return;
        }

        //开始时间
        if (startTime == null) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_content_start_time)));
            return;
        }

        //结束时间
        if (endTime == null) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_content_end_time)));
            return;
        }

        //学制 不是必须的
        String yearSystem = yearSystemEdit.getText().toString().trim();

        // 科目
        if (selectedValues == null || selectedValues.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_content_basic_info)));
            return;
        }

        //标题
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.admission_notice);
        }

        //详情
        String detail = detailEdit.getText().toString().trim();
        if (StringUtils.isEmpty(detail)) {
            showShortToast(getString(R.string.please_input_fmt, getString(R.string.publish_input_detail_hint)));
            return;
        }

        // Dates are widened to whole days, the start to the beginning of its day and the end to
        // the end of its day, so a notice from one date to the same date covers that full day.
        AdmissionContent admissionTuition = new AdmissionContent();
        //背景
        admissionTuition.setBackground(backgroundUrl);
        //标志
        admissionTuition.setLogo(logoUrl);
        //标题
        admissionTuition.setTitle(title);
        //学制
        admissionTuition.setYearSystem(yearSystem);
        //开始时间
        admissionTuition.setStartTime(DateUtils.formatServerTime(DateUtils.startOfDay(startTime)));
        //结束时间
        admissionTuition.setEndTime(DateUtils.formatServerTime(DateUtils.endOfDay(endTime)));
        //科目
        StringBuilder builder = new StringBuilder();
        // Joins values with commas and drops the trailing one, e.g. [3, 7] gives "3,7," and then
        // "3,7"; the list cannot be empty here because of the subject check above, so deleteCharAt
        // always has a character to remove.
        for (String temp : selectedValues){
            builder.append(temp).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        admissionTuition.setSubjects(builder.toString());
        //详情
        admissionTuition.setDetail(detail);
        Intent intent = new Intent();
        // The caller reads the finished content as JSON from the "text" extra.
        intent.putExtra("text", Utility.toJson(admissionTuition));
        setResultAndFinish(intent);
    }

    @Override
    public void onDateConfirmed() {
        // Applies the picker's date to whichever field opened it; on any rejection the toast is
        // shown and the picker stays open so another date can be chosen.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        // Compared with the current instant, so any date earlier than now is refused.
        if (new Date().after(date)) {
            showToastRes(R.string.admission_notice_time_after_toast);
            return;
        }

        if (isStartTimeSelecting) {
            // Equal dates pass both order checks; e.g. a start of 5 May with an end of 4 May is
            // refused, while start and end both on 5 May are kept.
            if (endTime != null && endTime.before(date)) {
                showToastRes(R.string.admission_content_end_time_after);
                return;
            }
            startTime = date;
            startTimeView.setText(DateUtils.formatDate(date));
        } else {
            if (startTime != null && date.before(startTime)) {
                showToastRes(R.string.admission_content_end_time_before);
                return;
            }
            endTime = date;
            endTimeView.setText(DateUtils.formatDate(date));
        }
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefill must come before the category request so that, when the reply arrives,
        // fillCategories can check the restored subjects.
        if (!StringUtils.isEmpty(mJsonInfo)){
            noticeContent = Utility.fromJson(mJsonInfo, AdmissionContent.class);
            fillFromNotice();
        }

        HashMap<String, String> param = new HashMap<>();
        // Category request for this screen; its reply is recognised in handleResponse by
        // request id 1280.
        param.put("type", "306");
        param.put("isDefault", "0");

        CategoryLogic request = new CategoryLogic(getActivity());
        request.requestCategories(param, getUserId(), 0L, "6", false, getResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 7001 to 7003 belong to the image picker and go to it whatever the result
        // code; any other code is handled only when the result is OK and carries data, so a
        // cancelled result never reaches super.
        switch (requestCode) {
            case 7001: {
                getUploadHelper().onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 7002:
                getUploadHelper().onActivityResult(requestCode, resultCode, data);
                break;
            case 7003: {
                getUploadHelper().onActivityResult(requestCode, resultCode, data);
                break;
            }
            default:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    switch (requestCode) {
                        case 1: {
                            // Code 1 is the background chooser started from onClick; an empty URL
                            // leaves the current background in place.
                            String url = data.getStringExtra("text");
                            if (StringUtils.isEmpty(url)) {
                                return;
                            }
                            backgroundUrl = url;
                            ImageLoader.loadImage(getActivity(), backgroundView, backgroundUrl);
                            break;
                        }
                        default:
                            super.onActivityResult(requestCode, resultCode, data);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        // Dismissing the picker without a choice leaves both dates as they were.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click first closes an open date picker, so it never stays up over another action.
        if (datePicker != null) {
            datePicker.hide();
        }
        if (id == R.id.school_avatar_item) {  //标志
            getUploadHelper().showChooser();

        } else if (id == R.id.background_item) { //背景
            Intent intent = SelectAdmissionNoticeAvatarFragment.newIntent(getActivity(), StringUtils.nullToEmpty(backgroundUrl)
                    , getString(R.string.admission_content_background), "2");
            startActivityForResult(intent, 1);

        } else if (id == R.id.start_time_item) { //开始时间
            isStartTimeSelecting = true;

            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }

        } else if (id == R.id.end_time_item) { //结束时间
            // The end date is checked against the start date in onDateConfirmed, so the end picker
            // refuses to open until a start date exists.
            isStartTimeSelecting = false;
            // 先选开始时间
            if (startTime == null) {
                showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_content_start_time)));
                return;
            }

            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }

        } else if (id == R.id.save_template) {  //保存为模板

            // The preview takes only the fields that are filled, so it works on a partial form;
            // unlike the submitted result it carries subject names and raw Date values.
            AdmissionTemplate template = new AdmissionTemplate();
            //标志
            if (StringUtils.isNotEmpty(logoUrl)) {
                template.setLogo(logoUrl);
            }
            //背景
            if (StringUtils.isNotEmpty(backgroundUrl)) {
                template.setBackground(backgroundUrl);
            }
            //标题
            String title = titleEdit.getText().toString().trim();
            if (StringUtils.isNotEmpty(title)) {
                template.setTitle(title);
            }
            //科目
            if (Utility.isNotEmpty((Collection) selectedNames)) {
                template.setSubjects(selectedNames);
            }

            //开始时间
            if (startTime != null) {
                template.setStartTime(startTime);
            }

            //结束时间
            if (endTime != null) {
                template.setEndTime(endTime);
            }

            //详情
            String content = detailEdit.getText().toString().trim();
            if (StringUtils.isNotEmpty(content)) {
                template.setContent(content);
            }

            Intent intent = AdmissionPreview.newIntent(getActivity());
            intent.putExtra("text", Utility.toJson(template));
            startActivity(intent);

        } else if (id == R.id.group) {
            // Each row carries its Category as a tag set in fillCategories; a click toggles the
            // value and the name together, keeping the two lists in step.
            CategoryResp.Category category = (CategoryResp.Category) v.getTag();
            if (category == null) {
                return;
            }

            String value = category.getValue();
            String name = String.valueOf(category.getName());

            if (selectedValues == null) {
                selectedValues = new ArrayList<>();
            }

            if (selectedNames == null) {
                selectedNames = new ArrayList<>();
            }

            if (selectedValues.contains(value)) {
                selectedValues.remove(value);
                selectedNames.remove(name);
            } else {
                selectedValues.add(value);
                selectedNames.add(name);
            }

            // The checkbox is disabled in fillCategories, so its state changes only here, from the
            // updated selection.
            CheckBox check = (CheckBox) v.findViewById(R.id.checkbox);
            if (check == null) {
                return;
            }

            check.setChecked(selectedValues.contains(value));
        } else if (id == R.id.title_left_img_btn) {
            // When confirmExit shows the dialog, the click is consumed and closing waits for the
            // dialog.
            if (confirmExit()) {
                return;
            }

            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view; the next getUploadHelper call then builds a fresh
        // picker.
        if (uploadHelper != null) {
            uploadHelper.release();
            uploadHelper = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.admission_title);

        // The layout measures keyboard changes and reports them to this fragment through the
        // KeyboardListener methods below.
        final DetectKeyboardRelativeLayout relativeLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        relativeLayout.setCallback(this);
        relativeLayout.setDetectOnMeasure(true);

        //基础信息
        View basic = view.findViewById(R.id.content_basic_item);
        //标题
        TextView basicTitle = (TextView) basic.findViewById(R.id.section_title);
        basicTitle.setText(R.string.admission_content_basic_info);

        //logo
        View logo = view.findViewById(R.id.school_avatar_item);
        logo.setOnClickListener(this);
        logoView = (ImageView) logo.findViewById(R.id.icon);
        //标题
        TextView logoTitle = (TextView) logo.findViewById(R.id.key);
        logoTitle.setText(R.string.admission_content_logo);

        //背景
        View background = view.findViewById(R.id.background_item);
        //标题
        TextView backgroundTitle = (TextView) background.findViewById(R.id.key);
        backgroundTitle.setText(R.string.admission_content_background);
        backgroundView = (ScaleFixedImageView) background.findViewById(R.id.icon);
        background.setOnClickListener(this);

        //标题
        View contentTitle = view.findViewById(R.id.content_title_item);
        TextView contentTitleTitle = (TextView) contentTitle.findViewById(R.id.key);
        contentTitleTitle.setText(R.string.admission_content_title);
        titleEdit = (EditText) contentTitle.findViewById(R.id.value);
        //设置默认值
        titleEdit.setText(R.string.admission_notice);

        //开始时间
        startTimeView = UIAction.initOptionalItem(view, R.id.start_time_item,
                R.string.admission_content_start_time, this, false);

        //结束时间
        endTimeView = UIAction.initOptionalItem(view, R.id.end_time_item,
                R.string.admission_content_end_time, this, false);

        //学制
        View yearSystem = view.findViewById(R.id.year_system_item);
        TextView yearSystemTitle = (TextView) yearSystem.findViewById(R.id.key);
        yearSystemTitle.setText(R.string.admission_content_year_system);
        yearSystemEdit = (EditText) yearSystem.findViewById(R.id.value);
        yearSystemEdit.setHint(R.string.hint_optional);
        //隐藏箭头
        View yearCheck = yearSystem.findViewById(R.id.arrow);
        yearCheck.setVisibility(View.INVISIBLE);

        // Dates only: the hour column is turned off and the picker starts at the current date.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);

        //科目
        View select = view.findViewById(R.id.content_basic_select_item);
        selectBasicView = (LinearLayout) view.findViewById(R.id.select_basic_view);
        TextView selectTitle = (TextView) select.findViewById(R.id.section_title);
        selectTitle.setText(R.string.admission_content_select_item);

        //保存为模板
        Button templateSave = (Button) view.findViewById(R.id.save_template);
        templateSave.setOnClickListener(this);
        // Made visible and relabelled as a preview button; its click builds the template preview
        // in onClick.
        templateSave.setVisibility(View.VISIBLE);
        templateSave.setText(R.string.select_images_previews);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        //详情
        detailEdit = (FaceEditText) view.findViewById(R.id.text_wrapper).findViewById(R.id.text);
        detailEdit.setHint(R.string.publish_input_detail_hint);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.admission_notice_content;
    }

    /**
     * Keyboard listener callbacks this screen does not react to: scroll changes are ignored, and
     * refresh and touch interception both return false.
     */
    @Override
    public void onScrollChanged(boolean scrollStateChanged, int l, int t, int oldl, int oldt) {

    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public boolean isTouchIntercepted(int ev) {
        return false;
    }

    @Override
    public void onPickerHidden(int id) {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the category reply is handled here; a missing body or a code other than 1 shows the
        // server error and leaves the current rows untouched.
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.handleResponse(response);
        } else {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }

            fillCategories(resp);

        }
    }

    /**
     * Rebuilds the subject rows from scratch on every reply, so repeated replies never duplicate
     * rows; a null category list leaves the section empty.
     */
    private void fillCategories(CategoryResp resp) {
        if (selectBasicView == null) {
            return;
        }

        // 先清除所有的选项
        selectBasicView.removeAllViews();

        if (resp == null || resp.getCode() != 1) {
            return;
        }

        List<CategoryResp.Category> list = resp.getCategories();
        if (list == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (CategoryResp.Category category : list) {
            View v = inflater.inflate(R.layout.pref_item_with_check, selectBasicView, false);
            selectBasicView.addView(v);
            View btn = v.findViewById(R.id.group);
            btn.setOnClickListener(this);
            btn.setTag(category);
            CheckBox check = (CheckBox) v.findViewById(R.id.checkbox);
            check.setEnabled(false);
            // Rows show as checked when their value was restored by fillFromNotice or toggled
            // earlier.
            check.setChecked(selectedValues != null && selectedValues.contains(String.valueOf(category.getValue())));
            TextView key = (TextView) v.findViewById(R.id.key);
            key.setText(StringUtils.nullToEmpty(category.getName()));
        }
    }

    @Override
    public void onImagePicked(ImagePicker uploadHelper, String path) {
        // The picked local file is uploaded straight away, and the resulting URL comes back in
        // onImageUploaded.
        uploadHelper.upload(path, getString(R.string.uploading_cover_page_fmt, getString(R.string.admission_content_logo)), false);
    }

    @Override
    public void onImageUploaded(ImagePicker uploadHelper, String url, Response r) {
        hideProgress();
        // A non-empty URL replaces the logo; otherwise the previous logo is kept and the response
        // error is shown.
        if (StringUtils.isNotEmpty(url)) {
            logoUrl = url;
            ImageLoader.loadImage(getActivity(), logoView, logoUrl);
        } else {
            UIAction.showResponseError(this, getContext(), r, 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button of the exit dialog closes the screen, because which is not checked.
        if (dialog == confirmDialog) {
            closeSelf();
        }
    }

}
