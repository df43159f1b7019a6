/*
 * Builds and submits a publish form for two message types, "1181" and "1186", whose rows differ:
 * onViewCreated relabels the rows, and the keyword row collects either a list of tags or a single
 * Media picked in another screen. Values gathered across the lifecycle live in fields: arguments
 * are read in onCreate, a chapter category is restored in onActivityCreated, and picker results
 * arrive in onActivityResult. submitMessage copies those fields into a Message and a DataRecord
 * that is serialized into the message's data. The publish call reports back to handleResponse,
 * which finishes the screen on success. Chapter selection exists only when the group type is "23".
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries.AppRecord;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@FragmentName(
        value = "PublishModelEssayMessageFragment"
)
public class PublishModelEssayMessageFragment extends BasePublishFragment {
    /**
     * Looked up only when groupType is "23" and otherwise left null, so every write to it sits
     * behind that same group type check.
     */
    private TextView chapterView;
    private EditText nameEdit;
    private EditText authorEdit;
    private EditText belongEdit;
    private TextView keyWordView;
    /**
     * Request codes that onActivityResult matches before falling back to super; a base-class
     * result using the same code would be caught here instead.
     */
    private final int chapterRequestCode = 305;
    private final int keyWordRequestCode = 306;
    /**
     * Stays null until a category is chosen, and is set to "" when the category has no id;
     * submitMessage rejects an empty value before parsing it with Long.parseLong.
     */
    private String categoryId;
    private String categoryName;
    private String groupType;
    private String messageType;
    /**
     * Tag list for the "1181" type; onClick sends it back to the picker as JSON so the picker
     * opens prefilled, and submitMessage copies it into the DataRecord.
     */
    private List<String> keyWords;
    private String chapterInfoText;
    private CategoryResp.Category category;
    /**
     * Looked up in onCreate by user and message type; getTitle reads its name.
     */
    private AppRecord contentHelper;
    /**
     * Media picked for the "1186" type; the keyword label shows only its file name with the
     * extension stripped.
     */
    private Media media;

    /**
     * Handles only request 1026 and dismisses the progress dialog in both outcomes; a missing body
     * or any code other than 1 is reported as an error, otherwise the screen finishes. The isAdded
     * guard drops replies that arrive after the fragment is detached.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    finishSend();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getHintRes() {
        // The "1186" type has its own hint, and getEmptyErrorRes gives it its own toast; every
        // other type gets the essay strings.
        if ("1186".equals(messageType)) {
            return R.string.publish_recitation_content_hint;
        }

        return R.string.publish_model_essay_text_hint;
    }

    /**
     * Any filled field counts, including a category restored automatically in onActivityCreated,
     * so a remembered chapter alone makes the form count as having content.
     */
    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(categoryId) ||
                !StringUtils.isEmpty(nameEdit.getText().toString()) ||
                !StringUtils.isEmpty(authorEdit.getText().toString()) ||
                !StringUtils.isEmpty(belongEdit.getText().toString()) ||
                !StringUtils.isEmpty(keyWordView.getText().toString())
                || super.hasContent();
    }

    @Override
    protected String getTitle() {
        // Without a found record, or when its name is empty, the base class title is used.
        if (contentHelper != null && !StringUtils.isEmpty(contentHelper.getName())) {
            return getString(R.string.publish_week_plan_title_fmt, contentHelper.getName());
        }

        return super.getTitle();
    }

    @Override
    protected int getEmptyErrorRes() {
        if ("1186".equals(messageType)) {
            return R.string.publish_recitation_content_toast;
        }
        return R.string.publish_model_essay_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_model_essay_message;
    }

    /**
     * Fills the chapter in two passes. The first uses the category saved for this user, group and
     * message type; the second uses the chapter_info_text JSON argument, which wins when it
     * parses. Both passes require groupType "23", the only case where chapterView was assigned in
     * onViewCreated, which runs before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId2(), getGroupNumber(), getMessageType());
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType) && category != null) {
            this.category = category;
            // A category without an id leaves categoryId as "", which submitMessage then rejects
            // as if no chapter were chosen.
            this.categoryId = this.category.getId() == null ? "" : String.valueOf(this.category.getId());
            this.categoryName = category.getName();
            chapterView.setText(StringUtils.nullToEmpty(categoryName));
        }
        //使用参数传入的章节信息
        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {
            // When fromJson gives null, the category restored from settings stays in place.
            CategoryResp.Category category1 = CategoryResp.Category.fromJson(chapterInfoText);
            if (category1 != null) {
                this.category = category1;
                this.categoryId = this.category.getId() == null ? "" : String.valueOf(this.category.getId());
                this.categoryName = category1.getName();
                chapterView.setText(StringUtils.nullToEmpty(categoryName));
            }
        }
    }

    /**
     * Any result other than RESULT_OK goes to the base class untouched, so a cancelled picker
     * keeps the current selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case chapterRequestCode:
                if (data != null) {
                    String content = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(content)) {
                        // The chosen chapter is also saved through UserSettings, and
                        // onActivityCreated restores it the next time the screen opens.
                        CategoryResp.Category category = CategoryResp.Category.fromJson(content);
                        if (category != null) {
                            UserSettings.setCategory(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), category);
                            this.category = category;
                            this.categoryId = this.category.getId() == null ? "" : String.valueOf(this.category.getId());
                            this.categoryName = this.category.getName();
                            chapterView.setText(StringUtils.nullToEmpty(categoryName));
                        }
                    }
                }
                break;
            case keyWordRequestCode:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // The same request code carries different JSON depending on the message
                        // type: a Media object for "1186" and a string list for "1181". Any other
                        // type ignores the result.
                        if ("1186".equals(messageType)) {
                            media = GsonUtil.getGson().fromJson(text, Media.class);
                            if (media != null) {
                                keyWordView.setText(StringUtils.nullToEmpty(Utility.stripFileExtension(media.getFileName())));
                            }
                        } else if ("1181".equals(messageType)) {
                            keyWords = new Gson().fromJson(text, new TypeToken<List<String>>() {
                            }.getType());
                            if (keyWords != null && !keyWords.isEmpty()) {
                                StringBuilder tagsFormat = new StringBuilder();
                                for (String tag : keyWords) {
                                    // Tags are joined with a trailing space, so ["a","b"] is shown
                                    // as "a b ".
                                    tagsFormat.append(tag).append(" ");
                                }
                                keyWordView.setText(StringUtils.nullToEmpty(tagsFormat.toString()));
                            } else {
                                // An empty list clears the label, so the keyword field no longer
                                // counts in hasContent.
                                keyWordView.setText("");
                            }

                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The chapter row opens the chapter picker only for group type "23" and passes the group type
     * along as an extra. The keyword row opens a tag editor for "1181", prefilled with the current
     * tags as JSON, or a group-scoped picker for "1186". Both pickers reply through
     * keyWordRequestCode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chapter_item) {
            if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
                Intent intent = NormalActivity.buildChapterPickIntent(getActivity(), groupNumber, groupName, "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, chapterRequestCode);
            }
        } else if (id == R.id.model_esssay_key_word) {
            Intent intent = null;
            if ("1181".equals(messageType)) {
                intent = NormalActivity.buildGroupNameTypeIntent(getActivity(), groupNumber, groupName, groupType, messageType);
                if (keyWords != null && !keyWords.isEmpty()) {
                    intent.putExtra("text", new Gson().toJson(keyWords));
                }
            } else if ("1186".equals(messageType)) {
                intent = NormalActivity.buildGroupIdIntent(getActivity(), groupNumber, groupId, messageType);
            }
            startActivityForResult(intent, keyWordRequestCode);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only when its key is present, so a missing key leaves the field as
        // it was.
        Bundle args = getArguments();
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("chapter_info_text")) {
            chapterInfoText = args.getString("chapter_info_text");
        }
        // Looked up once at creation; getTitle reads the result later.
        this.contentHelper = AppRecord.findByUserAndType(getActivity(), getUserId2(), getMessageType());
    }

    /**
     * Each labeled row is an included layout with key, value and arrow children. The arrows are
     * hidden on the rows that are typed into in place. The name and keyword labels are set only
     * for "1181" and "1186", and "1186" also removes the belong row.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = view.findViewById(R.id.chapter_item);
        if ("23".equals(groupType)) {
            v.setOnClickListener(this);
            chapterView = (TextView) view.findViewById(R.id.chapter);
        } else {
            v.setVisibility(View.GONE);
        }
        View model_essay_name = view.findViewById(R.id.model_esssay_name);
        model_essay_name.findViewById(R.id.arrow).setVisibility(View.GONE);

        TextView nameTextView = (TextView) model_essay_name.findViewById(R.id.key);

        nameEdit = (EditText) model_essay_name.findViewById(R.id.value);
        nameEdit.setHint(R.string.hint_should);

        View modelEsayAuthor = view.findViewById(R.id.model_esssay_author);
        modelEsayAuthor.findViewById(R.id.arrow).setVisibility(View.GONE);

        TextView authorTextView = (TextView) modelEsayAuthor.findViewById(R.id.key);
        authorTextView.setText(R.string.publish_model_essay_author);

        authorEdit = (EditText) modelEsayAuthor.findViewById(R.id.value);
        authorEdit.setHint(R.string.hint_optional);

        View modelEsayBelong = view.findViewById(R.id.model_esssay_belong);
        modelEsayBelong.findViewById(R.id.arrow).setVisibility(View.GONE);

        TextView belongTextView = (TextView) modelEsayBelong.findViewById(R.id.key);
        belongTextView.setText(R.string.publish_model_essay_belong);

        belongEdit = (EditText) modelEsayBelong.findViewById(R.id.value);
        belongEdit.setHint(R.string.hint_optional);

        View modelKeyWord = view.findViewById(R.id.model_esssay_key_word);
        modelKeyWord.setOnClickListener(this);
        TextView keyWordTextView = (TextView) modelKeyWord.findViewById(R.id.key);
        keyWordView = (TextView) modelKeyWord.findViewById(R.id.value);
        keyWordView.setHint(R.string.hint_optional);
        if ("1181".equals(messageType)) {
            nameTextView.setText(R.string.publish_model_essay_name);
            keyWordTextView.setText(R.string.publish_model_essay_key_word);
        } else if ("1186".equals(messageType)) {
            modelEsayBelong.setVisibility(View.GONE);
            nameTextView.setText(R.string.course_group_add_name);
            keyWordTextView.setText(R.string.background_music);

        }

        // Keeps the soft keyboard from appearing on its own when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Validates in a fixed order: a pending submission, then the chapter for group type "23", then
     * the name field, then the base buildMessage, which can also stop the submission by returning
     * null. The keyboard is hidden and the message filled only after every check passes.
     */
    @Override
    protected void submitMessage() {
        if (isSubmitting()) {
            return;
        }

        if ("23".equals(groupType) && StringUtils.isEmpty(categoryId)) {
            showLongToastRes(R.string.course_group_add_column_hit);
            return;
        }
        if (nameEdit != null && StringUtils.isEmpty(nameEdit.getText().toString())) {
            showLongToastRes(R.string.add_group_entry_err_empty_create_group_name);
            return;
        }
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideKeyboard();
        if ("23".equals(groupType)) {
            // categoryId is non-empty here because the earlier check uses the same group type
            // condition.
            message.setCategoryId(Long.parseLong(categoryId));
            message.setCategoryName(StringUtils.nullToEmpty(categoryName));
        }
        message.setUuid(MessageManager.newUuid());
        message.setMessageType(messageType);

        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
        }
        Utility.fillMessageSender(message);
        fillSignature(message);

        DataRecord dataRecord = new DataRecord();
        // Field mapping differs by type. For "1181" the title is the name and the belong text goes
        // into the data. For "1186" the title is the author and the name goes into the data
        // record's name field. The author is written into the data for every type.
        if ("1181".equals(messageType)) {
            if (keyWords != null && !keyWords.isEmpty()) {
                dataRecord.setTags(keyWords);
            }
            message.setTitle(StringUtils.nullToEmpty(nameEdit.getText().toString()));
            dataRecord.setBelong(StringUtils.nullToEmpty(belongEdit.getText().toString()));
        } else if ("1186".equals(messageType)) {
            if (media != null) {
                dataRecord.setMedia(media);
            }

            message.setTitle(StringUtils.nullToEmpty(authorEdit.getText().toString()));
            dataRecord.setName(StringUtils.nullToEmpty(nameEdit.getText().toString()));
        }
        dataRecord.setAuthor(StringUtils.nullToEmpty(authorEdit.getText().toString()));
        message.setData(dataRecord.toJson());
        // The progress dialog shown here is dismissed in handleResponse when the reply arrives.
        initHandler();
        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishMessage(message, getUserId2(), isRetryEnabled(), new WeakRefResponseListener(this));
    }
}
