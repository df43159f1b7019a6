/*
 * Lets the user fill in an evaluation form and send it as a message, with optional text, images,
 * voice clips and files. A template is shown first from a cached JSON file and then from the
 * server. Its categories are flattened into section rows and scored item rows in `evaluateItems`.
 * Tapping an item row opens a picker of 1–5 or 1–10, and `totalScore` is kept as a running sum.
 * The input footer is built once, when the first template is bound. `submit` builds the message,
 * attaches the media, uploads it through `MediaUploader2` when needed, and publishes it;
 * `handleResponse` may open a follow-up screen and then finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.OpenClassSubmitMessageData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LongPressRecordImageButton;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.membergrid.ImageGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 填写评价
 */
@FragmentName(value = "PublicClassNewEvaluateFragment")
public class PublicClassNewEvaluateFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback, DetectKeyboardFooterPanel.OnHideListener, DetectKeyboardFooterPanel.OnInflateListener,
        DetectKeyboardFooterPanel.OnShowListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener, ViewStateListener,
        SwipeTouchListener.SwipeListener, OptionsDialog.OnItemSelectListener, MediaUploader2.UploadCallback,
        BackPressHandler, AudioRecorder.RecordFinishListener {

    /**
     * The bubble whose playback animation is running. It is set in `onAudioClick` and reset and
     * cleared in `stopAudio`.
     */
    private AudioBubbleView audioBubbleView;
    private View recordPanelView;    // inflated record panel
    private LongPressRecordImageButton pressRecordButton;  // press-to-record button
    private TextView recordTipView;   // tip text shown above the record button
    // keyboard state saved on pause and restored on start
    private boolean wasKeyboardShown;
    /**
     * Set to true by `onPageChanged` and to false by `isSelectable`. `onPause` copies it into
     * `wasKeyboardShown`.
     */
    private boolean keyboardVisible;
    /**
     * The message being submitted. `submit` sets it before `uploadMedia` reads it, and the upload
     * callbacks replace it with the message they report.
     */
    private Message pendingMessage;
    /**
     * Passed to `MediaUploader2`. `onUploadFailed` stores its reason code here, so the next upload
     * receives that value.
     */
    private int pendingPosition;
    // 父消息ID
    private String parentId;
    // 模板ID
    private String templateId;
    // 班级id
    private String groupId;
    // 班组编号
    private String groupNumber;
    // 班组名称
    private String groupName;
    // 标题
    private String groupTitle;
    // 子标题
    private String groupSubtitle;
    // 班组类型
    private String groupType;
    // 所来自的列表
    private int fromWhere;

    // 是否来自消息内的跳转
    private boolean fromMessageList;
    // 消息类型
    private String messageType;
    /**
     * Holds the template rows, plus the input area added as a non-selectable footer.
     */
    private ListView listView;
    // 总分
    private TextView totalScoreView;
    /**
     * Sum of the scores of all item rows. `bindEvaluateData` recomputes it, and `onItemSelected`
     * adjusts it by the difference between the old and new score.
     */
    public int totalScore = 0;
    // 是否已经添加了输入区footer view
    private boolean headerAdded;

    /**
     * Recorded clips in recording order. `onPress` refuses new recordings once the list holds 18.
     */
    private ArrayList<Audio> audios;
    /**
     * Files returned by the file chooser. Its JSON form is sent back to the chooser so the earlier
     * choice is preselected.
     */
    private ArrayList<MediaStoreHelper.MediaItem> selectedFiles;
    /**
     * Created on the first playable click and reused for later clips.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    /**
     * Local URI of the clip playing, or null. A second click on the same URI stops playback.
     */
    private String playingUri;
    private EditText answerEdit;   // answer editor

    /**
     * Its selected state follows whether footer child 2 is shown, that is, the child that
     * `onPermissionsGranted` requests.
     */
    private View recordButton;
    /**
     * Root layout that detects the keyboard; `addInputFooter` hands it to the footer panel.
     */
    private DetectKeyboardRelativeLayout keyboardLayout;
    private DetectKeyboardFooterPanel footerPanel;

    /**
     * The footer views below stay null until `addInputFooter` runs.
     */
    private MemberGridExtGridView imageGridView;
    private ImageGridAdapter imageAdapter;
    private MessageAudiosView audiosView;
    private MessageFileListView fileListView;

    /**
     * True when the template's score type is "5", ignoring case; the picker then offers 5 values
     * instead of 10.
     */
    private boolean fiveScoreMode;
    private EvaluateItemAdapter adapter;
    private MaterialDetail.MaterialTemplate evaluateData;
    // 模板项数据
    private List<MaterialDetail.MaterialTemplate.TemplateCategory> evaluateItems;
    /**
     * Created lazily by `getDataService`.
     */
    private CourseManager dataService;
    // 评分选择器
    private OptionsDialog scorePicker;
    // 退出确认dialog
    private CustomDialog dialog;

    /**
     * Inflates the page layout; the list and the total-score item are looked up from it in
     * `onViewCreated`.
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_new_evaluate_pref_list_view, container, false);
    }

    /**
     * Copies the launch arguments into fields. Without arguments they all stay null, and the
     * member lookup then runs with a null group number.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            templateId = bundle.getString("template_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            parentId = bundle.getString("parent_id");
            groupId = bundle.getString("group_id");
            groupType = bundle.getString("group_type");
            fromMessageList = bundle.getBoolean("is_from_message_list");
            fromWhere = bundle.getInt("from_where");
            messageType = bundle.getString("message_type");
        }

        // The member's name becomes the title, and its avatar goes into `groupSubtitle`; `submit`
        // sends both as the message title and subtitle.
        final ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
        if (member != null) {
            groupTitle = member.getName();
            groupSubtitle = member.getAvatar();
        }
    }


    /**
     * Stops any recording in progress before the page leaves the foreground, and remembers whether
     * the keyboard was up.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pressRecordButton != null) {
            pressRecordButton.stopRecording();
        }
        wasKeyboardShown = keyboardVisible;
    }

    /**
     * Reopens the keyboard only if it was up at the last pause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (wasKeyboardShown) {
            showKeyboardDelayed();
        }
    }

    /**
     * Sets up the title bar and the list. The left button backs out, and the right button submits
     * through `onClick`.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);

        UIAction.setFragmentTitleRes(this, R.string.public_new_evaluation);
        // Falls back to the group name passed in when no member name was found.
        UIAction.setSubTitleText(this, StringUtils.isEmpty(groupTitle) ? groupName : groupTitle);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // A null listener leaves the total-score item without a click action; only its value text
        // is updated.
        totalScoreView = UIAction.initValueItem(view, R.id.evaluate_total_score, R.string.total_score, (View.OnClickListener) null);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter starts empty; `bindEvaluateData` fills it later.
        listView.setAdapter(getEvaluateAdapter());
    }

    /**
     * With a template id, a cached copy is bound at once if it exists, and then a fresh copy is
     * requested. The weak listener delivers the reply to `handleResponse`. Without a template id
     * nothing is loaded, and the input footer is never added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();

        if (!StringUtils.isEmpty(templateId)) {
            final String fileName = CourseManager.buildCourseFileName(getUserId2(), "template_datial", groupNumber, templateId);
            final MaterialDetail material = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, MaterialDetail.class);
            if (material != null) {
                bindEvaluateData(material);
            }
            getDataService().queryTemplateDetail(getUserId2(), "template_datial", true, templateId, groupNumber,
                    new WeakRefResponseListener(this));
        }
    }

    /**
     * Opens the score picker for the tapped row. Positions inside the header views are ignored,
     * because subtracting the header count gives a negative index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListView listView = parent instanceof ListView ? (ListView) parent : null;
        if (listView != null) {
            if (position - listView.getHeaderViewsCount() < 0) {
                // 点击了header view
                return;
            }
        }

        @SuppressWarnings("unchecked")
        MaterialDetail.MaterialTemplate.TemplateCategory item =
                (MaterialDetail.MaterialTemplate.TemplateCategory) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Returns the old option items to the picker before new ones are built for this row.
        if (scorePicker != null) {
            scorePicker.recycleItems();
        }
        // 打开评价选项
        final ArrayList<OptionsDialog.OptionItem> items = new ArrayList<>();
        // Example: score type "5" gives options labelled "1" to "5"; any other type gives "1" to
        // "10". Each option carries the tapped row as its data, for `onItemSelected`.
        final int stopIdx = fiveScoreMode ? 5 : 10;
        for (int i = 0; i < stopIdx; i++) {
            items.add(OptionsDialog.obtainItemWithData(scorePicker, 0, String.valueOf(i + 1), item));
        }

        if (!items.isEmpty()) {
            // The picker is created once and reused; later taps only replace its items.
            if (scorePicker == null) {
                scorePicker = new OptionsDialog(getActivity());
                scorePicker.setItemListener(this);
            }
            scorePicker.setItems(items);
            scorePicker.show();
        }
    }

    // 绑定模板项
    private void bindEvaluateData(MaterialDetail detail) {
        // Rebuilds `evaluateItems` in place, because it may run twice (cached, then server).
        // Categories without subcategories are dropped. Each subcategory becomes a new row object
        // marked with isItem "true", and the last one in its category is flagged. Example: a
        // category with subcategory scores "3" and "5" gives [category, row 3, row 5 (last)] and a
        // total of 8.
        evaluateData = detail.getTemplate();
        if (evaluateItems == null) {
            evaluateItems = new ArrayList<>();
        } else {
            evaluateItems.clear();
        }

        // With no template, the list is emptied, but the footer and the total text are left as
        // they were.
        if (evaluateData != null) {
            // Reset before summing, so a second bind does not add onto the cached total.
            totalScore = 0;
            // Guarded by `headerAdded`, so binding twice still adds only one input footer.
            addInputFooter();
            fiveScoreMode = StringUtils.isSameIgnoreCase(evaluateData.getScoreType(), "5");
            final List<MaterialDetail.MaterialTemplate.TemplateCategory> categories = evaluateData.getCategories();
            if (categories != null && !categories.isEmpty()) {
                for (MaterialDetail.MaterialTemplate.TemplateCategory category : categories) {
                    List<MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory> subcategories = category.getChilds();
                    if (subcategories == null || subcategories.isEmpty()) {
                        continue;
                    }

                    // 添加分类
                    evaluateItems.add(category);

                    // Index within this category's subcategories; used to flag the last row.
                    int i = 0;
                    for (MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory subcategory : subcategories) {
                        MaterialDetail.MaterialTemplate.TemplateCategory cell = new MaterialDetail.MaterialTemplate.TemplateCategory();
                        cell.setId(subcategory.getId());
                        cell.setName(subcategory.getName());
                        cell.setScore(subcategory.getScore());
                        cell.setOrderNo(subcategory.getOrderNo());
                        cell.setIsItem("true");

                        // 最后一项
                        if (i == subcategories.size() - 1) {
                            cell.setLast(true);
                        }

                        // 递加分数
                        totalScore += Integer.valueOf(subcategory.getScore());

                        evaluateItems.add(cell);
                        i++;
                    }
                }
            }

            totalScoreView.setText(getString(R.string.evaluate_prize_count, totalScore));
        }

        // The adapter gets the same list instance, so `onItemSelected` can change a row's score in
        // place and just notify.
        final EvaluateItemAdapter adapter = getEvaluateAdapter();
        adapter.setItems(evaluateItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply may arrive after the fragment has been detached; it is then dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Data is cast to `MaterialDetail`. Only code 1 counts as success, and it replaces
            // whatever the cache bound.
            case 1306: {
                MaterialDetail detail = (MaterialDetail) response.getData();
                if (detail == null || detail.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    bindEvaluateData(detail);
                }
                break;
            }
            // Data is cast to `MessageListResp`. On success in message-list mode, the first
            // message's ext data is parsed as a `DataRecord`, and a follow-up screen may be
            // opened. If the list is empty, the ext data is empty or parsing fails, the method
            // returns before finishing, so the page stays open.
            case 1026: {
                dismissProgress();
                MessageListResp data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    if (fromMessageList) {
                        // 查询记录并跳转
                        List<Message> list = data.getMessages();
                        if (Utility.isEmpty((Collection) list)) {
                            return;
                        }
                        Message message = list.get(0);
                        String parseJson = message.getExtData();
                        if (StringUtils.isEmpty(parseJson)) {
                            return;
                        }
                        DataRecord record = DataRecord.parse(parseJson);
                        if (record == null) {
                            return;
                        }

                        String paperId = record.getPaperId();
                        String owerType = message.getOwnerType();
                        String isSignatrue = record.getIsSignature();
                        String reply = message.getReply();
                        // 自己的消息
                        if (StringUtils.nullSafeEquals(getUserId2(), String.valueOf(message.getUserId()))
                                || StringUtils.nullSafeEquals(getUserId2(), record.getSenderId())) {
                            // Own messages always open the template submission screen.
                            startActivity(NormalActivity.openTemplateSubmission(getActivity(), groupId, groupNumber, groupType,
                                    groupName, fromWhere, paperId, isSignatrue,
                                    reply, String.valueOf(message.getUserId()), String.valueOf(message.getId()), message.getOwnerType(),
                                    record.getSenderId()));
                        } else {
                            // For someone else's message, "1" in needReply opens the same
                            // submission screen. Otherwise the person screen opens only when a
                            // reply value exists.
                            if (StringUtils.isSameIgnoreCase(record.getNeedReply(), "1")) {
                                // 需要回执
                                startActivity(NormalActivity.openTemplateSubmission(getActivity(), groupId, groupNumber, groupType,
                                        groupName, fromWhere, paperId, isSignatrue,
                                        reply, String.valueOf(message.getUserId()), String.valueOf(message.getId()), message.getOwnerType(),
                                        record.getSenderId()));
                            } else {
                                // 不需要回执
                                if (!StringUtils.isEmpty(message.getReply())) {
                                    startActivity(NormalActivity.buildExtraPersonIntent(getActivity(), message.getReply()
                                            , groupNumber, groupName, "", owerType));
                                }
                            }
                        }
                    }
                    // Reached on every successful reply that did not return early; it finishes
                    // with an empty result intent.
                    setResultAndFinish(new Intent());
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Shows the tip again once the record button is released.
     */
    @Override
    public void onRelease(SwipeTouchListener v) {
        if (recordTipView != null) {
            recordTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl playCtrl, String uri) {
        stopAudio();
    }

    /**
     * Errors for any URI other than the one playing are ignored, so a stale callback cannot stop a
     * newer clip.
     */
    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl playCtrl, String uri) {
        if (StringUtils.nullSafeEquals(uri, playingUri)) {
            stopAudio();
        }
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl playCtrl, String filePath, String duration) {
    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl playCtrl, String filePath, String duration, String filePathSmall) {
    }

    /**
     * Clears the record button's highlight when child 2 is hidden.
     */
    @Override
    public void onChildHidden(DetectKeyboardFooterPanel footerPanel, View child, int cid) {
        if (cid == 2) {
            recordButton.setSelected(false);
        }
    }

    /**
     * The record panel is inflated lazily. Its button is wired to this fragment for recording
     * callbacks and touch callbacks, and the references kept here are used by `onPress`, `onTap`,
     * `onRelease` and `onPause`.
     */
    @Override
    public void onChildInflated(DetectKeyboardFooterPanel footerPanel, View child, int cid, int sid) {

        if (sid == R.id.record_panel_stub) {
            recordPanelView = child;
            LongPressRecordImageButton pressRecordBtn =
                    (LongPressRecordImageButton) child.findViewById(R.id.press_to_record);
            pressRecordBtn.initPressDetector();
            pressRecordBtn.setFragment(this);
            pressRecordBtn.setSimpleRecordCallback(this);
            pressRecordBtn.setViewCallback(this);
            pressRecordButton = pressRecordBtn;
            recordTipView = (TextView) child.findViewById(R.id.record_tip);
        }
    }

    /**
     * The record button is highlighted only while child 2 is the shown child.
     */
    @Override
    public void onChildShown(DetectKeyboardFooterPanel footerPanel, View child, int cid) {
        if (cid == 0) {
            recordButton.setSelected(false);
        } else if (cid == 1) {
            recordButton.setSelected(false);
        } else if (cid == 2) {
            recordButton.setSelected(true);
        }
    }

    /**
     * Clears `keyboardVisible`, then delegates to the footer panel. Before the footer exists,
     * every position is selectable.
     */
    @Override
    public boolean isSelectable(int position) {
        keyboardVisible = false;
        return footerPanel == null || footerPanel.isSelectable(position);
    }

    /**
     * Toggles playback. Example: a click on clip A starts it, and a second click on A finds
     * `playingUri` equal to A's URI, leaves `resetPlayer` true and stops it. A clip with an empty
     * URI or a missing file also just stops playback. This method shares the instance lock with
     * `stopAudio`.
     */
    @Override
    public synchronized void onAudioClick(MessageAudiosView audioListView, View deleteView, View soundView, Object data) {
        Audio item = (Audio) data;
        if (item == null) {
            stopAudio();
            return;
        }

        boolean resetPlayer = true;

        final String uri = item.getLocalUri();
        if (!StringUtils.isEmpty(uri)) {
            if (uri.equals(playingUri)) {
                // same audio clicked again: stop it
            } else if (FileUtil.fileExists(uri)) {
                if (audioPlayer == null) {
                    audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
                }
                audioPlayer.play(uri, null, null, null);
                playingUri = uri;
                resetPlayer = false;
                audioBubbleView = (AudioBubbleView) soundView;
                audioBubbleView.start();
            }
        }

        if (resetPlayer) {
            stopAudio();
        }
    }

    /**
     * Stops playback if the deleted clip is playing, then removes it from `audios` and recycles
     * its view.
     */
    @Override
    public void onDelete(MessageAudiosView audioListView, View view, Object data) {
        if (data != null) {
            Audio item = (Audio) data;
            if (playingUri != null && playingUri.equals(item.getLocalUri())) {
                stopAudio();
            }
            if (audios != null) {
                audios.remove(item);
            }
            audiosView.recycleView(view);
        }
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Marks the keyboard as visible before forwarding the page change to the footer panel.
        keyboardVisible = true;
        if (footerPanel != null) {
            footerPanel.onPageChanged(pageIndex);
        }
    }

    @Override
    public void onLayoutChanged(boolean firstLayout, int l, int t, int r, int b) {
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(firstLayout, l, t, r, b);
        }
    }

    /**
     * Stops playback before a recording starts. With 18 or more clips, the panel's children are
     * disabled and true is returned with the tip left visible. Otherwise the tip is hidden and
     * false is returned.
     */
    @Override
    public boolean onPress(SwipeTouchListener v) {
        stopAudio();
        if (audios != null && audios.size() >= 18) {
            KeyboardUtils.disableChildren((ViewGroup) recordPanelView);
            return true;
        }

        if (recordTipView != null) {
            recordTipView.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener v) {
    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener v) {
    }

    /**
     * A tap restores the tip, as a release does.
     */
    @Override
    public void onTap(SwipeTouchListener v, long duration) {
        if (recordTipView != null) {
            recordTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the picked score to the row carried by the option. Example: the total is 8, the row
     * held "3", and "7" is picked. Subtracting 3 gives 5, and adding 7 gives 12. The adapter is
     * then notified to redraw the value.
     */
    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem option) {
        if (picker == scorePicker) {
            final CharSequence score = option.getText();
            final MaterialDetail.MaterialTemplate.TemplateCategory item =
                    (MaterialDetail.MaterialTemplate.TemplateCategory) option.getData();
            totalScore -= Integer.valueOf(item.getScore());
            item.setScore(StringUtils.nullToEmpty(score.toString()));
            totalScore += Integer.valueOf(item.getScore());
            totalScoreView.setText(getString(R.string.evaluate_prize_count, totalScore));
            getEvaluateAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A missing or zero-length file is reported and not added. Otherwise the clip is appended and
     * the whole list is rebound.
     */
    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean short2) {
        final File file = new File(path);
        if (!file.exists() || file.length() < 1) {
            showLongToastRes(R.string.chat_record_file_incorrect);
            return;
        }

        Audio audio = new Audio();
        audio.setLocalUri(path);
        audio.setDuration(duration);
        if (audios == null) {
            audios = new ArrayList<>();
        }
        audios.add(audio);
        audiosView.bindItems(audios, true, false);
    }

    @Override
    public boolean isReady() {
        // False until the footer panel exists.
        return footerPanel != null && footerPanel.isReady();
    }

    /**
     * Called after the attachments are uploaded. The reported message is kept as pending and then
     * published; the publish reply comes back to `handleResponse`.
     */
    @Override
    public void onUploadComplete(Message msg, int pos) {
        pendingMessage = msg;
        pendingPosition = pos;
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(pendingMessage, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Keeps the failed message and stores the reason code in `pendingPosition`, then removes the
     * progress indicator.
     */
    @Override
    public void onUploadFailed(Message msg, int reason) {
        pendingPosition = reason;
        pendingMessage = msg;
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    @Override
    public void onProgress(int progressPercent) {
        // Shows the upload percentage in a progress message that cannot be cancelled.
        showProgress(getString(R.string.submitting_data_fmt, progressPercent), false);
    }

    /**
     * When anything has been entered, an exit dialog is shown and true is returned, which keeps
     * this back press. With nothing entered, false lets the back press go on.
     */
    @Override
    public boolean onBackPressed() {
        if (hasContent()) {
            dialog = UIAction.createExitDialog(getActivity(), this);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Dispatches the title bar buttons and the footer's media buttons.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // exit
            if (hasContent()) {
                dialog = UIAction.createExitDialog(getActivity(), this);
                dialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_img_btn) {
            // submit
            submit();
        } else if (id == R.id.pick_image) {
            // 传递已选照片路径
            ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
            // The current image paths, or null when there are none, so the picker can preselect
            // them. The picker is opened with request code 1, a limit of 9 and camera capture
            // enabled.
            ArrayList<String> imagePaths = null;
            if (images != null && !images.isEmpty()) {
                imagePaths = new ArrayList<>();
                for (Image image : images) {
                    imagePaths.add(image.getLocalUri());
                }
            }

            String[] imagePathArr = imagePaths != null && !imagePaths.isEmpty() ?
                    imagePaths.toArray(new String[imagePaths.size()]) : null;
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), imagePathArr);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 9);
            startActivityForResult(intent, 1);
            // Closes the record panel so it is not still open on return from the picker.
            hideRecordPanel();
        } else if (id == R.id.del) {
            // delete image

            String src = (String) v.getTag();
            // The delete view's tag holds the image URI. Only the first matching image is removed
            // from the adapter's own list, and the grid is then refreshed with that list.
            ArrayList<Image> images = imageAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.isSameOrEqual(image.getLocalUri(), src)) {
                    images.remove(image);
                    break;
                }
            }
            showImages(images);
        } else if (id == R.id.record) {
            // Recording starts only through `onPermissionsGranted`, after the microphone
            // permission is granted.
            PermissionHelper.getInstance()
                    .setFinishOnCancel(false)
                    .requestPermissionsFromFragment(this, android.Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.file) {
            // Choose file
            String list = null;
            // The earlier choice is sent as JSON so the chooser can preselect it. The chooser is
            // opened with request code 2.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                MediaStoreHelper.MediaItemList mediaItems = new MediaStoreHelper.MediaItemList();
                mediaItems.setItems(selectedFiles);
                list = mediaItems.toJson();
            }
            Intent i = FileChooseMainTab.createIntent(getActivity(), getString(R.string.select_file_title), list);
            startActivityForResult(i, 2);
            hideRecordPanel();
        }
    }

    /**
     * If the record panel is already visible, the keyboard is brought back instead. Otherwise the
     * list is scrolled, the keyboard hidden, every footer child hidden, and child 2 requested with
     * the record button highlighted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (recordPanelView != null && recordPanelView.getVisibility() == View.VISIBLE) {
            showKeyboard();
        } else {
            if (listView != null) {
                listView.setSelection(listView.getBottom());
            }
            hideKeyboard();
            footerPanel.hideAll();
            footerPanel.requestShowChild(2);
            recordButton.setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    addPickedImages(data);
                    break;
                case 2:
                    if (data != null) {
                        // The chooser returns its whole selection as JSON under "text". If parsing
                        // yields null, the selection is cleared. Results that are not OK go to the
                        // superclass, so a cancelled chooser keeps the earlier selection.
                        String txt = data.getStringExtra("text");
                        MediaStoreHelper.MediaItemList fileList = MediaStoreHelper.MediaItemList.parse(txt);
                        if (fileList == null) {
                            selectedFiles = null;
                        } else {
                            selectedFiles = fileList.getItems();
                        }

                        if (fileListView != null) {
                            fileListView.setDataList(selectedFiles);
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

    /**
     * Builds the text, image, audio and file input area once and hides the controls this page does
     * not use. It is added as a non-selectable footer. It needs `keyboardLayout` and `listView`,
     * which `onViewCreated` sets.
     */
    private void addInputFooter() {
        if (!headerAdded) {
            View footerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.model_essay_readed_input_view, listView, false);
            footerView.findViewById(R.id.section_view).setVisibility(View.VISIBLE);

            answerEdit = (EditText) footerView.findViewById(R.id.answer_text);
            answerEdit.setHint(R.string.publish_class_evaluation_content);
            imageGridView = (MemberGridExtGridView) footerView.findViewById(R.id.image_grid);
            imageGridView.setInScrollContainer(true);

            audiosView = (MessageAudiosView) footerView.findViewById(R.id.audios);
            if (audiosView != null) {
                audiosView.setValueGetter(new AudioDurationGetter());
                audiosView.setDeleteListener(this);
                audiosView.setClickListener(this);
            }

            fileListView = (MessageFileListView) footerView.findViewById(R.id.file_list);
            if (fileListView != null) {
                fileListView.setInScrollContainer(true);
            }

            recordButton = footerView.findViewById(R.id.record);
            recordButton.setOnClickListener(this);

            footerPanel = (DetectKeyboardFooterPanel) footerView.findViewById(R.id.panels);
            footerPanel.setOnInflateListener(this);
            footerPanel.setOnShowListener(this);
            footerPanel.setOnHideListener(this);
            //noinspection ConstantConditions
            footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);

            View view = footerView.findViewById(R.id.face);
            view.setVisibility(View.GONE);
            view = footerView.findViewById(R.id.at);
            view.setVisibility(View.GONE);
            view = footerView.findViewById(R.id.tag);
            view.setVisibility(View.GONE);

            view = footerView.findViewById(R.id.apps);
            view.setVisibility(View.GONE);

            view = footerView.findViewById(R.id.visual_range);
            view.setVisibility(View.GONE);
            view = footerView.findViewById(R.id.visual_rang_ico);
            view.setVisibility(View.GONE);

            View pickImage = footerView.findViewById(R.id.pick_image);
            pickImage.setOnClickListener(this);
            View pickFile = footerView.findViewById(R.id.file);
            pickFile.setOnClickListener(this);

            listView.addFooterView(footerView, null, false);
            headerAdded = true;
        }
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap in the list
     * and refresh. The adapter's `getImages` is what the delete, pick and submit paths read back.
     */
    public synchronized void showImages(ArrayList<Image> images) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getActivity(), this);
            imageAdapter.setImages(images);
            imageGridView.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGridView.refresh();
        }
    }

    /**
     * Uses the application context so the manager does not hold the activity.
     */
    private CourseManager getDataService() {
        if (dataService == null) {
            dataService = new CourseManager(getActivity().getApplicationContext());
        }
        return dataService;
    }

    /**
     * Created on first use, so `onViewCreated` and `bindEvaluateData` share one adapter.
     */
    private EvaluateItemAdapter getEvaluateAdapter() {
        if (adapter == null) {
            adapter = new EvaluateItemAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Does nothing unless a parent id was passed in; that id must be a decimal long. Only rows
     * with isItem set and an id become template items, as an item id and score value pair, so
     * section rows are not sent. `pendingMessage` is set before `uploadMedia`, which reads it.
     */
    private void submit() {
        if (!StringUtils.isEmpty(parentId)) {
            OpenClassSubmitMessageData data = new OpenClassSubmitMessageData();
            data.setParentId(Long.valueOf(parentId));
            data.setContent(StringUtils.nullToEmpty(answerEdit.getText().toString()));
            // Type "1193" is used unless the launch type is "107301"; in that case the same type
            // is kept and the evaluate flag is set to "1".
            String msgType = "1193";
            if ("107301".equals(messageType)) {
                msgType = "107301";
                data.setEvaluateFlag("1");
            }
            data.setType(msgType);
            data.setUuid(MessageManager.newUuid());
            if (groupNumber != null) {
                data.setGroupNumber(groupNumber);
            }

            Utility.fillMessageSender(data);
            data.setTitle(StringUtils.nullToEmpty(groupTitle));
            data.setSubtitle(StringUtils.nullToEmpty(groupSubtitle));

            // Example: [section, row id 11 with score "4"] yields a single template item with item
            // id "11" and value "4".
            if (evaluateItems != null && !evaluateItems.isEmpty()) {
                final List<MaterialDetail.MaterialTemplate.TemplateCategory> items = new ArrayList<>();
                for (MaterialDetail.MaterialTemplate.TemplateCategory item : evaluateItems) {
                    if (item == null) {
                        continue;
                    }
                    MaterialDetail.MaterialTemplate.TemplateCategory pressItem = new MaterialDetail.MaterialTemplate.TemplateCategory();
                    if (!StringUtils.isEmpty(item.getIsItem()) && item.getId() != null) {
                        pressItem.setItemId(String.valueOf(item.getId()));
                        pressItem.setValue(StringUtils.nullToEmpty(item.getScore()));
                        items.add(pressItem);
                    }
                }
                data.setTemplateItems(items);
            }

            attachMedia(data);

            pendingMessage = data;
            showProgress(R.string.submitting_data, true);
            // If we have attachments, upload them and publish the msg.
            // When upload complete, onUploadComplete callback will be called
            // and there we will publish the msg to server. Otherwise just
            // publish msg.
            if (data.getMedias() != null && !data.getMedias().isEmpty()) {
                uploadMedia();
            } else {
                initHandler();
                MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(
                        data, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Builds one media list from images, then audio clips, then chosen files, and sets it on the
     * message after each group. Entries whose path is empty or whose file is missing are skipped.
     * Example: two photos and one clip give a single list of three.
     */
    private void attachMedia(OpenClassSubmitMessageData msg) {
        ArrayList<Media> medias = null;
        ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
        if (images != null && !images.isEmpty()) {
            medias = new ArrayList<>();
            for (Image image : images) {
                String uri = image.getLocalUri();
                // Image URIs are resolved to file paths first; if an image cannot be resolved, it
                // is skipped.
                String realPath = ImageUtil.getLocalPath(getActivity(), uri);
                if (StringUtils.isEmpty(realPath)) {
                    continue;
                }
                File file = new File(realPath);
                if (!file.exists()) {
                    continue;
                }

                Media media = new Media();
                media.setType("photo");
                media.setLocalPath(file.getPath());
                media.setName(file.getName());
                media.setSize(String.valueOf(file.length()));
                medias.add(media);
            }
            msg.setMedias(medias);
        }

        if (audios != null && !audios.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (Audio audio : audios) {
                String uri = audio.getLocalUri();
                if (StringUtils.isEmpty(uri)) {
                    continue;
                }
                File file = new File(uri);
                if (!file.exists()) {
                    continue;
                }

                Media media = new Media();
                media.setType("audio");
                media.setLocalPath(file.getPath());
                media.setName(file.getName());
                // For audio, the size field carries the clip duration, not the file length.
                media.setSize(String.valueOf(audio.getDuration()));
                ((BaseData) media).setFlag("1");
                medias.add(media);
            }
            msg.setMedias(medias);
        }

        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (MediaStoreHelper.MediaItem item : selectedFiles) {
                String path = item.getPath();
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                Media media = new Media();
                // A chooser item of type 1 is sent as video, and any other type as a file.
                if (item.getType() == 1) {
                    media.setType("video");
                } else {
                    media.setType("file");
                }
                media.setLocalPath(file.getPath());
                media.setName(file.getName());
                media.setSize(String.valueOf(file.length()));
                ((BaseData) media).setFlag("1");
                medias.add(media);
            }
            msg.setMedias(medias);
        }
    }

    /**
     * The uploader is only constructed here; it reports back through `onProgress`,
     * `onUploadComplete` and `onUploadFailed`.
     */
    private void uploadMedia() {
        new MediaUploader2(getActivity(), pendingMessage, pendingPosition, this);
    }

    /**
     * Counts typed text, images, clips or chosen files as content. Picked scores alone do not
     * trigger the exit dialog.
     */
    private boolean hasContent() {
        boolean hasImage = false;
        if (imageAdapter != null) {
            ArrayList<Image> images = imageAdapter.getImages();
            hasImage = images != null && !images.isEmpty();
        }
        return hasImage || answerEdit != null && answerEdit.length() > 0
                || audios != null && !audios.isEmpty()
                || selectedFiles != null && !selectedFiles.isEmpty();
    }

    /**
     * Only closes the footer children when the record panel is actually visible.
     */
    private void hideRecordPanel() {
        if (recordPanelView != null && recordPanelView.getVisibility() == View.VISIBLE) {
            footerPanel.hideAll();
            recordButton.setSelected(false);
        }
    }

    /**
     * If no text field has focus, the answer box is focused. The keyboard request is posted 50 ms
     * later, and the runnable looks up the focused view again, since focus may have moved by then.
     */
    private void showKeyboardDelayed() {
        final View root = getView();
        if (root != null) {
            View v = root.findFocus();
            if (!(v instanceof EditText)) {
                if (answerEdit != null) {
                    answerEdit.requestFocus();
                    v = answerEdit;
                }
            }
            if (v instanceof EditText) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View root = getView();
                        if (root != null) {
                            View v = root.findFocus();
                            if (v != null) {
                                v.requestFocus();
                                InputMethodManager imm =
                                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * The picker returns its full selection under "selected_paths". Paths already shown are
     * skipped, as are files that do not exist, and new ones are appended to the adapter's list.
     */
    private void addPickedImages(Intent data) {
        if (data == null) {
            return;
        }
        String[] picPaths = data.getStringArrayExtra("selected_paths");

        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }
        if (picPaths != null && picPaths.length > 0) {
            boolean notNull = images != null && !images.isEmpty();
            for (String path : picPaths) {
                if (notNull) {
                    boolean add = true;
                    for (Image pivot : images) {
                        if (pivot.getLocalUri().equals(path)) {
                            add = false;
                            break;
                        }
                    }
                    if (!add) {
                        continue;
                    }
                }

                File file = new File(path);
                if (file.exists()) {
                    Image image = new Image();
                    image.setLocalUri(path);
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    images.add(image);
                }
            }
        }

        // Skips `showImages` when no adapter exists and nothing was added, so no grid adapter is
        // created for an empty result.
        if (imageAdapter != null || images != null && !images.isEmpty()) {
            showImages(images);
        }
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * Same focus fallback as `showKeyboardDelayed`, but the keyboard is requested at once.
     */
    protected void showKeyboard() {
        final View root = getView();
        if (root != null) {
            View v = root.findFocus();
            if (!(v instanceof EditText)) {
                if (answerEdit != null) {
                    answerEdit.requestFocus();
                    v = answerEdit;
                }
            }
            if (v instanceof EditText) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Clearing `playingUri` lets the next click on the same clip start it again. This method
     * shares the instance lock with `onAudioClick`.
     */
    protected synchronized void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingUri = null;

        if (audioBubbleView != null) {
            audioBubbleView.reset();
        }

        audioBubbleView = null;
    }

    /**
     * Releases the picker, the clip list, any open exit dialog and the player when the view goes
     * away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (scorePicker != null) {
            scorePicker.clear();
            scorePicker = null;
        }
        if (audios != null) {
            audios.clear();
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (audioPlayer != null) {
            audioPlayer.destroy();
        }
    }

    /**
     * Supplies each clip's stored duration to the audio list view.
     */
    private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {
        @Override
        public long getDuration(Audio item) {
            return item.getDuration();
        }
    }

    /**
     * Renders `evaluateItems` with two row types: 0 for section titles and 1 for scored item rows.
     */
    private class EvaluateItemAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public EvaluateItemAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The list recycles views by `getItemViewType`, so a convertView always carries the holder
         * of the same type.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            View view = convertView;
            @SuppressWarnings("unchecked")
            MaterialDetail.MaterialTemplate.TemplateCategory item =
                    (MaterialDetail.MaterialTemplate.TemplateCategory) getItem(position);
            switch (type) {
                case 0: {
                    SectionViewHolder holder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.list_read_section_item, parent, false);
                        holder = new SectionViewHolder();
                        holder.sectionTitleView = (TextView) view.findViewById(R.id.section_title);
                        view.setTag(holder);
                    } else {
                        holder = (SectionViewHolder) view.getTag();
                    }
                    // The section title is the order number and name joined by a space; nulls
                    // become empty strings.
                    holder.sectionTitleView.setText(StringUtils.nullToEmpty(item.getOrderNo()) + " " + StringUtils.nullToEmpty(item.getName()));
                    break;
                }
                case 1: {
                    ItemViewHolder holder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.pref_template_item, parent, false);
                        holder = new ItemViewHolder();
                        holder.titleView = (TextView) view.findViewById(R.id.title);
                        holder.contentView = (TextView) view.findViewById(R.id.content);
                        holder.valueView = (TextView) view.findViewById(R.id.value);
                        view.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) view.getTag();
                    }
                    // The description line is hidden, and the title may wrap. The value shows the
                    // current score, so it updates after `onItemSelected` notifies.
                    holder.contentView.setVisibility(View.GONE);
                    holder.titleView.setSingleLine(false);
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getOrderNo()) + " " + StringUtils.nullToEmpty(item.getName()));
                    holder.valueView.setText(getString(R.string.publish_subject_measurement_value, StringUtils.nullToEmpty(item.getScore())));
                    // The last row of a category passes false to `getDividerRes`, and every other
                    // row passes true.
                    view.setBackgroundResource(item.isLast() ? getDividerRes(position, false) : getDividerRes(position, true));
                    break;
                }
                default:
                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            MaterialDetail.MaterialTemplate.TemplateCategory item =
                    (MaterialDetail.MaterialTemplate.TemplateCategory) getItem(position);
            // Rows built in `bindEvaluateData` have isItem "true" and are type 1. Category objects
            // are type 0 only while their isItem is empty.
            return StringUtils.isEmpty(item.getIsItem()) ? 0 : 1;
        }

        @Override
        protected boolean isHeaderType(int type) {
            return true;
        }

        class SectionViewHolder {
            public TextView sectionTitleView;
        }

        class ItemViewHolder {
            public TextView titleView;
            public TextView contentView;
            public TextView valueView;
        }
    }
}
