/*
 * Drives a screen for composing an enrollment (sign-up) message with a title, an end time, a list
 * of enrollment items with an optional questionnaire, a visible range of members or groups, and an
 * audit switch. Picker screens are started from onClick and their JSON results come back through
 * onActivityResult, which fills the shared fields selectedMembers, selectedGroups, metaDatas,
 * questions and selectAll. Both submit entry points first call uploadQuestionMedia; if local
 * question media exist, the upload callback rewrites their paths to URLs and then resumes the
 * parent submit. buildMessage turns the shared fields into a Message whose extension holds a
 * GroupEnroll JSON, and onMessageBuilt does the reverse to refill the screen from an existing
 * message.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupEnroll;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DateTimeUtil;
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
 * 发布入口
 */
@FragmentName("PublishEnterNewFragment")
public class PublishEnterFragment extends BaseFragment implements PickerBase.PickerEventListener {

    /**
     * Members chosen on the member screen (request 1); buildMessage turns them into "cc" entries
     * only while selectAll is false.
     */
    private List<GroupRelationInfo> selectedMembers;
    /**
     * Groups chosen on the group screen (request 3); entries of type "3" or "4" are skipped both
     * in the count shown and in the cc list.
     */
    private List<GroupInfo> selectedGroups;
    /**
     * Enrollment items from the item screen (request 4) or from a restored message; an item whose
     * id is -1 is the marker that makes buildMessage attach the questionnaire.
     */
    private List<MetaData> metaDatas;
    /**
     * Questionnaire items; before submitting, their media and their options' media are uploaded
     * and the local paths replaced with URLs in place.
     */
    private List<QuestionInfo.QuestionItem> questions;

    private EditText titleEdit2;
    private TextView messageText;
    private TextView dateText;
    private TextView visibleRangeText;
    private CheckBox auditCheckBox;

    private DateHourPicker datePicker;
    /**
     * While true, buildMessage sets no cc list; it starts true so an untouched range means
     * everyone.
     */
    private boolean selectAll = true;

    private boolean isFromSearch;

    /**
     * The map last handed to startUpload, keyed and valued by the same local path.
     */
    private HashMap<String, String> mediaPaths;
    private HashMap<String, FileResp.FileInfo> uploadResults;
    /**
     * Set once an upload has finished, before the parent submit is resumed.
     */
    boolean uploadDone;
    /**
     * Records which entry point started the upload so uploadDone resumes the same one: true for
     * submitMessage, false for submit.
     */
    boolean titleEdit;

    /**
     * Returns true when an upload was started, so the caller must not submit now; the submit then
     * continues from uploadDone. The progress dialog is shown before scanning whenever there are
     * questions.
     */
    private boolean uploadQuestionMedia() {
        HashMap<String, String> localMediaPaths = new HashMap<String, String>();
        if (Utility.isNotEmpty(questions)) {
            showProgress(R.string.submitting_data, true);
            for (QuestionInfo.QuestionItem q : questions) {
                // Example: two questions that both use /sdcard/a.jpg, plus one option using
                // /sdcard/b.jpg, give a map of two entries, because repeated paths are kept once.
                collectLocalMedia(q.getMedias(), localMediaPaths);

                List<QuestionInfo.QuestionOption> options = q.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (QuestionInfo.QuestionOption c : options) {
                        collectLocalMedia(c.getMedias(), localMediaPaths);
                    }
                }
            }
        }
        // Only paths that exist as local files reach the map, so a questionnaire whose media
        // already hold remote URLs gives an empty map and the method returns false.
        if (Utility.isMapNotEmpty(localMediaPaths)) {
            startUpload(localMediaPaths);
            return true;
        }
        return false;
    }

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType,
                                   String groupUserName) {
        // Same as the six-argument form with isFromSearch false.
        return newIntent(context, groupNumber, groupName, groupType, groupUserName, false);
    }

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType,
                                   String groupUserName, boolean isFromSearch) {
        // Builds an intent that hosts this fragment in NormalActivity, with the group extras, the
        // message type "1055" and the search flag that onCreate reads back.
        Intent intent = NormalActivity.createFragmentIntent(context, PublishEnterFragment.class);
        NormalActivity.putGroupExtras(intent, groupNumber, groupName, groupType, groupUserName);
        intent.putExtra("message_type", "1055");
        intent.putExtra("is_from_search", isFromSearch);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void startUpload(HashMap<String, String> localMediaPaths) {
        // Kept in a field so the map outlives this call while the upload runs.
        this.mediaPaths = localMediaPaths;
        new MediaUploader(getActivity(), this, this.mediaPaths, new MediaUploader.MediaUploadListener() {
            @Override
            public void onSuccess(HashMap<String, FileResp.FileInfo> result) {
                uploadResults = result;
                if (questions == null) {
                    dismissProgress();
                } else {
                    for (QuestionInfo.QuestionItem q : questions) {
                        List<Media> medias = q.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            for (Media m : medias) {
                                String path = m.getPath();
                                if (uploadResults != null && uploadResults.containsKey(path)) {
                                    FileResp.FileInfo fileInfo = uploadResults.get(path);
                                    if (fileInfo != null) {
                                        m.setPath(fileInfo.getUrl());
                                        m.setName(fileInfo.getName());
                                    }
                                }
                            }
                        }
                        List<QuestionInfo.QuestionOption> options = q.getOptions();
                        if (options != null && !options.isEmpty()) {
                            for (QuestionInfo.QuestionOption c : options) {
                                List<Media> cMedias = c.getMedias();
                                if (cMedias != null && !cMedias.isEmpty()) {
                                    for (Media m : cMedias) {
                                        String path = m.getPath();
                                        if (uploadResults != null && uploadResults.containsKey(path)) {
                                            FileResp.FileInfo fileInfo = uploadResults.get(path);
                                            if (fileInfo != null) {
                                                m.setPath(fileInfo.getUrl());
                                                m.setName(fileInfo.getName());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs only after every media path has been rewritten, so the parent submit
                    // never sees a local path that was uploaded.
                    uploadDone(uploadResults);
                }
            }

            @Override
            public void onFailure() {
                // On failure the questions keep their local paths, so a later submit scans and
                // uploads them again.
                showLongToastRes(R.string.action_failed);
                dismissProgress();
            }
        });
    }

    /**
     * Calls the parent methods directly rather than this class's overrides, so the media scan and
     * upload are not started a second time. The non-title path resumes with type 2 whatever type
     * was passed to submit.
     */
    private void uploadDone(HashMap<String, FileResp.FileInfo> result) {
        uploadDone = true;
        if(titleEdit) {
            super.submitMessage();
        }else {
            super.submit(2);
        }
    }

    /**
     * A path counts as local when a file exists at it; the map uses the path as both key and value
     * and skips a path already present.
     */
    private void collectLocalMedia(List<Media> medias, HashMap<String, String> localMediaPaths) {
        if (medias != null && !medias.isEmpty()) {
            for (Media m : medias) {
                String path = m.getPath();
                File file = new File(path);
                if (file.exists() && !localMediaPaths.containsKey(path)) {
                    localMediaPaths.put(path, path);
                }
            }
        }
    }

    /**
     * True when any item has the id -1; items with a null id are skipped, and an empty list gives
     * false.
     */
    private boolean hasPlaceholder(List<MetaData> list) {
        for (MetaData m : list) {
            Long id = m.getId();
            if (id != null && id == -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_enroll_title;
    }

    @Override
    public void onConfirm() {
        // Only the displayed text changes here; buildMessage reads the end time from the picker
        // itself and uses the text just to check that a time was chosen.
        Date date = datePicker.getDate();
        if (date != null) {
            dateText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), date.getTime()));
        }
        datePicker.hide();
    }

    @Override
    protected int getHintRes() {
        return R.string.subscriber_info;
    }

    @Override
    public void onCancel2() {
        // Hides the picker and leaves the shown date text as it was.
        datePicker.hide();
    }

    @Override
    protected void submit(int type) {
        // Clears the flag so uploadDone resumes through submit rather than submitMessage.
        titleEdit = false;
        if(!uploadQuestionMedia()) {
            super.submit(type);
        }
    }


    @Override
    protected boolean isContentRequired() {
        // The body text is optional for this message type; the title, time and items are checked
        // in buildMessage instead.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_enter;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that were cancelled or failed are passed to the parent whatever the request
        // code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // members picked
            case 1:
                if (data == null) {
                    selectedMembers = null;
                    visibleRangeText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                } else {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        selectedMembers = null;
                        visibleRangeText.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                    } else {
                        // Read before parsing so a select-all answer wins even when a member list
                        // is also sent.
                        selectAll = data.getBooleanExtra("select_all", false);
                        selectedMembers = Utility.parseJsonList(text, GroupRelationInfo.class);
                        if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                            visibleRangeText.setText(R.string.publish_notice_members_all);
                            selectAll = true;
                        } else {
                            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                                visibleRangeText.setText(this.getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                            } else {
                                visibleRangeText.setText("");
                            }
                        }
                    }
                }
                break;
            // questions edited
            case 2: {
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isNotBlank(text)) {
                        questions = Utility.parseJsonList(text, QuestionInfo.QuestionItem.class);
                        String qC = "" + questions.size();
                        String tx = getString(R.string.question_count_fmt, qC);
                    } else {
                        questions.clear();
                        getString(R.string.hint_optional);
                    }
                }
                break;
            }

            // groups picked
            case 3: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupInfo> list = Utility.parseJsonList(text, GroupInfo.class);
                if (Utility.isEmpty(list)) {
                    visibleRangeText.setText("");
                    return;
                }
                this.selectedGroups = list;
                selectAll = data.getBooleanExtra("select_all", false);
                if (selectAll) {
                    visibleRangeText.setText(R.string.all);
                    return;
                }
                // Counts only groups whose type is neither "3" nor "4"; for example groups of
                // types "1", "2" and "3" give a count of 2.
                int count = 0;
                for (GroupInfo g : selectedGroups) {
                    String type = g.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    count++;
                }
                if (count > 0) {
                    visibleRangeText.setText(this.getString(R.string.publish_school_notice_members_fmt, count));
                } else {
                    visibleRangeText.setText("");
                }
                break;
            }

            // enroll items edited
            case 4: {
                String bunkyMetaDatas = data.getStringExtra("bunkey_meta_datas");
                String bunkyQuestions = data.getStringExtra("bunkey_questions");
                if (bunkyMetaDatas != null) {
                    metaDatas = Utility.parseJsonList(bunkyMetaDatas, MetaData.class);
                }
                if (bunkyQuestions != null) {
                    questions = Utility.parseJsonList(bunkyQuestions, QuestionInfo.QuestionItem.class);
                }

                if (metaDatas != null) {
                    // The label shows how many items exist, including the -1 marker item when
                    // present.
                    messageText.setText(getString(R.string.item_count_fmt, metaDatas.size() + ""));
                } else {
                    messageText.setText(R.string.hint_optional);
                }
                break;
            }

            case 5:
                // Consumed here with no change to the screen and not passed to the parent.
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the date picker after the keyboard is hidden so the two do not overlap.
        if (id == R.id.publish_enter_date) {
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.publish_enter_message) {
            // Passes the current items and questions so the item screen edits them; its answer
            // returns as request 4.
            startActivityForResult(PublishEnterSelectFragment.createIntentWithQuestions(getActivity(), groupNumber, false, metaDatas, questions), 4);
        } else if (id == R.id.publish_enter_visible_range) {
            // Group types "1" and "2" choose members; other types choose groups. The label set in
            // onViewCreated follows the same split.
            if ("1".equals(groupType) || "2".equals(groupType)) {
                ArrayList<String> selected = null;
                // Preselects unique user ids; with no members chosen, null is passed.
                if (this.selectedMembers != null && !this.selectedMembers.isEmpty()) {
                    selected = new ArrayList<>();
                    for (GroupRelationInfo o : this.selectedMembers) {
                        String id2 = o.getUserId();
                        if (!selected.contains(id2)) {
                            selected.add(id2);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, selected, null);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.putSelectAll(intent, true);
                GroupMembers.putShowSelectAll(intent, true);
                startActivityForResult(intent, 1);
            } else {
                List<Integer> selected = null;
                // Preselects unique group ids; createSelectAllIntent gets true only when no groups
                // were ever chosen.
                if (this.selectedGroups != null) {
                    selected = new ArrayList<>();
                    for (GroupInfo g : selectedGroups) {
                        // Narrows each group id to an int for the selection list.
                        Integer groupIdValue = g.getId().intValue();
                        if (!selected.contains(groupIdValue)) {
                            selected.add(groupIdValue);
                        }
                    }
                }
                Intent intent = NormalActivity.createSelectAllIntent(getActivity(), groupNumber, selected == null);
                intent.putExtra("is_selected", (ArrayList<Integer>) selected);
                startActivityForResult(intent, 3);
            }
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Read from the fragment arguments, which must be present here.
        isFromSearch = bundle.getBoolean("is_from_search", false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title, time and item rows are built first; the time and item rows route their clicks to
        // onClick.
        titleEdit2 = (EditText) UIAction.initOptionalItemNoListener(view, R.id.publish_enter_title, R.string.questionnaire_title, false);
        dateText = UIAction.initOptionalItem(view, R.id.publish_enter_date, R.string.publish_task_time, this, false);
        messageText = UIAction.initOptionalItem(view, R.id.publish_enter_message, R.string.publish_enter_messages, this, false);
        // Default range label: everyone for member-based group types, "all" for the rest.
        int visibleRangeRes;
        if ("1".equals(groupType) || "2".equals(groupType)) {
            visibleRangeRes = R.string.publish_notice_members_all;
        } else {
            visibleRangeRes = R.string.all;
        }
        visibleRangeText = UIAction.initValueItem(view, R.id.publish_enter_visible_range, R.string.publish_enter_visible_range, this);
        visibleRangeText.setText(visibleRangeRes);
        View auditingView = view.findViewById(R.id.publish_enter_auditing);
        TextView regTv = (TextView) auditingView.findViewById(R.id.key);
        regTv.setText(R.string.are_you_audit);
        auditCheckBox = (CheckBox) auditingView.findViewById(R.id.chk_is_work_on);
        // Audit starts switched on; onMessageBuilt overrides it from a restored message.
        auditCheckBox.setChecked(true);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker starts at the current time, so confirming without scrolling picks now.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        // The bottom views are set up before they are made visible.
        initBottomViews();
        bottomActionView.setVisibility(View.VISIBLE);
        bottomPanelView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasContent() {
        // Adds the title and the chosen time to the parent's check, so leaving with only these
        // filled still counts as having content.
        return super.hasContent() || !StringUtils.isEmpty(titleEdit2.getText().toString())
                || !StringUtils.isEmpty(dateText.getText().toString());
    }

    @Override
    protected void submitMessage() {
        // Sets the flag so uploadDone resumes through submitMessage.
        titleEdit = true;
        if(!uploadQuestionMedia()) {
            super.submitMessage();
        }
    }

    @Override
    protected Message buildMessage(boolean noValidate) {
        // Checks run in order (title, time text, at least one item); the first failure shows its
        // toast and the method returns null.
        String titleString = titleEdit2.getText().toString().trim();
        String timeString = dateText.getText().toString().trim();
        if (StringUtils.isEmpty(titleString)) {
            showLongToastRes(R.string.publish_school_dll_err_empty_title);
        } else if (StringUtils.isEmpty(timeString)) {
            showLongToastRes(R.string.meeting_end_time_toast);
        } else if (Utility.isEmpty(metaDatas)) {
            showLongToastRes(R.string.publish_enter_message_hint);
        } else {
            // The parent builds the base message with true, and this method fills in the
            // enrollment fields.
            Message message = super.buildMessage(true);
            if (message != null) {
                message.setGroupNumber(groupNumber);
                Utility.fillMessageSender(message);
                applyMessageDefaults(message);
                // With a partial range, selected members come first and then groups, each becoming
                // a "cc" entry; group type "2" is marked "class" and other kept types "group".
                if (!selectAll) {
                    List<Praise> cc = new ArrayList<>();
                    if (selectedMembers != null && !selectedMembers.isEmpty()) {
                        for (GroupRelationInfo k : selectedMembers) {
                            Praise m = new Praise();
                            cc.add(m);
                            m.setId(k.getId());
                            m.setName(k.getName());
                            m.setAvatar(k.getAvatar());
                            m.setType("cc");
                            m.setMemberType(k.getMemberType());
                        }
                    }
                    if (selectedGroups != null && !selectedGroups.isEmpty()) {
                        for (GroupInfo g : selectedGroups) {
                            String type = g.getType();
                            if ("3".equals(type) || "4".equals(type)) {
                                continue;
                            }
                            Praise m = new Praise();
                            cc.add(m);
                            m.setId(g.getId());
                            m.setName(g.getName());
                            m.setType("cc");
                            m.setMemberType("2".equals(g.getType()) ? "class" : "group");
                        }
                    }
                    message.setCcs(cc);
                    message.setCcFlag("1");
                }
                message.setTitle(titleString);
                // The only time entry is of type "end", taken from the picker's date and formatted
                // as GMT milliseconds.
                List<MsgTime> msgTimes = new ArrayList<>();
                MsgTime time = new MsgTime();
                time.setType("end");
                Date endDate = datePicker.getDate();
                time.setTime(DateTimeUtil.formatGmtMillis(getActivity(), endDate.getTime()));
                msgTimes.add(time);
                message.setMsgTimes(msgTimes);
                GroupEnroll groupEnroll = new GroupEnroll();
                // The audit switch is stored as "1" when checked and "0" otherwise.
                String isAudit = auditCheckBox.isChecked() ? "1" : "0";
                groupEnroll.setIsAudit(isAudit);
                // 处理填写数据
                GroupEnroll.EnrollTable table = new GroupEnroll.EnrollTable();
                // The questionnaire is attached only when some item has id -1 and questions exist;
                // the loop stops at the first -1 item. Example: item ids [5, -1] with two
                // questions attach it, ids [5, 7] do not.
                if (Utility.isNotEmpty(metaDatas)) {
                    for (MetaData metaData : metaDatas) {
                        Long id = metaData.getId();
                        if (id != -1) {
                            continue;
                        }
                        if (Utility.isNotEmpty(questions)) {
                            GroupEnroll.EnrollTable.Questionnaire questionnaire =
                                    new GroupEnroll.EnrollTable.Questionnaire(questions);
                            table.setQuestionnaire(questionnaire);
                        }
                        break;
                    }
                    // The item list is set whenever it is non-empty, whether or not a
                    // questionnaire was attached.
                    table.setMetaDatas(metaDatas);
                }
                groupEnroll.setEnrollTable(table);
                // The whole enrollment, including audit flag, items and questionnaire, travels as
                // JSON in the message extension.
                message.setExtension(groupEnroll.toJson());
                return message;
            }
        }
        return null;
    }

    @Override
    protected void onMessageBuilt(@NonNull Message r) {
        // Refills the screen from an existing message: the title, then the first time entry into
        // both the label and the picker, then the extension.
        String title = r.getTitle();
        titleEdit2.setText(StringUtils.nullToEmpty(title));
        List<MsgTime> msgTimes = r.getMsgTimes();
        if (Utility.isNotEmpty(msgTimes)) {
            String time = msgTimes.get(0).getTime();
            Date date = DateTimeUtil.parseGmtTime(getContext(), time);
            dateText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), date.getTime()));
            datePicker.setDate(date);
        }

        String messages = r.getExtension();
        if (StringUtils.isNotBlank(messages)) {
            GroupEnroll groupEnroll = GroupEnroll.parse(messages);
            String isAudit = groupEnroll.getIsAudit();
            // Any value other than "1" leaves the audit switch off.
            auditCheckBox.setChecked("1".equals(isAudit));
            // enrollTable
            GroupEnroll.EnrollTable enrollTable = groupEnroll.getEnrollTable();
            if (enrollTable != null) {
                // Items and questions are taken from the stored table and replace the current
                // fields.
                metaDatas = enrollTable.getMetaDatas();
                GroupEnroll.EnrollTable.Questionnaire questionnaire = enrollTable.getQuestionnaire();
                if (questionnaire != null) {
                    questions = questionnaire.questions;
                    if (Utility.isNotEmpty(questions) && !hasPlaceholder(metaDatas)) {
                        // Adds the id -1 "other" placeholder when it is missing, so that buildMessage will
                        // attach the questionnaire on the next submit. This throws if the table
                        // had questions but no meta list.
                        MetaData metaData = new MetaData();
                        metaData.setId((long) -1);
                        metaData.setName(getString(R.string.other_option));
                        metaDatas.add(metaData);
                    }
                }
                // The label shows the item count, including a marker item added just above.
                if (metaDatas != null) {
                    messageText.setText(getString(R.string.item_count_fmt, metaDatas.size() + ""));
                } else {
                    messageText.setText(R.string.hint_optional);
                }
            }
        }
    }
}
