/*
 * Lets the user grade one contact against a list of evaluation categories, add an optional teacher
 * comment, and send the result as a group message. With select_type 1 the form starts editable and
 * loads the category list to fill in. With select_type 2 an existing record is loaded, and editing
 * opens only when the response grants hasAuth. All server answers arrive in handleResponse, keyed
 * by request id. evaluateMap, keyed by sub-item id, is the shared state: response parsing, score
 * entry, the level picker and the row adapter all read or write it. buildSubmitMessage serializes
 * it for publishMessage or updateMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResult;
import cn.soldalix.groups.logic.transport.data.EvaluationResult.AppraisalWrap;
import cn.soldalix.groups.logic.transport.data.EvaluationResult.EvaluationItem;
import cn.soldalix.groups.logic.transport.data.EvaluationResult.EvaluationResultBody;
import cn.soldalix.groups.logic.transport.data.EvaluationResult.LevelInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新增评价阶段信息
 */
@FragmentName(value = "AddEvaluateStageFragment")
public class AddEvaluateStageFragment extends BaseResponseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Created on first use by getStageService; read it through that method, never directly.
     */
    private GrowRecordRequest stageService;

    /**
     * Created once by getAdapter. Every change to evaluateMap is followed by notifyDataSetChanged
     * on it, so rows show the new value.
     */
    private EvaluateStageAdapter adapter;
    /**
     * Null means there is no comment. Otherwise it is sent as AppraisalWrap.comments together with
     * the scores.
     */
    private EvaluationItem teacherComment;
    private View rootView;
    /**
     * One entry per graded sub-item, keyed by that sub-item's id, which is also its categoryId.
     * Only entries in this map are submitted. While it is empty, buildSubmitMessage returns null
     * and nothing is sent.
     */
    private Map<Long, EvaluationItem> evaluateMap = new HashMap<Long, EvaluationItem>();
    /**
     * Level options from the last response. They fill the level picker, and in score mode "1" they
     * turn a stored level id back into a name and a score.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Flattened rows given to the adapter: one name-only title item per group, followed by that
     * group's children.
     */
    private List<EvaluationItem> items;
    private String groupNumber;
    private String messageType;
    private String contactId;
    private String contactName;
    /**
     * Parsed with Long.valueOf as the message category id on submit, so it must hold a number by
     * then.
     */
    private String metaDataKey;
    private String subjectName;
    /**
     * "1" grades by choosing a level from categories. "2" grades by typing a number. Any other
     * value leaves row taps with no effect except setting itemClicked.
     */
    private String scoreMode;
    /**
     * When not blank, its numeric value becomes the id of the built message.
     */
    private String msgId;
    private CustomDialog exitDialog;
    private OptionsDialog categoryPicker;

    /**
     * 1 creates a new evaluation and 2 edits an existing one. An absent argument reads as 0, which
     * loads nothing.
     */
    private int selectType;
    private TextView headerText;
    private View headerView;
    private View footerView;
    private TextView keyText;
    private TextView valueText;
    private View arrowView;
    private ListView listView;

    /**
     * Position and parent of the last tapped row. They are kept so that onActivityResult and
     * onItemSelected, which run later, can find the same EvaluationItem again.
     */
    private int selectedPosition;
    private AdapterView<?> selectedParent;
    /**
     * Set by any tap on a data row. Once set, the back button asks for confirmation.
     */
    private boolean itemClicked;
    /**
     * Set only from the edit-mode detail response. In edit mode, false hides the arrows and
     * ignores taps on the comment row.
     */
    private boolean hasAuth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied. A missing string key yields null, and a missing
        // select_type yields 0.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        messageType = bundle.getString("message_type");
        metaDataKey = bundle.getString("metaDataKey");
        subjectName = bundle.getString("subject_name");
        selectType = bundle.getInt("select_type");
        msgId = bundle.getString("msg_id");
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);

        // New mode enables the OK button and row taps right away. Edit mode enables them only in
        // the 9990 branch, and only when hasAuth is true.
        if (selectType == 1) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            listView.setOnItemClickListener(this);
            UIAction.setFragmentTitleRes(this, R.string.grow_add_evaluate_stage_title);
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));

        } else {
            UIAction.setFragmentTitleRes(this, R.string.grow_edit_evaluate_stage_title);
        }

        // The header counts as a list position. onItemClick subtracts getHeaderViewsCount to skip
        // it.
        addStageHeaderView();
        listView.setAdapter(getAdapter());
    }

    private void addStageHeaderView() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentTxtView = inflater.inflate(R.layout.evaluate_stage_header_view, listView, false);
        headerView = contentTxtView.findViewById(R.id.item);
        // Stays hidden until bindDetail receives a non-empty title.
        headerView.setVisibility(View.GONE);
        headerText = (TextView) contentTxtView.findViewById(R.id.text);

        // Passing false for isSelectable stops the header from being delivered as a list item
        // click.
        listView.addHeaderView(contentTxtView, listView, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In new mode loadEvaluateData calls initHandler again before it sends its request.
        initHandler();
        if (selectType == 1) {
            loadEvaluateData();
        } else if (selectType == 2) {
            // A progress dialog is shown only for the edit-mode load, and the 9990 branch
            // dismisses it.
            showProgress(R.string.loading_data, true);
            getStageService().requestEvaluateDetail(getUserId2(), groupNumber, messageType, msgId, new WeakRefResponseListener(this));
        }
        // The footers create valueText and arrowView, which response handling and onClick use
        // later.
        addFooterViews();

    }

    /**
     * Appends two unselectable footers: a section spacer, then the teacher comment row. Its
     * R.id.item click goes to onClick and opens the comment editor with request code 101.
     */
    private void addFooterViews() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View optionLayout = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addFooterView(optionLayout, listView, false);
        optionLayout = inflater.inflate(R.layout.evaluate_stage_footer_view, listView, false);
        footerView = optionLayout.findViewById(R.id.item);
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.VISIBLE);
        keyText = (TextView) optionLayout.findViewById(R.id.key);
        keyText.setText(R.string.teacher_evaluate);
        valueText = (TextView) optionLayout.findViewById(R.id.value);
        // A placeholder. onActivityResult shows it again when the comment is cleared.
        valueText.setText(getString(R.string.grow_evaluate_state_wait));
        arrowView = optionLayout.findViewById(R.id.arrow);

        UIAction.setBackgroundKeepPadding(footerView, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(optionLayout, listView, false);
    }

    /**
     * Requests the category list for the new-mode form. It also runs again after a successful 9986
     * response to refresh the data.
     */
    private void loadEvaluateData() {
        initHandler();
        getStageService().requestEvaluateStageInfoList(getUserId2(), groupNumber, true, contactId, metaDataKey, new WeakRefResponseListener(this));

    }

    /**
     * Built with the application context instead of the fragment's activity.
     */
    private GrowRecordRequest getStageService() {
        if (stageService == null)
            stageService = new GrowRecordRequest(getActivity().getApplicationContext());
        return stageService;
    }

    /**
     * Clears the picker and dismisses a showing exit dialog. Both fields are nulled, so a later
     * addDisposable would build a fresh picker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryPicker != null) {
            categoryPicker.clear();
            categoryPicker = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, when its views and getString cannot
        // be used.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Code 0 is a typed score. The row is found through the remembered parent and
                // position, and its entry is created if absent. For example, typing 85 stores
                // score "85" and a display value formatted from
                // publish_group_evaluate_remark_score_fmt, keyed by that row's id.
                case 0: {
                    String score = data.getStringExtra("text");
                    EvaluationItem parent = (EvaluationItem) selectedParent.getItemAtPosition(selectedPosition);
                    if (parent != null) {
                        EvaluationItem another = evaluateMap.get(parent.id);
                        if (another == null) {
                            another = new EvaluationItem();
                            evaluateMap.put(parent.id, another);
                        }
                        another.categoryId = parent.id;
                        another.score = score;
                        another.userId = contactId;
                        another.value = getString(R.string.publish_group_evaluate_remark_score_fmt, score);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                // A blank result drops the whole comment object, so the submitted
                // AppraisalWrap.comments is null and the footer shows the placeholder again.
                case 101: {    //老师点评
                    if (isAdded()) {
                        String comment = data.getStringExtra("text");
                        if (StringUtils.isNotBlank(comment)) {
                            if (teacherComment == null) {
                                teacherComment = new EvaluationItem();
                                teacherComment.userId = contactId;
                            }
                            teacherComment.teacherComments = comment;
                            valueText.setText(comment);
                        } else {
                            teacherComment = null;
                            valueText.setText(R.string.grow_evaluate_state_wait);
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

    /**
     * Dispatches each answer by its request id and ignores all of them once the fragment is
     * detached. Error codes go to showResponseError.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Edit-mode detail. hasAuth decides whether rows and the OK button respond. Only
                // when result.items is non-empty are the subject, contact and scores taken from
                // the response and bindDetail called.
                case 9990: {
                    dismissProgress();
                    EvaluationResult baseResp = (EvaluationResult) response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        EvaluationResultBody result = baseResp.result;
                        hasAuth = baseResp.hasAuth;
                        if (hasAuth) {
                            listView.setOnItemClickListener(this);
                            UIAction.setRightImageButton(rootView, R.drawable.ic_ok, this);
                        } else {
                            arrowView.setVisibility(View.GONE);
                        }
                        if (result != null) {
                            List<EvaluationItem> items = result.items;
                            if (Utility.isNotEmpty(items)) {
                                // These replace the values from the arguments. metaDataKey and
                                // contactId are later parsed as Long in buildSubmitMessage.
                                metaDataKey = result.subjectId;
                                subjectName = result.subjectName;
                                contactName = result.userName;
                                contactId = result.userId;
                                UIAction.setSubTitleText(this, contactName);

                                MetaData methodMeta = baseResp.methodMeta;
                                if (methodMeta != null)
                                    scoreMode = methodMeta.getKey();

                                categories = baseResp.categorys;

                                EvaluationItem newItem;
                                //数据转化
                                for (EvaluationItem item : items) {
                                    List<EvaluationItem> subItems = item.childs;
                                    for (EvaluationItem subItem : subItems) {
                                        if (StringUtils.isNotBlank(subItem.score)) {
                                            newItem = new EvaluationItem();
                                            if (StringUtils.isNotBlank(subItem.categoryJson)) {
                                                LevelInfo levelInfo = GsonUtil.getGson().fromJson(subItem.categoryJson, LevelInfo.class);
                                                if (levelInfo != null) {
                                                    newItem.levelCategoryId = levelInfo.levelCategoryId;
                                                }
                                            }
                                            newItem.score = subItem.score;
                                            newItem.userId = contactId;
                                            newItem.categoryId = subItem.id;
                                            newItem.value = subItem.value;

                                            // Keyed by the sub-item id, the same key the adapter
                                            // looks up with item.id to show the value.
                                            evaluateMap.put(subItem.id, newItem);
                                        }
                                    }

                                }

                                // Kept so that saving again resends the existing comment.
                                if (StringUtils.isNotBlank(result.teacherComments)) {
                                    teacherComment = new EvaluationItem();
                                    teacherComment.teacherComments = result.teacherComments;
                                    teacherComment.userId = contactId;
                                }
                                bindDetail(baseResp);
                            }
                        }

                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // New-mode category list. In level mode, categories must be non-null and each
                // sub-item's extension names the chosen category id. A sub-item with a matching
                // category gets that category's name and value, so a category named Good with
                // value 90 gives score "90" and text "Good". With no match the entry is still
                // stored, with null score and text.
                case 9985: {
                    EvaluationResult baseResp = (EvaluationResult) response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        MetaData methodMeta = baseResp.methodMeta;
                        if (methodMeta != null)
                            scoreMode = methodMeta.getKey();
                        categories = baseResp.categorys;
                        List<EvaluationItem> items = baseResp.items;
                        if (Utility.isNotEmpty((Collection<?>) items)) {
                            EvaluationItem newItem = null;
                            String categoryName = null, score = null;
                            //数据转化
                            for (EvaluationItem item : items) {
                                List<EvaluationItem> subItems = item.childs;
                                if (Utility.isNotEmpty(subItems)) {
                                    for (EvaluationItem subItem : subItems) {
                                        newItem = new EvaluationItem();
                                        if ("1".equals(scoreMode)) {
                                            if (subItem.extension == null) {
                                                continue;
                                            }
                                            // look up the level of this sub item
                                            categoryName = null;
                                            score = null;
                                            // The loop does not stop on a match, so if two
                                            // categories share an id the last one wins.
                                            for (CategoryResp.Category category : categories) {
                                                if (category.getId().equals(subItem.extension)) {
                                                    categoryName = category.getName();
                                                    score = category.getValue();
                                                }
                                            }
                                            newItem.levelCategoryId = subItem.extension;
                                            newItem.score = score;
                                            newItem.value = categoryName;
                                        } else {
                                            // In numeric mode, sub-items with an empty score are
                                            // skipped, and the text is built from the same format
                                            // used for typed scores.
                                            if (StringUtils.isEmpty(subItem.score)) {
                                                continue;
                                            }
                                            newItem.score = subItem.score;
                                            newItem.value = getString(R.string.publish_group_evaluate_remark_score_fmt, subItem.score);
                                        }

                                        newItem.userId = contactId;
                                        newItem.categoryId = subItem.id;
                                        evaluateMap.put(subItem.id, newItem);
                                    }
                                }
                            }
                            // The rows are rebuilt only when the top-level items list is
                            // non-empty.
                            bindDetail(baseResp);
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // On success, reloads the stage list through loadEvaluateData.
                case 9986: {
                    dismissProgress();
                    BaseResp baseResp = (BaseResp) response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        loadEvaluateData();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // A successful publish hands result_ok=true back to the caller and finishes.
                case 1026: {
                    dismissProgress();
                    MessageListResp baseResp = (MessageListResp) response.getData();

                    if (baseResp != null && baseResp.getCode() == 1) {
                        Intent data = new Intent();
                        data.putExtra("result_ok", true);
                        setResultAndFinish(data);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // A successful update closes the screen without returning data.
                case 1027: {
                    dismissProgress();
                    BaseResp baseResp = (BaseResp) response.getData();

                    if (baseResp != null && baseResp.getCode() == 1) {
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                if (itemClicked || StringUtils.isEmpty(valueText.getText().toString())) {
                    Activity activity = getActivity();
                    exitDialog = UIAction.createExitDialog(activity, this);
                    exitDialog.show();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            // Teacher comment row. It opens the single-text editor preloaded with the current
            // comment, and the text comes back under request code 101. Edit mode without hasAuth
            // ignores the tap.
            case R.id.item: {
                if (2 == selectType && !hasAuth) {
                    return;
                }
                Activity activity = getActivity();
                Intent intent = NormalActivity.createFlagIntent(activity);
                intent.putExtra("update_course_info ", true);
                String content = teacherComment != null ? teacherComment.teacherComments : null;
                EditSingleText.putTextExtras(
                        intent,
                        getString(R.string.grow_evaluate_comment_title),
                        StringUtils.nullToEmpty(content),
                        getString(R.string.grow_evaluate_comment_hint),
                        R.string.grow_evaluate_comment_toast,
                        getString(R.string.grow_evaluate_comment_toast),
                        5,
                        true,
                        1000);
                startActivityForResult(intent, 101);
            }
            break;
            // The OK button submits the current map and comment.
            case R.id.title_right_img_btn: {
                submitEvaluate();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Edit mode sends the built message through updateMessage against this group's messages URI.
     * Otherwise it is published as new. Both paths stop silently, without a progress dialog, when
     * buildSubmitMessage returns null.
     */
    private void submitEvaluate() {
        initHandler();
        if (selectType == 2) {//修改
            Message msg = buildSubmitMessage();
            if (msg != null) {
                showProgress(R.string.submitting_data, true);
                MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(msg, getUserId2(), 4, new WeakRefResponseListener(this),
                        MessageManager.getMessagesUri(groupNumber));
            }
        } else {//新增
            Message msg = buildSubmitMessage();
            if (msg != null) {
                showProgress(R.string.submitting_data, true);
                MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(msg, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Returns null when evaluateMap is empty. Otherwise it builds a message to the contact as "cc"
     * and the current user as "creator". Its JSON body holds the comment and every evaluateMap
     * value in HashMap iteration order, which is unspecified. msgId, metaDataKey, contactId and
     * the user id go through Long.valueOf and throw NumberFormatException if they are not numeric.
     */
    private Message buildSubmitMessage() {
        Message msg = null;
        if (evaluateMap != null && !evaluateMap.isEmpty()) {
            msg = new Message();
            if (StringUtils.isNotBlank(msgId)) {
                msg.setId(Long.valueOf(msgId));
            }
            Utility.fillMessageSender(msg);
            Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
            msg.setType(messageType);
            // Each build gets a new reference id, so every submit attempt carries a distinct one.
            msg.setRefId(MessageManager.newUuid());
            msg.setGroupId(groupNumber);
            msg.setCategoryId(Long.valueOf(metaDataKey));
            List<Praise> toUsers = new ArrayList<Praise>();
            msg.setToUsers(toUsers);
            Praise praise = new Praise();
            praise.setType("cc");
            praise.setName(contactName);
            praise.setUserId(Long.valueOf(contactId));
            praise.setUserType("4");
            toUsers.add(praise);

            final UserInfo userInfo = UserInfo.getInstance();
            praise = new Praise();
            praise.setType("creator");
            praise.setName(userInfo.getIntro());
            praise.setUserId(Long.valueOf(userInfo.getUserId()));
            praise.setUserType(userInfo.getEmail());
            toUsers.add(praise);

            AppraisalWrap appraisalWrap = new AppraisalWrap();
            appraisalWrap.comments = teacherComment;
            Set<Map.Entry<Long, EvaluationItem>> set = evaluateMap.entrySet();
            Iterator<Map.Entry<Long, EvaluationItem>> iterator = set.iterator();
            appraisalWrap.appraisals = new ArrayList<EvaluationItem>();
            while (iterator.hasNext()) {
                Map.Entry<Long, EvaluationItem> entry = iterator.next();
                appraisalWrap.appraisals.add(entry.getValue());
            }
            msg.setMsgJson(GsonUtil.getGson().toJson(appraisalWrap));
        }
        return msg;
    }

    /**
     * Taps on header positions return before itemClicked is set. Other taps record the row and
     * then open the level picker (mode "1") or the number editor (mode "2").
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int count = listView.getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }
        itemClicked = true;

        EvaluationItem item = (EvaluationItem) parent.getItemAtPosition(position);

        if (item == null) {
            return;
        }
        selectedParent = parent;
        selectedPosition = position;
        if ("1".equals(scoreMode)) {
            addDisposable(item);
        } else if ("2".equals(scoreMode)) {
            String title = item.name;
            // Titles longer than nine characters are cut to their first nine: "Reading
            // comprehension" becomes "Reading c". item.name must be non-null here.
            int length = 9;
            title = (title.length() > length) ? title.substring(0, length) : title;
            Intent intent = EditSingleText.createIntent(getActivity());
            EditSingleText.putTextExtras(intent, title, "",
                    getString(R.string.publish_group_evaluate_remark_point),
                    R.string.add_evaluate_input_score,
                    getString(R.string.add_evaluate_input_score),
                    1, true, 4);
            // A numeric-only keyboard is used, and the result returns under request code 0.
            EditSingleText.putInputType(intent, InputType.TYPE_CLASS_NUMBER);
            EditSingleText.putIsCheck(intent, true);
            startActivityForResult(intent, 0);
        }

    }


    /**
     * Builds the picker once from categories, each option with id 0 and its Category as data, plus
     * Cancel with id 100. Later calls reuse it, so a changed categories list is not reflected. It
     * does nothing while the picker is showing or when there are no categories.
     */
    private void addDisposable(EvaluationItem item) {
        if (categoryPicker == null || !categoryPicker.isShowing()) {
            if (categories != null && !categories.isEmpty()) {
                if (categoryPicker == null) {
                    categoryPicker = new OptionsDialog(getActivity());
                    categoryPicker.setItemListener(this);
                    for (CategoryResp.Category category : categories) {
                        categoryPicker.addItemWithData(0, category.getName(), category);
                    }
                    categoryPicker.addResItem(100, R.string.cancel);
                }
                categoryPicker.show();
            }
        }
    }


    /**
     * New mode takes the top-level items. Edit mode takes result.items and shows the saved
     * comment. The groups are flattened, so groups A[a1,a2] and B[b1] become A, a1, a2, B, b1,
     * where A and B are new name-only items with a null id. The adapter receives them only when
     * categorys is non-empty.
     */
    private void bindDetail(EvaluationResult info) {
        items = info.items;
        if (selectType == 2) {
            EvaluationResultBody resultBody = info.result;
            items = resultBody.items;
            if (resultBody != null && StringUtils.isNotBlank(resultBody.teacherComments)) {
                valueText.setText(resultBody.teacherComments);
            }
        }
        String title = StringUtils.nullToEmpty(info.title);
        if (StringUtils.isEmpty(title)) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerText.setText(title);
        }
        if (!Utility.isEmpty(items)) {
            List<EvaluationItem> ll = new ArrayList<EvaluationItem>();
            EvaluationItem aa = null;

            for (EvaluationItem e : items) {
                aa = new EvaluationItem();
                aa.name = e.name;
                ll.add(aa);
                List<EvaluationItem> le = e.childs;
                ll.addAll(le);
            }
            items = ll;
            if (!Utility.isEmpty(info.categorys)) {
                EvaluateStageAdapter adapter = getAdapter();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Returns the single adapter, creating it with the last divider turned off.
     */
    private EvaluateStageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EvaluateStageAdapter(getActivity());
            adapter.setShowLastDivider(false);
        }
        return adapter;
    }

    /**
     * Shows two row kinds, chosen by whether the item has an id. Each data row's text comes from
     * evaluateMap.
     */
    private class EvaluateStageAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public EvaluateStageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Recycled views keep their holder in the view tag, so the inflate and setup work runs
         * only for new views.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            View view = convertView;
            EvaluationItem item = (EvaluationItem) getItem(position);

            switch (type) {
                case 0: {
                    SectionTitleHolder holder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionTitleHolder();
                        holder.bindViews(view);
                        view.setTag(holder);
                    } else {
                        holder = (SectionTitleHolder) view.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.name));
                }
                break;
                case 1: {
                    ItemViewHolder holder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(view);
                        holder.valueText.setHint(R.string.grow_evaluate_state_wait);

                        // The weights let the key take the free width, while the value column
                        // sizes to its text.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.keyText.getLayoutParams();
                        params.weight = 1;
                        params = (LinearLayout.LayoutParams) holder.valueText.getLayoutParams();
                        params.weight = 0;

                        UIAction.setBackgroundKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider_none);

                        view.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) view.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.name));
                    // A row without an entry, or with a blank value, shows the waiting text.
                    EvaluationItem another = evaluateMap.get(item.id);
                    if (2 == selectType && !hasAuth) {
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                    if (another != null && StringUtils.isNotBlank(another.value)) {
                        holder.valueText.setText(another.value);
                    } else {
                        holder.valueText.setText(R.string.grow_evaluate_state_wait);
                    }
                }
                break;
                default:
                    break;
            }
            return view;
        }


        @Override
        public int getItemViewType(int position) {
            EvaluationItem item = (EvaluationItem) getItem(position);
            return item.id != null ? 1 : 0;
        }
    }

    /**
     * Cancel (100) removes the remembered row's entry, which clears its grade. Any other option
     * with an id stores the level id, uses the category value as the score and its name as the
     * text. For example, choosing Good with value 90 shows "Good" and sends score "90".
     */
    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem item) {

        if (d == categoryPicker) {
            switch (item.getId()) {
                case 100://取消
                    EvaluationItem parent = (EvaluationItem) selectedParent.getItemAtPosition(selectedPosition);
                    evaluateMap.remove(parent.id);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    CategoryResp.Category category = (CategoryResp.Category) item.getData();
                    if (category != null && category.getId() != null) {
                        parent = (EvaluationItem) selectedParent.getItemAtPosition(selectedPosition);
                        EvaluationItem another = evaluateMap.get(parent.id);
                        if (another == null) {
                            another = new EvaluationItem();
                            evaluateMap.put(parent.id, another);
                        }
                        another.levelCategoryId = category.getId();
                        another.userId = contactId;
                        another.categoryId = parent.id;
                        another.score = category.getValue();
                        another.value = category.getName();
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    }

    /**
     * Any button on the exit dialog that reports through this listener closes the fragment.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == exitDialog) {
            closeSelf();
        }
    }
}
