/*
 * Builds and sends a questionnaire post to a group. A header holds the title, content, end time,
 * anonymity and visibility checkboxes and a range row, and a footer of five rows opens an editor
 * activity per question type. Each editor returns a question as JSON in the "text" extra, which is
 * parsed into questionItems and drawn by QuestionAdapter. buildMessage validates the form, turns
 * the recipient choice into Praise entries, and when questions reference local files it starts
 * MediaUploader, parks the message in pendingMessage and returns null. onSuccess swaps local paths
 * for server file ids before the send resumes, and the next buildMessage call returns the parked
 * message with fresh JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for clicks, list item clicks, checkbox changes, the date picker, media
 * upload results and back presses, so all UI and upload events come back to this one instance and
 * share its fields.
 */
@FragmentName(value = "PublishQuestionnaireFragment")
public class PublishQuestionnaireFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        PickerBase.PickerEventListener,
        MediaUploader.MediaUploadListener, BackPressHandler {

    /**
     * Every footer row starts its editor with this one code, so adding a question never depends on
     * the question type; the type travels inside the returned JSON.
     */
    private static final int REQUEST_QUESTIONNAI_ADD_ITEM = 1;
    private static final int REQUEST_CODE_GET_CLASS = 2;
    private static final int REQUEST_CODE_GET_MEMBERS = 3;
    /**
     * Used when an existing row is opened; the result replaces or removes the item at
     * selectedPosition.
     */
    private static final int REQUEST_CODE_QUESTIONNAI_EDIT_ITEM = 4;

    private EditText titleEdit;
    private EditText contentEdit;

    private CustomDialog exitDialog;

    private TextView endTimeValue;

    private Date endDate;

    private DateHourPicker datePicker;

    private ListView listView;

    private QuestionAdapter adapter;

    /**
     * Ordered list of questions as shown; the adapter is handed this same list, so index i here is
     * list position i + 1 under the single header.
     */
    private List<QuestionInfo.QuestionItem> questionItems;
    /**
     * Index into questionItems of the row last opened for editing, set in onItemClick and read
     * when the edit result arrives; -1 until a row is tapped.
     */
    private int selectedPosition = -1;

    /**
     * Maps each local file path to itself; the uploader reports results keyed by the same path,
     * which onSuccess uses to find the media to rewrite.
     */
    private HashMap<String, String> uploadMap;
    private HashMap<String, FileResp.FileInfo> uploadedFiles;

    /**
     * Built fresh by each validating buildMessage, or parsed back in restoreMessage; fillMessage
     * and onSuccess read it, so it must be set before either runs.
     */
    private QuestionInfo.QuestionType questionType;

    /**
     * Keeps the submit flag across the asynchronous upload so onSuccess can choose between
     * submitMessage and submit(2).
     */
    private boolean submitAfterUpload;

    /**
     * Message waiting for the upload to finish; non-null makes buildMessage skip validation and
     * return it directly, and it is cleared on return or on upload failure.
     */
    private Message pendingMessage;

    //最终选择结果
    private boolean selectAll = true;
    /**
     * In groups of type "5" its row is hidden, but buildMessage and restoreMessage still treat it
     * as checked.
     */
    private CheckBox anonymityCheck;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied; group_type drives the rest of the screen: "5" hides the
        // anonymity row and sends the range row to the class picker, and "1" or "2" set the
        // default range text.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
    }
    /**
     * Filled in onCreate, so they are ready before onViewCreated uses groupName for the subtitle
     * and initHeaderView reads groupType.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private String messageType;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must provide the ids list and date_picker, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.pref_sub_list_divider, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.questionnaire_new_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, groupName);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setHourEnabled(true);
        // Starts the picker on the current time; endDate stays null until the user confirms a
        // choice in onConfirm.
        datePicker.setDate(new Date());

        // Header and footer are added before setAdapter, which older ListView versions require for
        // header and footer views.
        initHeaderView();
        addQuestionTypeFooter();

        listView.setAdapter(ensureAdapter());
    }

    /**
     * Inflates the header and wires its rows back to this fragment's onClick and onCheckedChanged;
     * the range row reuses generic key and value ids, so its label is set here.
     */
    protected void initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.questionnaire_header, listView, false);
        headerView.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeValue = (TextView) headerView.findViewById(R.id.end_time_value);

        titleEdit = (EditText) headerView.findViewById(R.id.questionnaire_title);
        contentEdit = (EditText) headerView.findViewById(R.id.questionnaire_content);

        anonymityCheck = (CheckBox) headerView.findViewById(R.id.chk_is_role_on_anonymity);
        if ("5".equals(groupType)) {
            headerView.findViewById(R.id.anonymity_item).setVisibility(View.GONE);
        }
        // Both boxes start checked, so a new questionnaire defaults to the flags buildMessage
        // derives from checked boxes.
        anonymityCheck.setChecked(true);
        anonymityCheck.setOnCheckedChangeListener(this);

        visibleCheck = (CheckBox) headerView.findViewById(R.id.chk_is_role_on_visible);
        visibleCheck.setChecked(true);
        visibleCheck.setOnCheckedChangeListener(this);

        rangeKey = (TextView) headerView.findViewById(R.id.key);
        rangeKey.setText(R.string.investigate_rang);
        rangeValue = (TextView) headerView.findViewById(R.id.value);
        // Default range text before any selection; it matches selectAll starting as true, meaning
        // no explicit recipients.
        if ("1".equals(groupType) || "2".equals(groupType)) {
            rangeValue.setText(R.string.publish_notice_members_all);
        } else {
            rangeValue.setText(R.string.all);
        }

        headerView.findViewById(R.id.item).setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(headerView.findViewById(R.id.item), R.drawable.bg_pref_item_divider);
        // Added as non-selectable, so the header never takes list selection and the question rows
        // start at list position 1.
        listView.addHeaderView(headerView, listView, false);
    }

    private CheckBox visibleCheck;

    /**
     * Adds five rows tagged 0 to 4 that all share the id custom_id; onClick routes that id to
     * onCustomItemClick, which tells the rows apart only by tag. The question_type array needs at
     * least five entries or texts[i] throws.
     */
    protected void addQuestionTypeFooter() {
        final String[] texts = getResources().getStringArray(R.array.question_type);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < 5; i++) {
            View v = inflater.inflate(R.layout.pref_item_a, listView, false);
            v.setTag(i);
            v.setId(R.id.custom_id);
            v.setOnClickListener(this);
            ((TextView) v.findViewById(R.id.key)).setText(texts[i]);
            linearLayout.addView(v);
        }
        listView.addFooterView(linearLayout, listView, false);
    }

    private TextView rangeValue;
    private TextView rangeKey;

    @Override
    protected int getScrollViewId() {
        return R.id.list;
    }

    /**
     * Fixed values the base fragment reads to configure this screen.
     */
    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.questionnaire_new_title;
    }

    @Override
    protected void fillMessage(Message message) {
        super.fillMessage(message);
        message.setTitle(questionType.getTitle());
        message.setContent(questionType.getContent());
    }

    @Override
    protected Message buildMessage(boolean submit) {
        submitAfterUpload = submit;
        Message message;
        if (pendingMessage != null) {
            message = pendingMessage;
            message.setMsgJson(questionType.toJson());
            pendingMessage = null;
            return message;
        }

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.questionnaire_title));
            return null;
        }

        if (questionItems == null || questionItems.isEmpty()) {
            showLongToastRes(R.string.questionnaire_question_empty);
            return null;
        }

        if (submit && endDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.answer_end_time));
            return null;
        }

        // A new QuestionType on every validating call, so values from a restored draft are
        // replaced by what the form now shows.
        questionType = new QuestionInfo.QuestionType();
        questionType.setTitle(title);
        if (endDate != null) {
            // The end time is sent as GMT millis formatted by DateTimeUtil, while onConfirm shows
            // the user a friendlier format of the same instant.
            questionType.setEndTime(DateTimeUtil.formatGmtMillis(getActivity(), endDate.getTime()));
        }

        String content = contentEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            questionType.setContent(content);
        }

        // Checked box, or group type "5", maps to DISABLED and an unchecked box maps to ENABLED;
        // restoreMessage reverses this by checking the box when the flag is DISABLED.
        questionType.setAnonymous(anonymityCheck.isChecked() || "5".equals(groupType) ?
                Constants.YesNoFlag.DISABLED : Constants.YesNoFlag.ENABLED);
        questionType.setVisible(visibleCheck.isChecked() ? Constants.YesNoFlag.ENABLED : Constants.YesNoFlag.DISABLED);

        questionType.setQuestions(questionItems);

        // The progress dialog stays up through any upload and is dismissed in onFailure, in
        // onSuccess when questionType is null, or when response 1026 arrives.
        showProgress(R.string.submitting_data, true);
        // Local map shadowing the field; startMediaUpload copies it into the field only when an
        // upload is actually needed.
        HashMap<String, String> uploadMap = new HashMap<String, String>();
        // Collects files from both the question's own media and each option's media, because
        // onSuccess rewrites ids at both levels.
        for (QuestionInfo.QuestionItem item : questionItems) {
            List<Media> media = item.getMedias();
            collectMediaFiles(media, uploadMap);
            List<QuestionInfo.QuestionOption> optionInfos = item.getOptions();
            if (optionInfos != null && !optionInfos.isEmpty()) {
                for (QuestionInfo.QuestionOption optionInfo : optionInfos) {
                    collectMediaFiles(optionInfo.getMedias(), uploadMap);
                }
            }
        }

        message = super.buildMessage(submit);
        message.setMsgJson(questionType.toJson());
        //未选择全部时，获取最终选择结果
        if (!selectAll) {
            List<Praise> list = new ArrayList<Praise>();
            //选择人情况
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (GroupRelationInfo user : selectedMembers) {
                    Praise praise = new Praise();
                    list.add(praise);
                    // Members are identified by refId holding their id number, groups below by
                    // userId, and both carry type "cc".
                    praise.setRefId(user.getUserIdNumber());
                    praise.setName(user.getName());
                    praise.setAvatar(user.getAvatarUrl());
                    praise.setType("cc");
                    praise.setUserType(user.getUserType());
                }
            }
            //选择班级
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (GroupInfo g : selectedGroups) {
                    String type = g.getType();
                    // Groups of type "3" or "4" never become recipients; for example choosing
                    // groups of types 2, 3 and 1 yields two entries, labelled "class" and "group".
                    // The range row counts with the same filter.
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    Praise praise = new Praise();
                    list.add(praise);
                    praise.setUserId(g.getId());
                    praise.setName(g.getName());
                    praise.setType("cc");
                    praise.setUserType("2".equals(g.getType()) ? "class" : "group");
                }
            }
            message.setToUsers(list);
            message.setIsPrivate("1");
        }

        // The message already holds JSON with local paths; it is parked and null is returned so
        // nothing is sent until onSuccess swaps in server ids.
        if (!uploadMap.isEmpty()) {
            startMediaUpload(uploadMap);
            pendingMessage = message;
            return null;
        }

        return message;
    }

    /**
     * Treats each media fileId as a file path and queues it only when that file exists locally, so
     * ids that don't name a local file are left alone. The containsKey check means a file used by
     * two questions is uploaded once: two media pointing at the same local path give one map
     * entry.
     */
    private void collectMediaFiles(List<Media> medias, HashMap<String, String> uploadMap) {
        if (medias != null && !medias.isEmpty()) {
            for (Media m : medias) {
                String key = m.getFileId();
                File f = new File(key);
                if (f.exists() && !uploadMap.containsKey(key)) {
                    uploadMap.put(key, key);
                }
            }
        }
    }

    /**
     * Creates the adapter on first use so both onViewCreated and the result handlers share one
     * instance.
     */
    private QuestionAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new QuestionAdapter(getActivity());
        }
        return adapter;
    }

    private void startMediaUpload(HashMap<String, String> uploadMap) {
        this.uploadMap = uploadMap;
        // This fragment is the upload listener, so the outcome arrives in onSuccess or onFailure.
        new MediaUploader(getActivity(), this, this.uploadMap, this);
    }

    @Override
    public void onSuccess(HashMap<String, FileResp.FileInfo> result) {
        this.uploadedFiles = result;
        if (questionType == null) {
            dismissProgress();
            return;
        }

        for (QuestionInfo.QuestionItem item : questionItems) {
            List<Media> media = item.getMedias();
            if (media != null && !media.isEmpty()) {
                for (Media m : media) {
                    String key = m.getFileId();
                    if (uploadedFiles != null && uploadedFiles.containsKey(key)) {
                        FileResp.FileInfo info = uploadedFiles.get(key);
                        if (info != null) {
                            m.setFileId(info.getId());
                            m.setRemark(info.getRemark());
                        }
                    }
                }
            }

            List<QuestionInfo.QuestionOption> optionInfos = item.getOptions();
            if (optionInfos != null && !optionInfos.isEmpty()) {
                for (QuestionInfo.QuestionOption optionInfo : optionInfos) {
                    media = optionInfo.getMedias();
                    if (media != null && !media.isEmpty()) {
                        for (Media m : media) {
                            String key = m.getFileId();
                            if (uploadedFiles != null && uploadedFiles.containsKey(key)) {
                                FileResp.FileInfo info = uploadedFiles.get(key);
                                if (info != null) {
                                    m.setFileId(info.getId());
                                    m.setRemark(info.getRemark());
                                }
                            }
                        }
                    }
                }
            }
        }

        questionType.setQuestions(questionItems);
        // Resumes whichever action started the upload: a full submit, or submit(2) otherwise.
        if (submitAfterUpload) {
            submitMessage();
        } else {
            submit(2);
        }
    }

    /**
     * The progress dialog is closed and pendingMessage is cleared, so the next buildMessage
     * validates the form and uploads again.
     */
    @Override
    public void onFailure() {
        pendingMessage = null;
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    @Override
    protected void handleResponse(Response response) {
        // A response may arrive after the fragment has detached, when its views and activity can't
        // be used.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Only request 1026 is handled here; a code of 1 closes the screen with RESULT_OK, any
            // other result shows the server error and keeps the form open.
            case 1026:
                dismissProgress();
                MessageListResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void restoreMessage(@NonNull Message message) {
        String json = message.getMsgJson();
        if (!StringUtils.isNotBlank(json)) {
            return;
        }
        questionType = QuestionInfo.QuestionType.fromJson(json);
        if (questionType == null) {
            return;
        }

        questionItems = questionType.getQuestions();
        if (questionItems != null) {
            ensureAdapter().setItems(questionItems);
            ensureAdapter().notifyDataSetChanged();
        }
        titleEdit.setText(StringUtils.nullToEmpty(questionType.getTitle()));
        contentEdit.setText(StringUtils.nullToEmpty(questionType.getContent()));
        // Group type "5" always shows the box checked, matching how buildMessage treats that group
        // type.
        anonymityCheck.setChecked("5".equals(groupType) || questionType.anonymous.equals(Constants.YesNoFlag.DISABLED));
        visibleCheck.setChecked(questionType.getVisible().equals(Constants.YesNoFlag.ENABLED));
    }

    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(titleEdit.getText().toString().trim()) ||
                !StringUtils.isEmpty(contentEdit.getText().toString().trim()) ||
                (questionItems != null && !questionItems.isEmpty());
    }

    @Override
    public boolean confirmDiscard() {
        if (hasContent()) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date date = datePicker.getDate();
            if (date != null) {
                endDate = date;
                datePicker.hide();
                endTimeValue.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endDate.getTime()));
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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.end_time_item:
                if (datePicker != null) {
                    datePicker.showAfterHidingKeyboard();
                }
                break;
            case R.id.custom_id:
                onCustomItemClick(v);
                break;
            case R.id.item:
                // Group type "5" picks classes or groups: previously chosen group ids are
                // converted to int and deduplicated, and passing isSelected == null asks for
                // select-all when nothing was chosen before.
                if ("5".equals(groupType)) {
                    ArrayList<Integer> isSelected = null;
                    if (selectedGroups != null) {
                        isSelected = new ArrayList<Integer>();
                        for (GroupInfo e : selectedGroups) {
                            Integer c = e.getId().intValue();
                            if (!isSelected.contains(c)) {
                                isSelected.add(c);
                            }
                        }
                    }

                    Intent intent = NormalActivity.createSelectAllIntent(getActivity(), groupNumber, isSelected == null);
                    intent.putExtra("is_selected", isSelected);
                    startActivityForResult(intent, REQUEST_CODE_GET_CLASS);
                } else {
                    ArrayList<String> selectedIds = null;
                    // Other groups pick members; filterIds is created once, holding this user's
                    // identity from getIdentify(), and is reused on every later open.
                    selectedIds = Utility.collectUserIds(selectedMembers);
                    if (this.filterIds == null) {
                        this.filterIds = new ArrayList<String>();
                        this.filterIds.add(getIdentify());
                    }
                    Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, selectedIds, this.filterIds);
                    GroupMembers.putSelectType(intent, 6);
                    GroupMembers.putSelectAll(intent,selectAll);
                    startActivityForResult(intent, REQUEST_CODE_GET_MEMBERS);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Tag i opens the editor for question type i + 1, the same mapping onItemClick uses for
     * editing: 0 and 1 open the text editor with types "1" and "2", and 4 opens the select editor.
     * The null argument means a new, empty question.
     */
    private void onCustomItemClick(View v) {
        Integer position = (Integer) v.getTag();
        if (position == 0) {
            Intent intent = NormalActivity.createTypeTextIntent(getActivity(), "1", null);
            startActivityForResult(intent, REQUEST_QUESTIONNAI_ADD_ITEM);
        } else if (position == 1) {
            Intent intent = NormalActivity.createTypeTextIntent(getActivity(), "2", null);
            startActivityForResult(intent, REQUEST_QUESTIONNAI_ADD_ITEM);
        } else if (position == 2) {
            Intent intent = NormalActivity.w(getActivity(), null);
            startActivityForResult(intent, REQUEST_QUESTIONNAI_ADD_ITEM);
        } else if (position == 3) {
            Intent intent = NormalActivity.x(getActivity(), null);
            startActivityForResult(intent, REQUEST_QUESTIONNAI_ADD_ITEM);
        } else if (position == 4) {
            Intent intent = NormalActivity.createSelectIntent(getActivity(), null);
            startActivityForResult(intent, REQUEST_QUESTIONNAI_ADD_ITEM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the base class and never touch the question list or
        // range.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case REQUEST_QUESTIONNAI_ADD_ITEM:
                // An accepted new question is appended to the end, creating the list lazily; empty
                // or unparseable JSON is ignored.
                if (data != null) {
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        QuestionInfo.QuestionItem item = QuestionInfo.QuestionItem.parse(json);
                        if (item != null) {
                            if (questionItems == null) {
                                questionItems = new ArrayList<QuestionInfo.QuestionItem>();
                            }
                            questionItems.add(item);
                            QuestionAdapter adapter = ensureAdapter();
                            adapter.setItems(questionItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case REQUEST_CODE_QUESTIONNAI_EDIT_ITEM:
                if (data != null) {
                    // A deletion flag removes the row at selectedPosition; otherwise the parsed
                    // item replaces it at the same index, so question order and numbering stay
                    // stable.
                    boolean isDel = data.getBooleanExtra("IS_DELETED", false);
                    if (isDel) {
                        questionItems.remove(selectedPosition);
                        ensureAdapter().notifyDataSetChanged();
                        return;
                    }
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        QuestionInfo.QuestionItem item = QuestionInfo.QuestionItem.parse(json);
                        if (item != null) {
                            questionItems.remove(selectedPosition);
                            questionItems.add(selectedPosition, item);
                            QuestionAdapter adapter = ensureAdapter();
                            adapter.setItems(questionItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            //选择班级或群组
            case REQUEST_CODE_GET_CLASS:
                String jsonString = data.getStringExtra("text");
                if (!StringUtils.isEmpty(jsonString)) {
                    List<GroupInfo> isSelectedGroup = Utility.parseJsonList(jsonString, GroupInfo.class);
                    if (Utility.isEmpty((Collection<?>) isSelectedGroup)) {
                        rangeValue.setText("");
                        return;
                    }
                    selectedGroups = isSelectedGroup;
                    selectAll = data.getBooleanExtra("select_all", false);
                    if(selectAll){
                        rangeValue.setText(R.string.all);
                    }else {
                        // Counts only groups that buildMessage will turn into recipients; for
                        // example three groups with one of type "4" shows a count of 2, and if all
                        // are type "3" or "4" the text is blank.
                        int _size = 0;
                        for (GroupInfo info : selectedGroups) {
                            if ("3".equals(info.getType()) || "4".equals(info.getType())) {
                                continue;
                            }
                            _size++;
                        }
                        if (_size > 0) {
                            rangeValue.setText(getString(R.string.publish_school_notice_members_fmt, _size));
                        } else {
                            rangeValue.setText("");
                        }

                    }
                }
                break;
            //选择成员
            case REQUEST_CODE_GET_MEMBERS:
                // Missing data, empty JSON, select_all or an empty parsed list all reset to
                // sending to everyone, clearing selectedMembers where no list was returned.
                if (data == null) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                String jsonMember = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonMember)) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseJsonList(jsonMember, GroupRelationInfo.class);
                if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    // Explicit choice: selectAll stays false and the row shows how many members
                    // buildMessage will list.
                    rangeValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    return;
                } else {
                    rangeValue.setText("");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.chk_is_role_on_anonymity) {
            anonymityCheck.setChecked(isChecked);
        } else if (id == R.id.chk_is_role_on_visible) {
            visibleCheck.setChecked(isChecked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on the header are ignored; with one header, list position p maps to
            // questionItems index p - 1, so the first question at position 1 has index 0.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        selectedPosition = position - 1;
        QuestionInfo.QuestionItem item = (QuestionInfo.QuestionItem) parent.getItemAtPosition(position);
        if (item != null) {
            String type = item.getType();
            // Each question type reopens the editor that created it, passing its JSON so the
            // editor starts pre-filled.
            if ("1".equals(type) || "2".equals(type)) {
                Intent intent = NormalActivity.createTypeTextIntent(getActivity(), type, item.toJson());
                startActivityForResult(intent, REQUEST_CODE_QUESTIONNAI_EDIT_ITEM);
            } else if ("3".equals(type)) {
                Intent intent = NormalActivity.w(getActivity(), item.toJson());
                startActivityForResult(intent, REQUEST_CODE_QUESTIONNAI_EDIT_ITEM);
            } else if ("4".equals(type)) {
                Intent intent = NormalActivity.x(getActivity(), item.toJson());
                startActivityForResult(intent, REQUEST_CODE_QUESTIONNAI_EDIT_ITEM);
            } else if ("5".equals(type)) {
                Intent intent = NormalActivity.createSelectIntent(getActivity(), item.toJson());
                startActivityForResult(intent, REQUEST_CODE_QUESTIONNAI_EDIT_ITEM);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a still-showing exit dialog when the view goes away, so it is not left
        // attached to a window that no longer exists.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    private List<GroupRelationInfo> selectedMembers;
    private ArrayList<String> filterIds;

    private List<GroupInfo> selectedGroups;

    /**
     * Draws each question with one of four row layouts chosen by getItemViewType, numbering rows
     * from 1, and reusing convertView through a holder stored in its tag.
     */
    private class QuestionAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // ListView only passes back a convertView of the same view type, so the tag holds the
            // holder class this case creates.
            int type = getItemViewType(position);
            QuestionInfo.QuestionItem item = getItem(position);
            switch (type) {
                case 0: {
                    SingleItemHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        holder = new SingleItemHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.optionView = (QuestionnaireOptionView) view.findViewById(R.id.options_view);
                        view.setTag(holder);
                    } else {
                        holder = (SingleItemHolder) view.getTag();
                    }

                    // position + 1 is the question number shown to the user, so the first question
                    // reads as 1.
                    bindItem(item, holder, (position + 1));
                    holder.optionView.setOptionInfos(item.getOptions());
                    break;
                }
                case 1: {
                    ItemHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new ItemHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        view.setTag(holder);
                    } else {
                        holder = (ItemHolder) view.getTag();
                    }
                    bindItem(item, holder, (position + 1));
                    break;
                }
                case 2: {
                    StaticsItemHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_statics_item, parent, false);
                        holder = new StaticsItemHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.valueText = (TextView) view.findViewById(R.id.statics_value);
                        view.setTag(holder);
                    } else {
                        holder = (StaticsItemHolder) view.getTag();
                    }
                    bindItem(item, holder, (position + 1));

                    List<QuestionInfo.QuestionOption> optionInfos = item.getOptions();
                    if (optionInfos != null && !optionInfos.isEmpty()) {
                        // Only the first option is shown, formatted with its join count, total and
                        // content; with no options the value line is hidden.
                        QuestionInfo.QuestionOption optionInfo = optionInfos.get(0);
                        int count = optionInfo.getJoinCount();
                        int total = optionInfo.getTotal();
                        String value = StringUtils.nullToEmpty(optionInfo.getContent());
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.valueText.setText(PublishQuestionnaireFragment.this.getString(
                                R.string.questionnaire_statics_fmt, count, total, value));
                    } else {
                        holder.valueText.setVisibility(View.GONE);
                    }
                    break;
                }
                case 3: {
                    ScoreItemHolder holder;
                    if (view == null) {
                        holder = new ScoreItemHolder();
                        view = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
                        holder.gridView.setInScrollContainer(true);
                        view.setTag(holder);
                    } else {
                        holder = (ScoreItemHolder) view.getTag();
                    }
                    bindItem(item, holder, (position + 1));

                    List<QuestionInfo.QuestionOption> optionInfos = item.getOptions();
                    if (optionInfos != null && !optionInfos.isEmpty()) {
                        QuestionInfo.QuestionOption optionInfo = optionInfos.get(0);
                        // The first option's join count sets how many cells the grid shows; for
                        // example 5 yields cells labelled 1 to 5.
                        int scoreCount = optionInfo.getJoinCount();

                        // A new grid adapter is built on every bind, so a reused row never shows
                        // the previous question's count.
                        ScoreGridAdapter gridAdapter = new ScoreGridAdapter(scoreCount);
                        holder.gridView.setMembers(gridAdapter);
                        holder.gridView.refresh();
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return view;
        }

        /**
         * Takes the base holder type so every row kind shares the same media binding.
         */
        private void bindItem(QuestionInfo.QuestionItem item, ItemHolder holder, int position) {
            holder.mediaView.bindQuestion(item, position);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four values getItemViewType can return, 0 to 3, or ListView row
            // recycling fails.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo.QuestionItem item = getItem(position);
            String type = item.getType();
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            } else if ("3".equals(type)) {
                return 1;
            } else if ("4".equals(type)) {
                return 2;
            } else if ("5".equals(type)) {
                return 3;
            } else {
                return 0;
            }
        }

        /**
         * Base holder with the media view every row layout has; each subclass adds the extra view
         * its layout needs.
         */
        public class ItemHolder {
            QuestionnaireMediaView mediaView;
        }

        public class SingleItemHolder extends ItemHolder {
            QuestionnaireOptionView optionView;
        }

        public class ScoreItemHolder extends ItemHolder {
            MemberGridExtGridView gridView;
        }

        public class StaticsItemHolder extends ItemHolder {
            TextView valueText;
        }
    }

    /**
     * Supplies the score grid with scoreCount cells whose item is just the index; a count of zero
     * gives an empty grid.
     */
    private class ScoreGridAdapter extends MemberItemBase {

        int scoreCount;

        public ScoreGridAdapter(int count) {
            this.scoreCount = count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return scoreCount;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int i) {
            ScoreViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreViewHolder();
                holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
                convertView.setTag(holder);
            } else {
                holder = (ScoreViewHolder) convertView.getTag();
            }

            // Cells are labelled from 1, so index 0 shows "1".
            holder.scoreText.setText(String.valueOf((i + 1)));
            return convertView;
        }

        private class ScoreViewHolder {
            TextView scoreText;
        }
    }
}
