/*
 * Publishes a course message tied to an optional category chosen from a picker. onCreate reads the
 * group type, message type, preset category and chapter JSON from the arguments. onViewCreated
 * shows the chapter row only for group type "23" or for message types that pass the "1029"/"1012"
 * test. onActivityCreated then fills the category from the arguments or from the choice saved in
 * UserSettings, or opens the picker at once. Picker results under request code 305 are saved back
 * to UserSettings and shown; if the user backs out while no category is set, the screen closes.
 * submitMessage adds either a title or the category to the built message, saves it locally, and
 * then sends it directly, or queues it when it carries media.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 描述：课堂发布
 */
@FragmentName("PublishCourseMessageFragment")
public class PublishCourseMessageFragment extends BasePublishFragment {

    //选中的栏目ID
    private String categoryId;
    //选中的栏目名
    private String categoryName;
    /**
     * From the arguments. "23" selects the catalog picker, makes a category required on submit,
     * and sends the category id and name instead of a title.
     */
    private String groupType;
    /**
     * From the arguments. It selects the hint and empty-content texts and which picker
     * showCategoryPicker opens.
     */
    private String messageType;
    /**
     * JSON of a preset category. It is parsed in onActivityCreated only when the message type
     * fails the "1029"/"1012" test.
     */
    private String chapterInfoText;
    /**
     * Stays null when onViewCreated hides the chapter row.
     */
    private TextView chapterView;
    /**
     * The category currently accepted. While it is null, a cancelled or empty picker result closes
     * the screen instead of keeping a previous choice.
     */
    private CategoryResp.Category category;
    /**
     * Looked up in onCreate. When it has a name, getTitle builds the title from that name.
     */
    private ContentQueries.AppRecord courseInfo;
    /**
     * The methods below pass and match the literal 305 rather than reading this field.
     */
    protected final int requestCode = 305;

    private void showCategoryPicker() {
        // contains() is a substring test, not an equality test: a messageType of "10", "" or "2"
        // also matches "1029". A null messageType skips the titled-message picker.
        if (messageType != null && (("1029".contains(messageType)) || ("1012".contains(messageType)))) {
            // Opens the titled-message picker, whose result is handled under request code 305.
            Intent i = NormalActivity.createTitledMessageIntent(getActivity(), getTitle(),
                    getGroupId(), getGroupNumber(), getGroupName(), getGroupType(), getMessageType());
            startActivityForResult(i, 305);
        } else if ((!StringUtils.isEmpty(groupType)) && ("23".equals(groupType))) {
            // The group type is also put on the intent as the "group_type" extra.
            Intent i = NormalActivity.buildCourseCatalogIntent(getActivity(), groupNumber, groupName, "", messageType, "", "");
            i.putExtra("group_type", groupType);
            startActivityForResult(i, 305);
        }
    }

    @Override
    protected int getHintRes() {
        // The branches are tested in order, and contains matches substrings. So a messageType of
        // "1" hits the first video test, and "10" reaches the video hint through "1012".
        if (StringUtils.isEmpty(messageType)) {
            return R.string.publish_message_text_hint;
        } else if (("1156".contains(messageType)) || ("1012".contains(messageType))) {//教学视频
            return R.string.publish_resource_video_hint;
        } else if (("1043".contains(messageType))) {//教学设计
            return R.string.publish_resource_course_teach_design_hint;
        } else if (("1151".contains(messageType)) || ("1029".contains(messageType))) {//课件
            return R.string.publish_resource_course_ware_hint;
        } else {
            return R.string.publish_message_text_hint;
        }
    }

    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(categoryId) ||
                super.hasContent();
    }

    @Override
    protected String getTitle() {
        // The course name is used only when it is non-empty; otherwise the base class supplies the
        // title.
        if (courseInfo != null && !StringUtils.isEmpty(courseInfo.getName())) {
            return getString(R.string.publish_week_plan_title_fmt, courseInfo.getName());
        }
        return super.getTitle();
    }

    @Override
    protected int getEmptyErrorRes() {
        // The branch order matches getHintRes, so each hint gets the empty-content toast of the
        // same kind.
        if (StringUtils.isEmpty(messageType)) {
            return R.string.publish_message_err_empty_content;
        } else if (("1156".contains(messageType)) || ("1012".contains(messageType))) {
            return R.string.publish_resource_video_toast;
        } else if (("1043".contains(messageType))) {
            return R.string.publish_resource_course_teach_design_toast;
        } else if (("1151".contains(messageType)) || ("1029".contains(messageType))) {
            return R.string.publish_resource_course_ware_toast;
        } else {
            return R.string.publish_message_err_empty_content;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_course_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For picker types, a category passed in the arguments wins. Failing that, the choice
        // saved for this user, group and type is used. If nothing was saved, the picker opens at
        // once, and backing out of it then closes the screen.
        if (messageType != null && (("1029".contains(messageType)) || ("1012".contains(messageType)))) {
            if (StringUtils.isEmpty(categoryId) && StringUtils.isEmpty(categoryName)) {
                CategoryResp.Category c2 = UserSettings.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
                if (c2 == null) {
                    showCategoryPicker();
                } else {
                    category = c2;
                    categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
                    categoryName = category.getName();
                    chapterView.setText(StringUtils.nullToEmpty(categoryName));
                }
            }
        } else {
            // For other types, preset chapter JSON from the arguments comes before any saved
            // choice.
            if (!StringUtils.isEmpty(chapterInfoText)) {
                CategoryResp.Category c = CategoryResp.Category.fromJson(chapterInfoText);
                if (c != null) {
                    if (!StringUtils.isEmpty(String.valueOf(c.getId()))) {
                        category = c;
                        categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
                    }
                    categoryName = category.getName();
                    // The chapter row may be hidden for this path, leaving chapterView null.
                    if (chapterView != null) {
                        chapterView.setText(StringUtils.nullToEmpty(categoryName));
                    }
                }
            } else {//取上一次选中的
                // A saved choice is applied here only for group type "23". In that case
                // onViewCreated has shown the row and bound chapterView.
                CategoryResp.Category c1 = UserSettings.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
                if ((!StringUtils.isEmpty(groupType)) && ("23".equals(groupType)) && c1 != null) {
                    category = c1;
                    categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
                    categoryName = category.getName();
                    chapterView.setText(StringUtils.nullToEmpty(categoryName));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // For a non-OK result under 305, the base class handles it first; if no category is set
        // yet, the screen then finishes with the returned data. Non-OK results for any other
        // request code are ignored.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 305:
                    super.onActivityResult(requestCode, resultCode, data);
                    if (category == null) {
                        setResultAndFinish(data);
                    }
                    break;
            }
            return;
        }
        // Each way of getting no usable category below closes the screen only when none was set
        // before. Otherwise the previous category is kept.
        switch (requestCode) {
            case 305:
                if (data == null) {
                    if (category == null) {
                        closeSelf();
                    }
                    break;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    if (category == null) {
                        closeSelf();
                    }
                    break;
                }
                CategoryResp.Category c2 = CategoryResp.Category.fromJson(text);
                if (c2 == null) {
                    if (category == null) {
                        closeSelf();
                    }
                    break;
                }
                // The choice is saved before it is applied, so the next visit's onActivityCreated
                // can restore it without opening the picker.
                UserSettings.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), c2);
                category = c2;
                categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
                categoryName = category.getName();
                chapterView.setText(StringUtils.nullToEmpty(categoryName));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chapter_item) {
            showCategoryPicker();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present. Each key overrides its field only when it is in the bundle,
        // so categoryId and categoryName start null otherwise.
        if (bundle.containsKey("category_id")) {
            categoryId = bundle.getString("category_id");
        }
        if (bundle.containsKey("category_name")) {
            categoryName = bundle.getString("category_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("chapter_info_text")) {
            chapterInfoText = bundle.getString("chapter_info_text");
        }
        courseInfo = ContentQueries.AppRecord.findByUserAndType(getActivity(), getCurrentUserId(), getMessageType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View course_item = view.findViewById(R.id.catalog_item);
        // The catalog row is hidden but still given its label text.
        course_item.setVisibility(View.GONE);
        UIAction.setKeyTextRes(course_item, R.string.course_group_add_column);

        View v = view.findViewById(R.id.chapter_item);
        // The at, face and tag controls are hidden on this screen.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        // The chapter row is shown and clickable only for the types that use a category.
        // chapterView stays null otherwise, so the setText calls elsewhere rely on the same
        // conditions or check it for null.
        if (("23".equals(groupType)) || (messageType != null && (("1029".contains(messageType)) || ("1012".contains(messageType))))) {
            v.setOnClickListener(this);
            chapterView = (TextView) v.findViewById(R.id.value);
            UIAction.setKeyTextRes(v, R.string.course_group_add_column);
            UIAction.setValueHintRes(v, R.string.course_group_add_column_hit);
            if (!StringUtils.isEmpty(categoryName)) {
                chapterView.setText(categoryName);
            }
        } else {
            v.setVisibility(View.GONE);
        }

    }

    @Override
    protected void submitMessage() {
        // Stops a second submit while one is in progress.
        if (isSubmitting()) {
            return;
        }
        // Group type "23" needs a category before anything is built.
        if (("23".equals(groupType)) && (StringUtils.isEmpty(categoryId))) {
            showLongToastRes(R.string.course_group_add_column_hit);
            return;
        }
        // Passing true makes buildMessage apply the checks meant for saving, and a null means they
        // failed.
        Message m = buildMessage(true);
        if (m == null) {
            return;
        }
        hideKeyboard();
        // For other group types the category name, which may be null, becomes the message title.
        if (!"23".equals(groupType)) {
            m.setTitle(categoryName);
        }
        if ("23".equals(groupType)) {
            // categoryId is known to be non-empty here because of the check above.
            m.setCategoryId(Long.parseLong(categoryId));
            m.setCategoryName(categoryName);
        }
        m.setGroupId(getGroupNumber());
        //准备Message
        Utility.fillMessageSender(m);
        fillSignature(m);

        MessageManager mm = MessageManager.getInstance(getActivity().getApplicationContext());
        String userId = getCurrentUserId();
        // The message is saved locally first. Sending, the submitting flag and finishSend happen
        // only when that save returns a record.
        ContentQueries.BaseRecord ret = mm.saveLocalMessage(m, userId);
        if (ret != null) {
            setSubmitting(true);
            // A message without media is sent now. One with media is queued in SendMessageProcess
            // by its local message id and group number.
            if (m.getMedias() == null || m.getMedias().isEmpty()) {
                sendMessage(mm, m, userId);
            } else {
                SendMessageProcess.getInstance(getActivity()).queueMessage(ret.getMsgId(),
                        ret.getGNo(), userId);
            }
            finishSend();
        }
    }

}
