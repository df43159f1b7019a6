/*
 * Builds and sends a homework post in a group, adding a course, a homework type, a view-permission
 * choice, a chapter, a reference answer, a parent-appraisal switch and an optional send time to
 * the shared publish screen. Each choice comes back through onActivityResult under the request
 * code its onClick branch used, and the type and permission choices are saved per user and group
 * in UserSettings. On the send button, reference-answer attachments are uploaded one at a time:
 * uploadNextReferenceMedia starts a request, handleResponse receives it, and attachMediaUrl stores
 * the URL and starts the next. When the arguments ask to create homework, the built message
 * becomes a homework JSON result for the calling activity rather than going through submitMessage.
 */
package cn.soldalix.architecture.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Homework;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 发布作业
 */
@FragmentName("PublishHomeworkFragment")
public class PublishHomeworkFragment extends BasePublishFragment implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerEventListener {

    /**
     * 查看权限
     */
    protected TextView visualValue;

    /**
     * 查看权限项
     */
    protected CategoryResp.Category visualCategory;

    // 课程
    private TextView courseText;
    // 课程 ID
    private String courseId;

    /**
     * Name of the chosen course; cleared when the course picker returns id "-1", and prefilled
     * from a stored record in onViewCreated.
     */
    private String courseName;
    /**
     * Chapter id and name come from the fragment arguments and are only used in create mode, to
     * rebuild sectionCategory in onViewCreated.
     */
    private String chapterId;
    private String chapterName;

    /**
     * JSON of a category from the arguments, parsed in onViewCreated to preselect the chapter when
     * the group type is "23" and the message type is "1002".
     */
    private String chapterInfoText;

    // 所属章节
    private View categoryArrow;
    private TextView sectionText;
    /**
     * Chapter chosen through request 103 or preset from the arguments; buildMessage copies its id
     * and name into homeworkExtra only for group type "23".
     */
    private CategoryResp.Category sectionCategory;

    private TextView categoryValue;    // 作业类型
    /**
     * Homework type chosen through request 101; when its extension is non-empty, that extension
     * becomes the message type and the view-permission and answer rows are shown.
     */
    private CategoryResp.Category category; // 分类
    private View visualView;    // 查看权限
    private View answerView;    // 填写参考答案
    private TextView answerValue;
    /**
     * Reference answer returned by the editor opened with request 104; its media paths are
     * replaced with uploaded URLs before sending.
     */
    private Message.MessageContent referenceAnswer;

    // 评教
    private CheckBox evaluateCheck;

    private TextView sendTimeValue;

    private DatePickerBase datePicker;

    /**
     * Null until the user confirms the date picker; when set, buildMessage writes it into
     * homeworkExtra as a GMT-formatted time.
     */
    private Date sendTime;
    /**
     * Rebuilt by each buildMessage call that passes validation, then serialized into the message
     * remark.
     */
    private Message.AppraiseInfo homeworkExtra;

    /**
     * Read from the arguments; the value "1002" turns on the chapter and type checks in
     * buildMessage and the chapter row in onViewCreated.
     */
    private String messageType;
    private String groupName;

    private String groupNumber;
    /**
     * Compared with "23" to decide whether the chapter is shown, required and stored.
     */
    private String groupType;
    /**
     * Reset to 0 when a new reference answer arrives and left unchanged after a failed upload, so
     * the next send resumes at the media that failed.
     */
    private int mediaIndex = 0;    // 已上传的附件数
    // 是否创建作业
    private boolean createHomeWork;

    /**
     * Seeds a new Random with the current millisecond on each call and returns its first int,
     * which may be negative; attachMediaUrl stores it as the media id.
     */
    private Integer newRandomId() {
        return new Random(System.currentTimeMillis()).nextInt();
    }

    /**
     * Returns null for a null message; otherwise copies the message fields into a fresh Homework
     * through Utility.fillModelFromMessage.
     */
    private Homework toHomeworkModel(Message parent) {
        if (parent != null) {
            Homework homework = new Homework();
            Utility.fillModelFromMessage(getActivity(), homework, parent);
            return homework;
        }
        return null;
    }

    /**
     * 添加网络图片
     *
     * @param url 图片url
     */
    private void attachMediaUrl(String url) {
        List<Media> medias = referenceAnswer.getMedias();
        if (medias != null && !medias.isEmpty()) {

            // mediaIndex is the position of the media whose upload has just finished. It stays
            // below the list size because uploadNextReferenceMedia only starts an upload while mediaIndex
            // differs from the size.
            Media media = medias.get(mediaIndex);
            if (media != null) {
                Integer id = newRandomId();
                if (id != null) {
                    // The random int is widened to a long before it is stored on the media.
                    media.setId(Long.valueOf(id));
                }
                // Once the local path is replaced by the URL, any later toJsonString of
                // referenceAnswer carries the uploaded location.
                media.setPath(url);
                mediaIndex++;
                // Each successful upload starts the next one, going back through handleResponse,
                // until mediaIndex equals the list size.
                uploadNextReferenceMedia();
            }
        }


    }

    /**
     * 有附件时先上传再发送，否则直接返回结果
     */
    private void uploadOrReturnHomework() {

        Message msg = pendingMessage;

        // pendingMessage is filled by the send branch of onClick before this runs; a null message
        // counts as having no media.
        List<Media> medias = msg != null ? msg.getMediaList() : null;
        // With no message media, the homework is returned at once. Otherwise uploadAndSend runs
        // first, and onUploadComplete then calls returnHomework in create mode.
        if (medias == null || medias.isEmpty()) {
            returnHomework();
        } else {
            // 显示进度条
            showProgress(R.string.submitting_data, true);
            uploadAndSend();
        }

    }

    /**
     * 将作业数据返回给调用方
     */
    private void returnHomework() {

        // Does nothing when pendingMessage is null or cannot be converted, so the screen stays
        // open.
        Message msg = pendingMessage;
        if (msg != null) {
            final Homework homework = toHomeworkModel(msg);
            if (homework != null) {
                // Stamps the homework with the current time in milliseconds, as a decimal string.
                homework.setTimestamp(String.valueOf(System.currentTimeMillis()));
                Intent response = new Intent();
                // The result carries the homework JSON under "text" and sets
                // "vc_lib_create_home_work" to true, the same key the arguments use to enter
                // create mode.
                response.putExtra("text", homework.toJson());
                response.putExtra("vc_lib_create_home_work", true);
                setResultAndFinish(response);
            }
        }

    }

    /**
     * Uploads the reference-answer media at mediaIndex or, when none is left, finishes the send.
     * Each call starts at most one upload, and the next call comes from attachMediaUrl. Callers
     * reach it only with a non-null referenceAnswer.
     */
    private void uploadNextReferenceMedia() {
        List<Media> medias = referenceAnswer.getMedias();
        if (medias != null && !medias.isEmpty() && mediaIndex != medias.size()) {

            // 上传下一个参考答案附件
            final Media photo = medias.get(mediaIndex);
            hideKeyboard();
            showProgress(R.string.submitting_data, true);
            // The listener holds this fragment weakly; handleResponse treats request id 768 as the
            // result of this upload.
            FileManager.getInstance(getActivity()).uploadFileWithProgress(photo.getPath(),
                    null, null, null, new WeakRefResponseListener(this));
        } else {
            // Also reached at once when every media was already uploaded by an earlier send.
            hideProgress();
            if (createHomeWork) {
                if (pendingMessage != null) {

                    // The answer is serialized again here, so the remark carries the uploaded URLs
                    // rather than the local paths that buildMessage wrote.
                    if (homeworkExtra != null) {
                        homeworkExtra.setAnswer(referenceAnswer.toJsonString());
                    }
                    pendingMessage.setRemark(homeworkExtra.toJsonString());
                }
                uploadOrReturnHomework();
            } else {
                // Outside create mode, the inherited submitMessage sends the post once the answer
                // media are uploaded.
                submitMessage();
            }
        }
    }

    // 确定选择发送时间
    @Override
    public void onConfirm() {

        sendTime = datePicker.getDate();
        datePicker.hide();
        if (sendTime != null) {
            // For a time today the label shows the today format with hour and minute; for any
            // other day it shows month, day and time. A null date leaves the old label.
            boolean isToday = DateTimeUtil.isSameDay(sendTime);
            String s;
            if (isToday) {
                String time = DateTimeUtil.formatHourMinute(getActivity(), sendTime);

                s = getString(R.string.sort_today_format, time);
            } else {
                s = DateTimeUtil.formatChineseMonthDayTime(getActivity(), sendTime);
            }
            sendTimeValue.setText(StringUtils.nullToEmpty(s));
        }

    }

    @Override
    protected Message buildMessage(boolean forDraft) {

        Message msg = null;
        // Returns null, so nothing is sent or saved, until onViewCreated has bound the course
        // view.
        if (courseText == null) {
            return null;
        }


        // In a type "23" group a "1002" post needs a chapter, and any "1002" post needs a homework
        // type; a failed check shows a toast and returns null. Example: groupType "23",
        // messageType "1002" and an empty chapter label give the chapter toast even when a type is
        // set.
        boolean flag = true;
        if ("23".equals(groupType) && !StringUtils.isEmpty(messageType) && "1002".equals(messageType)
                && sectionText != null && StringUtils.isEmpty(sectionText.getText().toString())) {
            flag = false;
            showLongToastRes(R.string.course_group_add_column_hit);
        } else if ("1002".equals(messageType) && category == null) {
            flag = false;
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_type));
        }

        if (flag) {
            // The base class builds the content part; if it returns null, this method returns null
            // too.
            msg = super.buildMessage(forDraft);
            if (msg != null) {
                hideKeyboard();

                // 添加标题项
                String title = this.courseText.getText().toString();
                // The course label becomes the title. The course id is attached only when it is
                // set and is not "-1", the picker value for no course, and it must parse as a long
                // or parseLong throws.
                if (!StringUtils.isEmpty(title)) {
                    msg.setTitle(title);
                    if (!StringUtils.isEmpty(this.courseId)) {
                        if (!"-1".equals(this.courseId)) {
                            msg.setCategoryId(Long.parseLong(this.courseId));
                        }
                    }
                }

                // A fresh object on each build, so choices cleared since the last build do not
                // carry over.
                homeworkExtra = new Message.AppraiseInfo();

                // Only group type "23" records the chapter in the extra.
                if ("23".equals(groupType)) {
                    if (sectionCategory != null && !StringUtils.isEmpty(String.valueOf(sectionCategory.getId()))) {
                        homeworkExtra.setCategoryId(sectionCategory.getId());
                        homeworkExtra.setCategoryName(sectionCategory.getName());
                    }
                }

                if (sendTime != null) {
                    String time = DateTimeUtil.formatGmtDate(getActivity(), sendTime);
                    homeworkExtra.setTime(time);

                }

                // Parent appraisal follows the checkbox at build time and is stored as ENABLED or
                // DISABLED.
                homeworkExtra.setParentAppraise(evaluateCheck.isChecked() ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED);
                if(category != null){
                    // The type name is set as the homework type only in create mode.
                    if(createHomeWork && !StringUtils.isEmpty(category.getName())){
                        msg.setHomeWorkType(category.getName());
                    }
                }


                if(category != null){
                    // Only a type with a non-empty extension changes the message type and stores
                    // the view permission and reference answer, matching the rows that
                    // onActivityCreated and onActivityResult show for such a type.
                    if(!StringUtils.isEmpty(category.getExtension())){
                        msg.setMsgType(category.getExtension());
                        if(visualCategory != null && !StringUtils.isEmpty(visualCategory.getValue())){
                            homeworkExtra.setVisibleField(visualCategory.getValue());
                        }

                        if(referenceAnswer != null){
                            // An answer with neither text nor media is left out.
                            if(!StringUtils.isEmpty(referenceAnswer.getContent())
                                    || (referenceAnswer.getMedias() != null &&
                                    !referenceAnswer.getMedias().isEmpty())){
                                homeworkExtra.setAnswer(referenceAnswer.toJsonString());
                            }
                        }
                    }
                }



                // The remark is set only when the serialized extra is non-empty.
                String data = homeworkExtra.toJsonString();
                if (!StringUtils.isEmpty(data)) {
                    msg.setRemark(data);
                }
                if (!StringUtils.isEmpty(this.groupId)) {
                    msg.setGroupId(this.groupId);
                }


                // Sender details and signature are added by shared helpers after all homework
                // fields are set.
                Utility.fillMessageSender(msg);

                fillSignature(msg);

            }
        }

        return msg;
    }

    @Override
    public void onPageChanged(int page) {
        // Hides the date picker so it does not stay open on another page.
        super.onPageChanged(page);
        datePicker.hide();
    }

    /**
     * 消息事务响应.
     *
     * @param response 响应对象
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 768: {
                    FileResp resp = (FileResp) response.getData();
                    // Code 1 with a non-empty URL counts as success and moves on to the next
                    // media. Any other outcome hides the progress and stops the chain, leaving
                    // mediaIndex at the failed media.
                    if(resp != null && resp.getCode() ==1){
                        FileResp.FileInfo fileInfo = resp.getFileInfo();
                        if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getUrl())) {
                            String url = fileInfo.getUrl();
                            attachMediaUrl(url);
                        }else{
                            showLongToastRes(R.string.action_failed);
                            hideProgress();
                        }
                    }else{
                        hideProgress();
                        UIAction.showResponseError(PublishHomeworkFragment.this,getActivity(),response,0);
                    }
                }
                break;

                default:
                    // Other request ids go to the base publish fragment.
                    super.handleResponse(response);
                    break;

            }

        }
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean flag) {
        super.onRecordFinished(recorder, path, duration, flag);
        // Posts an empty message 0 to the inherited scroll handler when one exists.
        if (scrollHandler != null)
            scrollHandler.sendEmptyMessage(0);
    }

    // 发送结束后调用
    @Override
    public void onUploadComplete(Message msg, int actionId) {
        // In create mode, a completed upload ends by returning the homework to the calling
        // activity instead of the base handling.
        if (createHomeWork) {
            returnHomework();
        } else {
            super.onUploadComplete(msg, actionId);
        }
    }

    /**
     * 是否有图片功能
     *
     * @return 返回 true 有图片, false 没有图片
     */
    @Override
    protected boolean hasPhoto(List<Media> medias) {
        // Reports photo support for any media list, including an empty one.
        return true;
    }

    /**
     * Type key for the view-permission category, used for the UserSettings entry and for the
     * visual range picker.
     */
    protected String getVisualType() {
        return "72";
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_homework_content_hint;
    }

    @Override
    protected boolean isContentRequired() {
        // The text body is optional for homework.
        return false;
    }

    @Override
    protected boolean hasContent() {
        // A chosen course counts as content even when the text body is empty.
        if (courseText != null)
            if (!StringUtils.isEmpty(courseText.getText().toString())) return true;
        return super.hasContent();
    }

    @Override
    protected String getTitle() {
        String title = "";
        // The title comes from the app record stored for this user and message type, and is empty
        // when there is none.
        ContentQueries.AppRecord app = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId(), messageType);
        if (app != null) {
            title = StringUtils.nullToEmpty(app.getName());
        }

        return title;
    }

    /**
     * 为空错误信息信息资源
     */
    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_homework_content_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_homework;
    }

    @Override
    public void onCancel2() {
        // Cancelling only hides the picker; sendTime keeps its earlier value.
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the last homework type saved for this user, group and message type, and shows
        // or hides the permission and answer rows by whether it has an extension.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType());
        if (category != null) {
            this.category = category;
            categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
            if (StringUtils.isEmpty(category.getExtension())) {
                visualView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                visualView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }

        }

        // Restores the saved view-permission choice under the key from getVisualType.
        visualCategory = UserSettings.getCategory(getActivity(), getUserId(), getGroupNumber(), getVisualType());
        if (visualCategory != null) {
            visualValue.setText(StringUtils.nullToEmpty(visualCategory.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data go to the base class.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 100: {
                        // Request 100 is the course picker started from course_view.
                        courseId = data.getStringExtra("category_id");
                        courseName = data.getStringExtra("category_name");

                        // The picker returns "-1" for no course, so the label is cleared while
                        // courseId keeps "-1".
                        if ("-1".equals(courseId)) {
                            courseName = null;
                        }
                        courseText.setText(StringUtils.nullToEmpty(courseName));
                        break;
                    }

                    case 101: {
                        // Request 101 is the homework type picker; the choice is shown, kept and
                        // saved, so onActivityCreated restores it the next time.
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                            if (category != null) {
                                categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
                                this.category = category;
                                UserSettings.setCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType(), category);

                                // Same visibility rule as in onActivityCreated: the permission and
                                // answer rows appear only for a type with an extension.
                                if (StringUtils.isEmpty(category.getExtension())) {
                                    visualView.setVisibility(View.GONE);
                                    answerView.setVisibility(View.GONE);
                                } else {
                                    visualView.setVisibility(View.VISIBLE);
                                    answerView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    }

                    case 102: { // 查看权限
                        // Request 102 is the view-permission picker, saved under the key from
                        // getVisualType.
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                            if (category != null) {
                                visualValue.setText(StringUtils.nullToEmpty(category.getName()));
                                this.visualCategory = category;
                                UserSettings.setCategory(getActivity(), getUserId(), getGroupNumber(), getVisualType(), category);
                            }
                        }
                        break;
                    }
                    case 103: {
                        // Request 103 is the chapter picker opened from the arrow; the label takes
                        // the returned name.
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                            if (category != null) {
                                if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                                    sectionCategory = category;
                                }
                                sectionText.setText(StringUtils.nullToEmpty(category.getName()));
                            }
                        }
                        break;
                    }
                    case 104: { // 参考答案
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                // A new answer replaces the old one, so mediaIndex goes back to 0
                                // and all of its media are uploaded on the next send.
                                referenceAnswer = Message.MessageContent.fromJsonString(json);
                                mediaIndex = 0;
                                // The label shows the "json_string" extra, not the answer JSON.
                                String displayName = data.getStringExtra("json_string");
                                answerValue.setText(StringUtils.nullToEmpty(displayName));
                            }
                        }
                        break;
                    }
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        // Saves the appraisal switch per user and group; onViewCreated reads it back.
        UserSettings.setEvaluateOn(getActivity(), getUserId(), getGroupNumber(), isChecked);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.category_arrow) {
            // Opens the chapter picker with the group type added; its result returns as request
            // 103.
            Intent intent = NormalActivity.buildCategoryPickIntent(getActivity(), groupId, groupName, "", messageType, "", "");
            intent.putExtra("group_type",groupType);
            startActivityForResult(intent, 103);
        } else if (viewId == R.id.course_view) {
            // The keyboard and date picker are hidden before the course picker opens; the current
            // course id and name are passed to it.
            hideKeyboard();
            this.datePicker.hide();
            Intent intent = SelectCourse.createIntent(getActivity(), this.courseId, getGroupNumber(), this.courseName);
            intent.putExtra("message_type", this.messageType);
            SelectCourse.putHomeworkFlag(intent);
            startActivityForResult(intent, 100);
        } else if (viewId == R.id.send_time_view) {
            this.datePicker.showAfterHidingKeyboard();

        } else if (viewId == R.id.pick_image || viewId == R.id.at
                || viewId == R.id.tag || viewId == R.id.more || viewId == R.id.face) {
            // Toolbar buttons close the date picker first, then fall back to the base behaviour.
            if (datePicker != null)
                datePicker.hide();
            super.onClick(view);
        } else if (viewId == R.id.category_view) {
            String id = null;
            String categoryName = null;
            if (category != null) {
                // The current type, if any, is passed to the picker by id and name.
                id = String.valueOf(category.getId());
                categoryName = category.getName();
            }
            final Intent intent = NormalActivity.createSchoolIntent(getActivity(), id, getGroupNumber(), categoryName, getMessageType());
            intent.putExtra("title", getString(R.string.home_work_type_select_title));
            startActivityForResult(intent, 101);
        } else if (viewId == R.id.visual_view) {
            String id = null;
            String categoryName = null;
            if (visualCategory != null) {
                id = String.valueOf(visualCategory.getId());
                categoryName = visualCategory.getName();
            }
            Intent intent = NormalActivity.buildVisualRangeIntent(getActivity(), id, getGroupNumber(), categoryName, getVisualType(), getMessageType());
            intent.putExtra("title", getString(R.string.view_home_work_permission));
            startActivityForResult(intent, 102);

        } else if (viewId == R.id.answer_view) {

            // The current answer JSON, when present, is handed to the answer editor under "text";
            // the edited answer returns as request 104.
            Intent intent = NormalActivity.buildGroupNameIntent(getActivity(), groupName);

            if (referenceAnswer != null) {
                String data = referenceAnswer.toJsonString();
                if (!StringUtils.isEmpty(data)) {
                    intent.putExtra("text", data);
                }
            }

            startActivityForResult(intent, 104);
        } else if (viewId == R.id.title_right_img_btn) {
            // In create mode the message is built and kept as pendingMessage before any upload,
            // and pendingIndex is reset. Reference-answer media are uploaded first, then the
            // message media, and then the result is returned.
            if (createHomeWork) {
                pendingMessage = buildMessage(false);
                pendingIndex = 0;
                Utility.fillMessageSender(pendingMessage);

                if (referenceAnswer != null && referenceAnswer.getMedias() != null && !referenceAnswer.getMedias().isEmpty()) {
                    uploadNextReferenceMedia();
                } else {
                    uploadOrReturnHomework();
                }

            } else {
                // Outside create mode, answer media are uploaded before the base send, which
                // uploadNextReferenceMedia starts through submitMessage when done.
                if (referenceAnswer != null && referenceAnswer.getMedias() != null && !referenceAnswer.getMedias().isEmpty()) {
                    uploadNextReferenceMedia();
                } else {
                    super.onClick(view);
                }

            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present; each key in it is optional.
        Bundle data = getArguments();
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }

        if (data.containsKey("group_name")) {
            groupName = data.getString("group_name");
        }

        if(data.containsKey("group_type")){
            groupType = data.getString("group_type");
        }

        if(data.containsKey("group_number")){
            groupNumber = data.getString("group_number");
        }

        if(data.containsKey("chapter_info_text")){
            chapterInfoText = data.getString("chapter_info_text");
        }

        // Create mode defaults to false when the flag is absent.
        createHomeWork = data.getBoolean("vc_lib_create_home_work", false);
        // Both chapter values are null when their keys are absent.
        chapterId = data.getString("chapter_id");
        chapterName= data.getString("chapter_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 添加课程
        View courseView = view.findViewById(R.id.course_view);
        courseView.setOnClickListener(this);
        this.courseText = (TextView) view.findViewById(R.id.course);

        // 所属章节
        categoryArrow = view.findViewById(R.id.category_arrow);

        this.sectionText = (TextView) view.findViewById(R.id.section);
        // 作业类型
        View categoryView = view.findViewById(R.id.category_view);
        categoryView.setOnClickListener(this);
        categoryValue = (TextView) view.findViewById(R.id.category_value);
        // 查看权限
        visualView = view.findViewById(R.id.visual_view);
        visualView.setOnClickListener(this);

        visualValue = (TextView) view.findViewById(R.id.visual_value);

        // 填写参考答案
        answerView = view.findViewById(R.id.answer_view);
        answerView.setOnClickListener(this);
        UIAction.setKeyTextRes(answerView, R.string.publish_homework_reference_answer);
        answerValue = (TextView) answerView.findViewById(R.id.value);
        UIAction.setValueHintRes(answerView, R.string.hint_optional);


        // 开启评教
        evaluateCheck = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);
        // The saved switch is restored before the listener is attached, so the restore is not
        // written back.
        evaluateCheck.setChecked(UserSettings.isEvaluateOn(getActivity(), getUserId(), getGroupNumber()));
        evaluateCheck.setOnCheckedChangeListener(this);

        // 可定消息-发送时间
        View sendTimeView = view.findViewById(R.id.send_time_view);
        sendTimeView.setOnClickListener(this);
        UIAction.setKeyTextRes(sendTimeView, R.string.publish_homework_send_time);

        // Create mode hides the send time row, so no send time can be chosen there.
        if(createHomeWork){
            sendTimeView.setVisibility(View.GONE);
        }

        // 可定消息发送时间
        sendTimeValue = (TextView) sendTimeView.findViewById(R.id.value);
        sendTimeValue.setHint(R.string.hint_optional);
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time; sendTime stays null until onConfirm.
        datePicker.setDate(new Date());

        // The root view must be a DetectKeyboardRelativeLayout, or the cast throws.
        View root = view.findViewById(R.id.window);
        ((DetectKeyboardRelativeLayout) root).setCallback(this);

        // Prefills the course from the record stored for this group, message type and user, if one
        // exists.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findByFuId(getActivity(),
                MessageManager.getMessagesUri(getGroupNumber()), getMessageType(), getUserId());
        if (record != null) {

            courseName = record.getTitle();
            courseId = record.getCId();

            courseText.setText(StringUtils.nullToEmpty(courseName));
        }

        // The chapter row is active only for group type "23" with message type "1002";
        // chapterInfoText preselects a chapter.
        if("23".equals(groupType) && "1002".equals(messageType)) {
            categoryArrow.setVisibility(View.VISIBLE);
            categoryArrow.setOnClickListener(this);

            if(!StringUtils.isEmpty(chapterInfoText)){
                CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText);
                if (category != null) {
                    if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                        sectionCategory = category;
                    }
                    sectionText.setText(StringUtils.nullToEmpty(category.getName()));
                }
            }
        }

        // In create mode, and only when the step above set a chapter, that chapter is replaced by
        // one built from chapter_id and chapter_name. If chapterId is empty, the replacement has
        // no id or name and the label keeps the earlier name. A non-empty chapterId must parse as
        // a long.
        if(createHomeWork && sectionCategory != null){

            categoryArrow.setVisibility(View.VISIBLE);
            categoryArrow.setOnClickListener(this);
            sectionCategory = new CategoryResp.Category();

            if(!StringUtils.isEmpty(chapterId)){
                sectionCategory.setId(Long.valueOf(chapterId));
                sectionCategory.setName(chapterName);
                sectionText.setText(StringUtils.nullToEmpty(sectionCategory.getName()));
            }
        }
    }
}
