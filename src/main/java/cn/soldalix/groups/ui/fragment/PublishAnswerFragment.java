/*
 * Provides a screen for composing a question post. The post has a title with attached media, a
 * list of options (each can hold text, photos or files), an end time, a per-person limit from 1 to
 * 10, a visibility category and a receiver range. The list view's header holds the fixed fields
 * and the adapter renders the options, while picker results arrive through onActivityResult and
 * update those fields and the options list. buildMessage validates the form and serializes it into
 * the message detail (QuestionType JSON) and extension (DisplaySettings JSON). When local files
 * are attached, it parks the message in draftMessage and uploads them, and onSuccess swaps in
 * remote URLs before submitting again; onMessageBuilt works the other way, refilling the form from
 * a saved message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DisplaySettings;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.OptionMediaAdapter;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 发起答疑界面
 */
@FragmentName("PublishAnswerFragment")
public class PublishAnswerFragment extends BaseFragment implements View.OnClickListener,
        OptionMediaAdapter.ContentChangeListener,
        OptionMediaAdapter.OptionClickListener, PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectListener, MediaUploader.MediaUploadListener, BackPressHandler {

    /**
     * Exit-confirmation dialog created by confirmExit; onDestroyView dismisses it if showing and
     * drops the reference.
     */
    private CustomDialog progressDialog15;

    /**
     * The group fields are read from the arguments in onCreate; groupNumber keys the category
     * cache, the category request and the member lookup in fillSignature.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;

    /**
     * Options being edited. onActivityCreated or onMessageBuilt replaces this list. buildMessage
     * drops blank entries and requires at least two with content.
     */
    private List<QuestionInfo.QuestionOption> options;

    /**
     * Map handed to the uploader; each key and its value are the same local file path, as
     * collected by addExistingFiles.
     */
    private HashMap<String, String> mediaPaths;

    /**
     * Remembered from buildMessage so that onSuccess, which runs after the upload, can choose
     * submitMessage() when true or submit(2) when false.
     */
    private boolean sendFlag;
    /**
     * Ranges from 1 to 10 via the limit picker; written to DisplaySettings as a string and
     * restored with "1" as the fallback.
     */
    private int personLimit = 1;
    /**
     * Stays null until the date picker is confirmed with a time that is not in the past.
     * buildMessage requires it only when sendFlag is true, so drafts may omit it.
     */
    private Date endTime;

    /**
     * categoryId and categoryValue are copied from the chosen category in setCategory; categoryId
     * is passed back to the category editor when it is reopened.
     */
    private String categoryId;
    private String categoryValue;
    /**
     * Upload result keyed by local path; onSuccess looks each media path up here to get its URL
     * and file id.
     */
    private HashMap<String, FileResp.FileInfo> remoteMediaMap;

    private TextView endTimeView;
    private TextView rangeValueView;
    private TextView limitValueView;
    private TextView visibleValueView;

    /**
     * messageType and groupType come from the arguments. A groupType of "1" or "2" selects the
     * member picker and the members-all label, and "5" hides the anonymous row and forces the
     * anonymous flag to NO.
     */
    private String messageType;
    private String groupType;

    /**
     * Non-null only after a first buildMessage pass that started an upload. It is cleared by the
     * next build pass or by onFailure.
     */
    private cn.soldalix.groups.logic.transport.data.Message draftMessage;

    /**
     * True means no explicit receivers; buildMessage then adds none and marks the post visible to
     * all. The two lists below hold the last member or group selection.
     */
    private boolean selectAll = true;
    private List<GroupRelationInfo> selectedMembers;
    private List<GroupInfo> selectedGroups;
    /**
     * The category currently shown as visibility; it is stored as isAnonymousObj in the
     * DisplaySettings extension.
     */
    private CategoryResp.Category anonymousCategory;

    private CheckBox anonymousCheck;
    /**
     * The last built or loaded question structure. onSuccess rewrites its media paths, and
     * fillMessage reads its title, so it must be set before either runs.
     */
    private QuestionInfo.QuestionType answerContent;

    /**
     * First question item of a loaded message; onActivityCreated takes its options when it has
     * any.
     */
    private QuestionInfo.QuestionItem questionGroup;

    private ListView listView;
    private OptionMediaAdapter optionAdapter;
    private EditText answerText;

    /**
     * Header view that holds the title text and its attached media; buildMessage reads the title
     * option from it.
     */
    private OptionMediaView optionMediaView;

    /**
     * Set in onOptionClick so that the results for request codes 257 and 258 are applied to the
     * option the user tapped.
     */
    private QuestionInfo.QuestionOption currentOption;
    private OptionMediaView currentMediaView;

    private DateHourPicker datePicker;

    /**
     * Read from the "na_sim" argument and applied to the window in onViewCreated.
     */
    private int softInputMode;

    /**
     * Message 1 keeps one blank slot at the end of the list. When the last option has gained any
     * content, an empty option is appended; for example, if the second of two options receives a
     * photo, a third empty option appears. If the last option is still empty, the callback returns
     * false and nothing changes.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            boolean handled = false;

            switch (msg.what) {
                case 1: {
                    List<QuestionInfo.QuestionOption> newOptions = getOptionAdapter().getItems();
                    // An empty adapter list is treated as handled with nothing appended.
                    if (newOptions.isEmpty()) {
                        handled = true;
                        break;
                    }

                    // Only the last option is checked, so filling an option in the middle of the
                    // list adds no new slot.
                    QuestionInfo.QuestionOption lastOption = newOptions.get(newOptions.size() - 1);
                    if (hasOptionContent(lastOption)) {
                        newOptions.add(new QuestionInfo.QuestionOption());
                        getOptionAdapter().setItems(newOptions);
                        getOptionAdapter().notifyDataSetChanged();
                        handled = true;
                    }
                }
                break;
            }

            return handled;
        }
    });

    private OptionsDialog limitPicker;

    /**
     * Counts text, file items, images or medias as content. The filter in buildMessage ignores
     * images, because photos are also kept in medias.
     */
    private boolean hasOptionContent(QuestionInfo.QuestionOption option) {

        boolean hasContent = false;

        if (!StringUtils.isEmpty(option.getContent()) ||
                (option.getFileInfos() != null && !option.getFileInfos().isEmpty()) ||
                (option.getImages() != null && !option.getImages().isEmpty()) ||
                (option.getMedias() != null && !option.getMedias().isEmpty())) {

            hasContent = true;
        }
        return hasContent;
    }

    /**
     * The dialog is created once with this fragment as its listener. Its items 1 to 10 carry
     * Integer data that onItemSelected reads back.
     */
    private void showLimitPicker() {

        // Returning early while the dialog is visible avoids rebuilding its items under the user.
        if (limitPicker != null && limitPicker.isShowing()) {
            // 已经显示了
            return;
        }

        if (limitPicker == null) {
            limitPicker = new OptionsDialog(getActivity());
            limitPicker.setItemListener(this);
        }

        // Clearing first keeps the items from piling up on each showing, since the dialog instance
        // is reused.
        limitPicker.clear();
        for(int i = 1; i <= 10; i++) {
            limitPicker.addItemWithData(i, String.valueOf(i), i);
        }
        limitPicker.show();

    }

    private OptionMediaAdapter getOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new OptionMediaAdapter(getActivity());
        }
        return optionAdapter;
    }

    /**
     * Must run after listView is assigned and after onCreate has read groupType and messageType.
     * onViewCreated calls it before setAdapter, which is when Android list views accept header
     * views safely.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_answer_header_view, listView, false);

        anonymousCheck = (CheckBox) headerView.findViewById(R.id.chk_is_role_on);
        // Starts checked; a checked box makes buildMessage write the anonymous flag as NO.
        anonymousCheck.setChecked(true);
        headerView.findViewById(R.id.anonymous).setVisibility("5".equals(groupType) ? View.GONE : View.VISIBLE);

        headerView.findViewById(R.id.answer_rang_item).setOnClickListener(this);
        rangeValueView = (TextView) headerView.findViewById(R.id.answer_rang_value);
        if ("1".equals(groupType) || "2".equals(groupType)) {
            rangeValueView.setText(R.string.publish_notice_members_all);
        } else {
            rangeValueView.setText(R.string.all);
        }

        headerView.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeView = (TextView) headerView.findViewById(R.id.end_time_value);

        headerView.findViewById(R.id.answer_limit_item).setOnClickListener(this);
        limitValueView = (TextView) headerView.findViewById(R.id.answer_limit_value);
        // Shows the default limit of 1 until the picker or a loaded message changes it.
        limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));

        headerView.findViewById(R.id.answer_visible_item).setOnClickListener(this);
        visibleValueView = (TextView) headerView.findViewById(R.id.answer_visible_value);

        optionMediaView = (OptionMediaView) headerView.findViewById(R.id.medias_view);
        optionMediaView.setMessageType(messageType);
        // The media view gets this fragment so that its pickers can report results; codes 261 and
        // 262 are forwarded back to it in onActivityResult.
        optionMediaView.setFragment(this);

        answerText = (EditText) headerView.findViewById(R.id.answer_text);
        answerText.setHint(getString(R.string.answer_title_hint));
        listView.addHeaderView(headerView);
    }

    /**
     * Looks up a cached category list for this user, group and type "109" first. A cache hit with
     * a YES-flagged category ends the lookup. If the cache exists but its list is empty, nothing
     * is requested at all. Otherwise a request is sent, carrying the cached timestamp.
     */
    private void loadCategory() {
        String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, null
                , "109", null, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
        // Stays 0 when nothing is cached; otherwise the cached list's timestamp is sent with the
        // request.
        Long timestamp = 0L;
        if (resp != null) {
            timestamp = resp.getTimestamp();
            ArrayList<CategoryResp.Category> categories = resp.getCategories();
            // An empty cached list returns before the request below, so no network call is made in
            // that case.
            if (categories == null || categories.isEmpty()) {
                return;
            }
            // 缓存中已有默认分类时不再请求
            for (CategoryResp.Category c : categories) {
                if (String.valueOf(Constants.Flag.YES).equals(c.getFlag())) {
                    setCategory(c);
                    return;
                }
            }
        }

        initHandler();
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
        // The handleResponse branch for 1280 applies the first YES-flagged category from a
        // category response in the same way as the cache path above.
        logic.requestCategoryListByGroup(getUserId2(), NumberUtils.unboxLong(timestamp).longValue(), "109", groupNumber,
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected int getScrollViewId() {
        return R.id.list;
    }

    // 初始化默认的选项内容
    protected void initDefaultOptions() {

        if (options == null) {
            options = new ArrayList<>();
        }

        for (int i = 0; i < 2; i++) {
            QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
            options.add(option);
        }

        OptionMediaAdapter adapter = getOptionAdapter();
        adapter.setItems(options);
        adapter.notifyDataSetChanged();

    }

    /** The answer's media are uploaded when it is sent, not when picked. */
    protected boolean isUploadDeferred() {
        return true;
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date date = datePicker.getDate();
            if (date != null) {
                if (date.before(new Date())) {
                    // 截止时间不能在当前时间之前
                    showLongToastRes(R.string.answer_end_time_toast);
                    return;
                }
                endTime = date;
                datePicker.hide();
                endTimeView.setText(DateTimeUtil.formatDateTime(getActivity(), endTime.getTime()));
            }
        }
    }


    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_answer_improve, container, false);
    }


    @Override
    protected cn.soldalix.groups.logic.transport.data.Message buildMessage(boolean sendFlag) {

        this.sendFlag = sendFlag;

        cn.soldalix.groups.logic.transport.data.Message message;

        if (draftMessage != null) {
            // In the second pass the detail is set from the question JSON, keeping the display
            // settings set in the first pass. The draft is cleared so later builds start
            // over.
            message = draftMessage;
            message.setDetail(answerContent.toJson());
            draftMessage = null;

        } else {

            // The base class may reject the form; null stops the build before any field here is
            // checked.
            message = super.buildMessage(sendFlag);
            if (message == null) {
                return null;
            }

            QuestionInfo.QuestionOption oi = optionMediaView.getOption();
            if (oi == null) {
                return null;
            }

            // The title needs text or at least one media item.
            if (StringUtils.isEmpty(oi.getContent()) && oi.getMedias().isEmpty()) {
                // 请输入答疑内容
                showLongToastRes(R.string.answer_content_empty_toast);
                return null;
            }

            // Checks the displayed category text, so visibility counts as chosen exactly when
            // setCategory or the cached default has put a name on screen.
            String visibleObj = visibleValueView.getText().toString().trim();
            if (StringUtils.isEmpty(visibleObj)) {
                showShortToast(getString(R.string.publish_answer_input_answer_visible));
                return null;
            }

            if (options == null || options.isEmpty()) {
                showLongToastRes(R.string.answer_options_min_tip);
                return null;
            }

            // The end time is only enforced when sending; a draft save with sendFlag false may
            // leave it unset.
            if (sendFlag && endTime == null) {
                //请选择...
                showShortToast(getFormattedString(R.string.please_select_fmt_toast,R.string.answer_end_time));
                return null;
            }

            // Keeps an option when it has text, medias or file items; images alone do not count.
            // For example, the options ["A", blank, file only] keep 2 entries and pass the check
            // below, while ["A", blank] keeps 1 and fails.
            List<QuestionInfo.QuestionOption> actualOptions = new ArrayList<>();
            for (QuestionInfo.QuestionOption newOption : options) {
                if (!(StringUtils.isEmpty(newOption.getContent()) && (newOption.getMedias() == null || newOption.getMedias().isEmpty()) && (newOption.getFileInfos() == null || newOption.getFileInfos().isEmpty()))) {
                    actualOptions.add(newOption);
                }
            }

            // 过滤得到实际的选项
            if (actualOptions.size() < 2) {
                showLongToastRes(R.string.answer_options_min_tip);
                return null;
            }

            // Must run before the detail is serialized so that picked files become Media entries
            // in the JSON, and their local paths can be found for upload.
            prepareMediaForSubmit(actualOptions);

            message.setMedias(oi.getMedias());

            QuestionInfo.QuestionType questionType = new QuestionInfo.QuestionType();
            QuestionInfo.QuestionItem questionGroup = new QuestionInfo.QuestionItem();

            questionGroup.setOptions(actualOptions);
            questionGroup.setType("2");
            questionGroup.setTitle(StringUtils.nullToEmpty(oi.getContent()));

            if(endTime != null) {
                questionType.setEndTime(DateTimeUtil.formatGmtMillis(getActivity(), endTime.getTime()));
            }
            questionType.setTitle(StringUtils.nullToEmpty(oi.getContent()));

            // For groupType "5" the anonymous row is hidden, so the flag is fixed instead of read
            // from the checkbox.
            if ("5".equals(groupType)) {
                questionType.setAnonymous(Constants.Flag.NO);
            } else {
                questionType.setAnonymous(anonymousCheck.isChecked() ? Constants.Flag.NO : Constants.Flag.YES);
            }

            List<QuestionInfo.QuestionItem> questionGroups = new ArrayList<>();
            questionGroups.add(questionGroup);
            questionType.setQuestions(questionGroups);
            message.setDetail(questionType.toJson());

            // 可见性
            DisplaySettings settings = new DisplaySettings();
            settings.setCategoryValue(categoryValue);

            settings.setPersonLimit(String.valueOf(personLimit));
            settings.isAnonymousObj = anonymousCategory;

            // Kept so that onSuccess can rewrite media paths on this same object, and fillMessage
            // can read its title.
            this.answerContent = questionType;
            boolean includesSelf;
            // With an explicit range, each selected member and each group becomes a Praise
            // receiver of type "cc". includesSelf turns true only when the current user is among
            // the selected members; groups never set it.
            if (!selectAll) {
                includesSelf = false;
                List<Praise> praises = new ArrayList<>();
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    for (GroupRelationInfo info : selectedMembers) {
                        Praise p = new Praise();
                        praises.add(p);
                        p.setId(info.getUserIdNumber());
                        // Matches on getUserId, while the receiver id above comes from
                        // getUserIdNumber.
                        if (StringUtils.nullSafeEquals(getUserId2(), String.valueOf(info.getUserId()))) {
                            includesSelf = true;
                        }
                        p.setName(info.getName());
                        p.setAvatar(info.getAvatar());
                        p.setType("cc");
                        p.setTargetType(info.getType());
                    }
                }

                if (selectedGroups != null && !selectedGroups.isEmpty()) {
                    for (GroupInfo info : selectedGroups) {
                        String type = info.getType();
                        // Groups of types "3" and "4" are skipped here and in the count shown by
                        // the request code 260 result.
                        if ("3".equals(type) || "4".equals(type)) {
                            continue;
                        }
                        Praise p = new Praise();
                        praises.add(p);
                        p.setId(info.getId());
                        p.setName(info.getName());
                        p.setType("cc");
                        p.setTargetType("2".equals(info.getType()) ? "class" : "group");
                    }
                }
                message.setReceivers(praises);
                message.setReceiverFlag("1");
            } else {
                includesSelf = true;
            }
            // Example: a selection of members A and B that excludes the current user gives NO;
            // selecting all, or including the current user, gives YES.
            settings.setVisibleToAll(includesSelf ? String.valueOf(Constants.Flag.YES) : String.valueOf(Constants.Flag.NO));

            message.setExtension(settings.toJson());

            // Gathers every media path that still exists on disk: the message's own media plus
            // each item's and each option's media.
            List<QuestionInfo.QuestionItem> questionItems = answerContent.getQuestions();
            HashMap<String, String> mediaMap = new HashMap<>();
            addExistingFiles(message.getMedias(), mediaMap);

            for (QuestionInfo.QuestionItem item : questionItems) {
                addExistingFiles(item.getMedias(), mediaMap);
                List<QuestionInfo.QuestionOption> options = item.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (QuestionInfo.QuestionOption opt : options) {
                        addExistingFiles(opt.getMedias(), mediaMap);
                    }
                }
            }

            // Local files are present, so the built message is parked, a progress dialog is shown
            // and null is returned. onSuccess finishes the submission once the upload completes.
            if (!mediaMap.isEmpty()) {
                showProgress(R.string.submitting_data, false);
                this.draftMessage = message;
                //上传媒体文件
                uploadMedia(mediaMap);
                return null;
            }
        }

        return message;
    }

    /**
     * Adds a path only when a file exists there, so remote URLs from a loaded message are skipped
     * and not uploaded again; repeated paths are added once.
     */
    private void addExistingFiles(List<Media> files, HashMap<String, String> mediaMap) {
        if (files == null || files.isEmpty()) {
            return;
        }

        for (Media m : files) {
            String p = m.getPath();
            if (new File(p).exists() && !mediaMap.containsKey(p)) {
                mediaMap.put(p, p);
            }
        }
    }

    /**
     * 上传媒体文件
     */
    private void uploadMedia(HashMap<String, String> mediaMap) {

        this.mediaPaths = mediaMap;

        new MediaUploader(getActivity(), this, mediaPaths, this);
    }

    @Override
    public void onFailure() {
        draftMessage = null;
        dismissProgress();
        showLongToastRes(R.string.action_failed);
    }

    /**
     * A null category is ignored. Otherwise it updates the visible name, the category value
     * written to DisplaySettings and the id passed to the category editor.
     */
    public void setCategory(CategoryResp.Category category) {
        if (null != category) {
            anonymousCategory = category;
            String name = anonymousCategory.getName();
            categoryValue = anonymousCategory.getValue();
            categoryId = String.valueOf(anonymousCategory.getId());
            visibleValueView.setText(name);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1280: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        ArrayList<CategoryResp.Category> categories = resp.getCategories();
                        if (categories != null && !categories.isEmpty()) {
                            for (CategoryResp.Category c : categories) {
                                if (String.valueOf(Constants.Flag.YES).equals(c.getFlag())) {
                                    setCategory(c);
                                    break;
                                }
                            }
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                case 1026: {
                    dismissProgress();
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
            }
        }
    }

    @Override
    public void onOptionClick(OptionMediaView view, int operation, Object obj) {

        currentMediaView = (OptionMediaView) obj;
        currentOption = (QuestionInfo.QuestionOption) currentMediaView
                .getTag(R.layout.question_option_media);

    }

    @Override
    public void onContentChanged(OptionMediaView view, String key) {

        QuestionInfo.QuestionOption optionInfo = (QuestionInfo.QuestionOption) view.getTag(
                R.layout.question_option_media);

        if (options.contains(optionInfo)) {
            ArrayList<Image> images = optionInfo.getImages();
            List<Media> medias = optionInfo.getMedias();

            if (images != null && medias != null) {
                images.clear();

                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils.nullSafeEquals(iterator.next().getType(), "photo")) {
                        iterator.remove();
                    }
                }
            }
        }

        getOptionAdapter().setItems(options);
        getOptionAdapter().notifyDataSetChanged();

    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem selected) {

        if (picker == limitPicker) {
            Integer limit = (Integer) selected.getValue();
            if (limit != null) {
                personLimit = limit;
                limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
            }
        }
    }

    @Override
    public void onSuccess(HashMap<String, FileResp.FileInfo> remoteMap) {

        this.remoteMediaMap = remoteMap;

        // Without built content there is nothing to rewrite, so the progress dialog is only
        // dismissed.
        if (answerContent == null) {
            dismissProgress();
            return;
        }
        List<Media> medias = draftMessage.getMedias();
        if (medias != null && !medias.isEmpty()) {

            for (Media media : medias) {
                String path = media.getPath();
                if (remoteMediaMap != null && remoteMediaMap.containsKey(path)) {

                    FileResp.FileInfo fi = remoteMediaMap.get(path);
                    if (fi != null) {
                        media.setPath(fi.getUrl());
                        media.setFileId(fi.getFileId());
                    }
                }
            }
        }

        List<QuestionInfo.QuestionItem> items = answerContent.getQuestions();

        for (QuestionInfo.QuestionItem item : items) {

            medias = item.getMedias();
            if (medias != null && !medias.isEmpty()) {
                for (Media media : medias) {
                    String path = media.getPath();
                    if (remoteMediaMap != null && remoteMediaMap.containsKey(path)) {

                        FileResp.FileInfo fi = remoteMediaMap.get(path);
                        if (fi != null) {
                            media.setPath(fi.getUrl());
                            media.setFileId(fi.getFileId());
                        }
                    }
                }
            }

            List<QuestionInfo.QuestionOption> options = item.getOptions();
            if (options != null && !options.isEmpty()) {
                for (QuestionInfo.QuestionOption opt : options) {
                    medias = opt.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        for (Media media : medias) {
                            String path = media.getPath();
                            if (remoteMediaMap != null && remoteMediaMap.containsKey(path)) {

                                FileResp.FileInfo fi = remoteMediaMap.get(path);
                                if (fi != null) {
                                    media.setPath(fi.getUrl());
                                    media.setFileId(fi.getFileId());
                                }
                            }
                        }
                    }
                }
            }
        }

        this.answerContent.setQuestions(items);
        // The detail is serialized again because the JSON written in buildMessage still holds the
        // local paths.
        draftMessage.setDetail(answerContent.toJson());

        // Uses the sendFlag saved by the pass that started the upload.
        if (sendFlag) {
            submitMessage();
        } else {
            submit(2);
        }

    }

    @Override
    protected void onMessageBuilt(@NonNull cn.soldalix.groups.logic.transport.data.Message msg) {
        String content = msg.getDetail();
        if (StringUtils.isNotEmpty(content)) {
            QuestionInfo.QuestionType questionType = QuestionInfo.QuestionType.fromJson(content);
            if (questionType != null) {
                this.answerContent = questionType;
                List<QuestionInfo.QuestionItem> questions = questionType.getQuestions();
                if (Utility.isNotEmpty(questions)) {
                    // 第一组
                    questionGroup = questions.get(0);
                    options = questionGroup.getOptions();
                    if (Utility.isNotEmpty(options)) {
                        for (QuestionInfo.QuestionOption option : options) {
                            List<Media> medias = option.getMedias();
                            if (medias != null) {

                                ArrayList<Image> images = new ArrayList<>(medias.size());
                                ArrayList<MediaStoreHelper.MediaItem> mediaItems = new ArrayList<>();
                                // The same images list is set again after the loop, once it has
                                // been filled.
                                option.setImages(images);

                                for (Media media : medias) {
                                    String mediaType = media.getType();
                                    if ("photo".equals(mediaType)) {
                                        Image image = new Image();
                                        String uri = ImageLoader.resolveUrl(media.getPath(), 1);
                                        image.setLocalUri(uri);
                                        images.add(image);
                                    } else {
                                        MediaStoreHelper.MediaItem mi = new MediaStoreHelper.MediaItem();
                                        mi.setKey(media.getPath());
                                        mi.setUri(media.getPath());
                                        if ("video".equals(mediaType)) {
                                            mi.setType(1);
                                        } else {
                                            if (Utility.isAudioFile(media.getName())) {
                                                mi.setType(0);
                                            } else {
                                                mi.setType(2);
                                            }
                                        }
                                        mi.setName(media.getName());
                                        // Prefers the local path and falls back to the URL, so a
                                        // file that was already uploaded is shown by its remote
                                        // address.
                                        mi.setPath(StringUtils.isNotEmpty(media.getLocalPath()) ? media.getLocalPath() : media.getUrl());
                                        mediaItems.add(mi);
                                    }
                                }
                                option.setImages(images);
                                option.setFileInfos(mediaItems);
                            }
                        }

                        getOptionAdapter().setItems(options);
                        getOptionAdapter().notifyDataSetChanged();
                    }
                }

                // Rebuilds the title option from the first item's title and the message's own
                // media.
                QuestionInfo.QuestionOption oi = new QuestionInfo.QuestionOption();
                if (questionGroup != null) {
                    oi.setContent(questionGroup.getTitle());
                }
                oi.setMedias(msg.getMedias());
                optionMediaView.setOption(this, oi);

                // Checked exactly when the stored anonymous flag is NO, matching the way
                // buildMessage writes it.
                anonymousCheck.setChecked(Constants.Flag.NO.equals(answerContent.anonymous));
            }
        }

        // 解析公共可见性对象
        String displaySettingsContent = msg.getExtension();
        if (StringUtils.isNotEmpty(displaySettingsContent)) {
            DisplaySettings settings = DisplaySettings.fromJson(displaySettingsContent);
            if (settings != null) {
                //解析 公共匿名
                if (null != settings.isAnonymousObj) {
                    setCategory(settings.isAnonymousObj);
                }
                // An empty or missing limit falls back to "1"; for example, a stored value of ""
                // gives personLimit 1.
                personLimit = Integer.parseInt(StringUtils.defaultIfEmpty(settings.getPersonLimit(), "1"));
                limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
            }
        }
    }

    @Override
    protected void fillMessage(cn.soldalix.groups.logic.transport.data.Message msg) {
        super.fillMessage(msg);
        msg.setTitle(answerContent.getTitle());
    }

    @Override
    protected void fillSignature(cn.soldalix.groups.logic.transport.data.Message msg) {
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(),
                groupNumber, getUserId2(), getUserId2());
        if (member != null) {
            msg.setCTime(member.getName());
            msg.setMTime(member.getAvatar());
        }
    }

    @Override
    protected boolean hasContent() {

        if (options != null && !options.isEmpty()) {
            for (QuestionInfo.QuestionOption opt : options) {
                if (!StringUtils.isEmpty(opt.getContent())) {
                    return true;
                }
            }
        }
        return (endTime != null);
    }

    @Override
    public boolean confirmExit() {
        if (hasContent()) {
            progressDialog15 = UIAction.createExitDialog(getActivity(), this);
            progressDialog15.show();
            return true;
        }
        return false;
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCategory();

        if (questionGroup == null) {
            initDefaultOptions();
        } else {
            List<QuestionInfo.QuestionOption> opts = questionGroup.getOptions();

            if (opts == null || opts.isEmpty()) {
                initDefaultOptions();
            } else {

                options = opts;
                int size = options.size();
                if (size < 2) {
                    for (int i = size; i <= 2; i++) {
                        options.add(new QuestionInfo.QuestionOption());
                    }
                }

                OptionMediaAdapter adapter = getOptionAdapter();
                adapter.setItems(options);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results go to the base class whatever their request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the category editor started from the visibility row; the extra "text"
            // holds a category as JSON.
            case 2: {
                if (data != null) {
                    String str = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(str)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(str);
                        if (null != category) {
                            setCategory(category);
                        }
                    }
                }
            }
            break;
            // Result of the member picker. A missing intent or empty "text" resets the range to
            // all members.
            case 259: {
                if (data == null) {
                    rangeValueView.setText(R.string.publish_notice_members_all);
                    selectedMembers = null;
                    selectAll = true;
                    return;
                }
                String str = data.getStringExtra("text");
                if (StringUtils.isEmpty(str)) {
                    rangeValueView.setText(R.string.publish_notice_members_all);
                    selectedMembers = null;
                    selectAll = true;
                    return;
                }
                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseJsonList(str, GroupRelationInfo.class);
                // Select-all or an empty parsed list both fall back to all members.
                if (selectAll || (selectedMembers == null || selectedMembers.isEmpty())) {
                    rangeValueView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                } else if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    rangeValueView.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));

                } else {
                    rangeValueView.setText("");
                }
            }
            break;
            // Result of the group picker. An empty parsed list blanks the label but keeps the
            // previous selection and selectAll value.
            case 260: {
                String str = data.getStringExtra("text");
                if (!StringUtils.isEmpty(str)) {
                    List<GroupInfo> selected = Utility.parseJsonList(str, GroupInfo.class);
                    if (Utility.isEmpty(selected)) {
                        rangeValueView.setText("");
                        return;
                    }
                    selectedGroups = selected;
                    selectAll = data.getBooleanExtra("select_all", false);
                    if (selectAll) {
                        rangeValueView.setText(R.string.all);
                    } else {
                        // The count excludes types "3" and "4", matching the groups buildMessage
                        // turns into receivers.
                        int size = 0;
                        for (GroupInfo info : selectedGroups) {
                            if ("3".equals(info.getType()) || "4".equals(info.getType())) {
                                continue;
                            }
                            size++;
                        }
                        if (size > 0) {
                            rangeValueView.setText(getString(R.string.publish_school_notice_members_fmt, size));
                        } else {
                            rangeValueView.setText("");
                        }
                    }
                }
            }
            break;

            // Results for the title media view are forwarded to it unchanged.
            case 261:
            case 262: {
                if (data != null && optionMediaView != null) {
                    optionMediaView.onActivityResult(requestCode, resultCode, data);
                }
            }
            break;
            // The tapped option's view handles the result first. Its media list is then copied
            // onto the option and a fresh set of Images is built from the photo entries. Message 1
            // is posted so that a blank slot is appended if this was the last option.
            case 257: {
                if (data != null && currentMediaView != null) {

                    currentMediaView.onActivityResult(requestCode, resultCode, data);
                    QuestionInfo.QuestionOption option = currentMediaView.getOption();

                    ArrayList<Image> images = currentOption.getImages();
                    if (images == null) {
                        images = new ArrayList<>();
                    }

                    if (!images.isEmpty()) {
                        images.clear();
                    }

                    if (options.contains(currentOption)) {

                        List<Media> medias = option.getMedias();
                        currentOption.setMedias(medias);

                        for (Media media : medias) {
                            if ("photo".equals(media.getType())) {
                                Image image = new Image();
                                image.setLocalUri(media.getPath());
                                images.add(image);
                            }
                        }

                        currentOption.setImages(images);
                        getOptionAdapter().setItems(options);
                        getOptionAdapter().notifyDataSetChanged();
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }
            break;
            // The "text" extra is parsed as a file list and stored as the tapped option's file
            // items; message 1 then appends a blank slot if needed.
            case 258: {
                if (currentMediaView != null) {
                    currentMediaView.onActivityResult(requestCode, resultCode, data);

                    if (data != null) {
                        String str = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(str)) {
                            MediaStoreHelper.MediaItemList mediaList =
                                    MediaStoreHelper.MediaItemList.parse(str);
                            if (mediaList != null) {
                                currentOption.setFileInfos(mediaList.getItems());
                                getOptionAdapter().setItems(options);
                                getOptionAdapter().notifyDataSetChanged();
                                resultHandler.sendEmptyMessage(1);
                            }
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
     * Clears images, since photos already live in medias. Each file item whose file exists becomes
     * a Media entry: "video" when the item type is 1, "file" otherwise, with the name, byte size
     * and flag "1". Items with missing files are dropped. The file items are then cleared, so a
     * second run adds nothing twice; for example, a type 1 item of 10240 bytes becomes a "video"
     * entry with size "10240".
     */
    private void prepareMediaForSubmit(List<QuestionInfo.QuestionOption> actualOptions) {

        for (QuestionInfo.QuestionOption opt : actualOptions) {
            // 在发送前清除所有选项已选择的图片
            opt.setImages(null);
        }

        for (QuestionInfo.QuestionOption opt : actualOptions) {

            List<Media> medias = opt.getMedias();
            if (medias == null) {
                medias = new ArrayList<>();
                opt.setMedias(medias);
            }

            ArrayList<MediaStoreHelper.MediaItem> mediaItems = opt.getFileInfos();
            if (mediaItems != null && medias != null) {

                for (MediaStoreHelper.MediaItem item : mediaItems) {

                    String path = item.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        File f = new File(path);
                        if (f.exists()) {
                            Media m = new Media();
                            if (item.getType() == 1) {
                                m.setType("video");
                            } else {
                                m.setType("file");
                            }
                            m.setPath(f.getPath());
                            m.setName(f.getName());
                            m.setSize(String.valueOf(f.length()));
                            m.setFlag("1");
                            medias.add(m);
                        }

                    }
                }

                mediaItems.clear();
                opt.setFileInfos(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (datePicker != null) {
            //隐藏时间选择
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Hides the keyboard before going back, so it does not stay up after the screen
            // closes.
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_img_btn) {
            submitMessage();

        } else if (id == R.id.answer_rang_item) {
            // Group types "1" and "2" pick members. The picker receives the current member ids
            // with duplicates removed and returns its result under request code 259.
            if ("1".equals(groupType) || "2".equals(groupType)) {
                ArrayList<String> selected = null;
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    selected = new ArrayList<>();
                    for (GroupRelationInfo info : selectedMembers) {
                        String userId = info.getMemberId();
                        if (!selected.contains(userId)) {
                            selected.add(userId);
                        }
                    }
                }

                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, selected, null);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.setMultiSelect(intent, true);
                GroupMembers.putShowSelectAll(intent, true);
                startActivityForResult(intent, 259);
            } else {
                // Other group types pick groups under request code 260. The third argument is true
                // only when there is no previous selection.
                ArrayList<Integer> selected = null;
                if (selectedGroups != null) {
                    selected = new ArrayList<>();
                    for (GroupInfo info : selectedGroups) {
                        Integer groupIdValue = info.getId().intValue();
                        if (!selected.contains(groupIdValue)) {
                            selected.add(groupIdValue);
                        }
                    }
                }
                Intent intent = NormalActivity.createSelectAllIntent(getActivity(), groupNumber, !(selected != null));
                intent.putExtra("message_type", messageType);
                intent.putExtra("is_selected", selected);
                startActivityForResult(intent, 260);
            }
        } else if (id == R.id.end_time_item) {
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }

        } else if (id == R.id.answer_limit_item) {
            // 显示限制人数选择对话框
            showLimitPicker();

        } else if (id == R.id.answer_visible_item) {
                // Opens the category editor with the current id and the displayed name; its result
                // returns under request code 2.
                String categoryName = visibleValueView.getText().toString();
                startActivityForResult(NormalActivity.buildCategoryEditIntent(getActivity(), categoryId, categoryName, groupNumber, false, R.string.vote_result_visible, "109"), 2);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        messageType = arguments.getString("message_type");
        softInputMode = arguments.getInt("na_sim");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != progressDialog15) {
            if (progressDialog15.isShowing()) {
                progressDialog15.dismiss();
            }
            progressDialog15 = null;
        }

        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(softInputMode);

        UIAction.setFragmentTitleRes(this, R.string.new_answer_title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        initHeaderView();

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date()); // 初始选择当前的时间

        getOptionAdapter().setFragment2(this);
        getOptionAdapter().setOptionClickListener(this);
        getOptionAdapter().setContentChangeListener(this);
        getOptionAdapter().setHandler(resultHandler);

        listView.setAdapter(getOptionAdapter());

    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

}
