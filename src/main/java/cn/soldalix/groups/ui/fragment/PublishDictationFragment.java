/*
 * Publishes a dictation message to a group. The user picks an answer way, types dictation lines
 * into an embedded content view and, for groups whose type is "23", also picks a column category.
 * onCreate reads the group and message settings from the arguments, and onViewCreated wires the
 * rows and inflates the content view. onActivityCreated then restores the last column and answer
 * way from UserSettings, so it relies on the views already existing. Picker screens report back
 * through onActivityResult under request codes 305 and 306, while submitMessage validates, builds
 * the Message with a DataRecord and a Praxis of questions, sends it through MessageManager and
 * gets the reply in handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.AddDictationContentView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDictationMessageFragment")
public class PublishDictationFragment extends BasePublishFragment {
    /**
     * Looked up once in onCreate for the current user and app type; only its name is used, to
     * build the title, and a null record falls back to the base title.
     */
    private ContentQueries.AppRecord planManager;

    //课程组类型
    private String groupType;

    private TextView categoryText;
    /**
     * Kept as text; it is empty when the chosen category has no id, which submitMessage treats as
     * no column chosen.
     */
    private String categoryId;
    private String categoryName;
    private CategoryResp.Category category;

    private String messageType;
    private String chapterInfoText;

    private AddDictationContentView contentView;
    private LinearLayout contentContainer;

    private TextView answerWayText;
    /**
     * Its value becomes the DataRecord type, and a value of "2" also shows the evaluate row and
     * sends the check box state.
     */
    private CategoryResp.Category answerWay;
    private View evaluateItemView;
    private CheckBox evaluateCheckBox;

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has been detached; in that case it is dropped
        // instead of touching the activity or views.
        if(!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 1026 is the publish reply: code 1 finishes the send, while missing data
            // or any other code shows the response error. Other ids go to the base class.
            case 1026:
                dismissProgress();
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    finishSend();
                } else {
                    UIAction.showResponseError(this,getActivity(),response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_dictation_message_view;
    }

    @Override
    protected boolean hasContent(){
        // Any one of a chosen column, a chosen answer way or a non-null dictation list counts as
        // content, even if that list is empty.
        return (categoryText != null && !StringUtils.isEmpty(categoryText.getText().toString()))
                || (answerWayText != null && !StringUtils.isEmpty(answerWayText.getText().toString()))
                || (contentView != null && contentView.getDictationContent() != null);
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only type "23" groups show the column row, so for other types categoryText stays null
        // and each later use of it sits behind the same type check.
        if ("23".equals(groupType)) {
            View categoryView = view.findViewById(R.id.category_view);
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setOnClickListener(this);
            UIAction.setKeyTextRes(categoryView, R.string.course_group_add_column);
            categoryText = (TextView) categoryView.findViewById(R.id.value);
        }

        evaluateItemView = view.findViewById(R.id.parent_evalute_item);
        evaluateCheckBox = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);

        View answerView = view.findViewById(R.id.answer_way);
        answerView.setOnClickListener(this);
        UIAction.setKeyTextRes(answerView, R.string.answer_way);
        answerWayText = (TextView) answerView.findViewById(R.id.value);

        TextView sectionTitle = (TextView) view.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.dictation_content);

        contentContainer = (LinearLayout) view.findViewById(R.id.dictation_content_view);
        // Inflated with attachToRoot false so the content view can be looked up and bound with
        // setInfo before it is added to the container by hand.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.add_dictation_content_view,
                contentContainer, false);
        contentView = (AddDictationContentView) content.findViewById(R.id.dictation_view);
        contentView.setInfo(this);
        contentContainer.addView(content);

        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle. Each key is optional, and a missing key leaves its field unchanged.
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

        planManager = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId(), getAppType());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryResp.Category groupCategory = UserSettings.getCategory(getActivity(), getUserId(), getSchoolId(), getAppType());
        // The cached column is applied first and the chapter passed by the caller second, so a
        // valid chapter overrides the cached choice. Both steps fill category, categoryId,
        // categoryName and the row text the same way.
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType) && groupCategory != null) {
            category = groupCategory;
            // For example, an id of 12 gives "12", while a null id gives "", which submitMessage
            // rejects as no column.
            categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
            categoryName = groupCategory.getName();

            categoryText.setText(StringUtils.nullToEmpty(categoryName));
        }

        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {
            CategoryResp.Category chapterCategory = CategoryResp.Category.fromJson(chapterInfoText);
            if (chapterCategory != null) {
                category = chapterCategory;
                categoryId = category.getId() == null ? "" : String.valueOf(category.getId());
                categoryName = chapterCategory.getName();

                categoryText.setText(StringUtils.nullToEmpty(categoryName));
            }
        }

        // This local shadows the category field, which keeps the column set above. The answer way
        // is cached under the fixed key "answer_way_cache" instead of the app type.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId(), getSchoolId(), "answer_way_cache");
        if (category != null) {
            answerWay = category;
            answerWayText.setText(StringUtils.nullToEmpty(category.getName()));
            evaluateItemView.setVisibility("2".equals(answerWay.getValue()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void submitMessage() {
        // Stops a second tap from sending again while a send is running.
        if (isSubmitting()) {
            return;
        }

        // Checks run in order: column for type "23", then dictation lines, then whatever
        // buildMessage checks. The first failure shows its toast and stops.
        if ("23".equals(groupType) && StringUtils.isEmpty(categoryId)) {
            showLongToastRes(R.string.course_group_add_column_hit);
            return;
        }

        // A non-empty list passes even if every line is blank, because blank lines are dropped
        // only when the questions are built below.
        if (contentView == null || contentView.getDictationContent() == null || contentView.getDictationContent().isEmpty()) {
            showLongToastRes(R.string.dictation_content_input_tip);
            return;
        }
        // A null message ends the send here without a further toast.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideKeyboard();

        if ("23".equals(groupType)) {
            // The check above ensures categoryId is not empty for this type, and it was built with
            // String.valueOf from the id, so it parses back to that number.
            message.setCategoryId(Long.parseLong(categoryId));
            message.setCategoryName(StringUtils.nullToEmpty(categoryName));
        }

        // Each publish gets a fresh reference id.
        message.setRefId(MessageManager.newUuid());
        message.setType(messageType);

        // The group id and members are filled only when a group number came in the arguments.
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupId(groupNumber);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
        }

        Utility.fillMessageSender(message);
        fillSignature(message);

        DataRecord dataRecord = new DataRecord();
        // The answer way value becomes the record type, and parent appraisal is set only for value
        // "2", as ENABLED or DISABLED from the check box. With no answer way chosen the record
        // stays empty.
        if (answerWay != null && !StringUtils.isEmpty(answerWay.getValue())) {
            dataRecord.setType(answerWay.getValue());
            if ("2".equals(answerWay.getValue())) {
                dataRecord.setParentAppraise(evaluateCheckBox.isChecked() ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED);
            }
        }

        // The record JSON is attached only when toJson32 yields text.
        if (!StringUtils.isEmpty(dataRecord.toJson32())) {
            message.setMsgJson(dataRecord.toJson32());
        }

        List<String> dictationContent = contentView.getDictationContent();
        Praxis praxis = new Praxis();
        List<Question> questions = new ArrayList<Question>();
        // Each non-blank line becomes one Question with the line as its explain text. For example,
        // the lines "cat", "" and "dog" give two questions.
        for (String s : dictationContent) {
            if (!StringUtils.isEmpty(s)) {
                Question question = new Question();
                question.setExplain(s);
                questions.add(question);
            }
        }
        praxis.setQuestions(questions);
        // The serialized Praxis travels in the message's extension type field.
        message.setExtensionType(praxis.toJson39());
        // The submitting state and the progress dialog start only once the message is fully built,
        // so an early return above leaves the screen editable.
        prepareSubmit();
        showProgress(R.string.submitting_data, true);

        // The reply comes back to handleResponse through a weak reference to this fragment.
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(message, getUserId(), isRetryEnabled(), new WeakRefResponseListener(this));
    }

    @Override
    protected String getTitle() {
        // With a named record the title is the formatted plan title, for example built around its
        // name; otherwise it is the base title.
        return planManager != null && !StringUtils.isEmpty(planManager.getName()) ? getString(R.string.publish_week_plan_title_fmt, planManager.getName()) : super.getTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are ignored.
        if(!isAdded()){
            return;
        }
        // Cancelled results, and codes other than 305 and 306, go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The column picker returns its choice as JSON in the "text" extra. Saving it
                // under the app type lets onActivityCreated restore it next time.
                case 305:
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                            if (category != null) {
                                UserSettings.setCategory(getActivity(), getUserId(), getSchoolId(), getAppType(), category);
                                this.category = category;
                                categoryId = this.category.getId() == null ? "" : String.valueOf(this.category.getId());
                                categoryName = category.getName();
                                categoryText.setText(StringUtils.nullToEmpty(categoryName));
                            }
                        }
                    }
                    break;
                // The answer way picker returns JSON in "text" too. The choice updates the row,
                // toggles the evaluate row for value "2" and is cached under "answer_way_cache".
                case 306: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                        if (category != null) {
                            answerWay = category;
                            answerWayText.setText(StringUtils.nullToEmpty(category.getName()));
                            evaluateItemView.setVisibility("2".equals(answerWay.getValue()) ? View.VISIBLE : View.GONE);
                            UserSettings.setCategory(getActivity(), getUserId(), getSchoolId(), "answer_way_cache", category);
                        }
                    }
                }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.category_view: {
                // Only type "23" groups open the column picker, and its result returns under 305.
                if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
                    Intent intent = NormalActivity.createCategoryIntent(getActivity(), groupNumber, groupId, "", messageType, "", "");
                    intent.putExtra("group_type", groupType);
                    startActivityForResult(intent, 305);
                }
            }
            break;
            case R.id.answer_way: {
                // With no answer way chosen yet, null id and name are passed to the picker.
                String id1 = null;
                String name = null;
                if (answerWay != null) {
                    id1 = String.valueOf(answerWay.getId());
                    name = answerWay.getName();
                }
                Intent intent = NormalActivity.createSchoolIntent(getActivity(), id1, getSchoolId(), name, getAppType());
                intent.putExtra("title", getString(R.string.answer_way));
                startActivityForResult(intent, 306);
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    /** The school of the group the dictation goes to (the group's parent). */
    private String getSchoolId() {
        // Queried again on every call, and used as the school key for both cached choices.
        return ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
    }

    /** Before the dictation is sent: the keyboard closes and the screen keeps no draft of it. */
    private void prepareSubmit() {
        hideKeyboard();
        draftSkipped = true;
    }
}
