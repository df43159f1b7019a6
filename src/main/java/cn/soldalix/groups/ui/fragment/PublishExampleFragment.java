/*
 * Lets a user pick exercise questions for a group and then publish them as a message, hand them to
 * a send screen, or return them to the caller as a draft. Arguments read in onCreate set the mode
 * flags. onActivityCreated opens a question picker when no ids came in. Each picker result
 * replaces selectedIds and is pushed into the QuestionIdsLoader, whose results fill the adapter
 * and the questions list. The ok button runs submit and buildMessage; when isSelected is set,
 * prepareDraft and submitResult turn the loaded questions into a Message2 draft or into
 * per-question messages instead. Server replies for the publish and update requests are handled in
 * handleResponse, which broadcasts and finishes on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.QuestionIdsLoader;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布学案
 *
 */

@FragmentName("PublishExampleNewFragment")
public class PublishExampleFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        PraxisView.ItemActionListener,View.OnClickListener,OptionsDialog.OnItemSelectListener,
        BackPressHandler {

    /**
     * Group id, number and name come from the arguments, but onActivityResult request 0 can
     * replace all three with another group before it calls submit again.
     */
    private String groupId;/*群组id*/

    private String groupNumber; /*群组number*/

    private String groupName;/*群组名称*/

    private String groupType;/*群组类型*/

    /**
     * Set as the type of a freshly built message, and passed to both the send screen and the
     * resource picker.
     */
    private String messageType;/*发布资源类型*/

    private ListView listView;/*题目列表*/

    private CustomDialog exitDialog;/*退出提示*/

    private PraxisAdapter adapter;/*适配器*/

    /**
     * Question ids as decimal strings, shared by the pickers, the loader, buildMessage and
     * prepareDraft. It stays null until the arguments or a picker supply it, and onActivityResult
     * relies on that null to close the screen when the first picker is cancelled.
     */
    private ArrayList<String> selectedIds;/*已选题目ids*/

    /**
     * Copied from the picker's result and sent back to the picker the next time it opens; nothing
     * else here reads it.
     */
    private ArrayList<String> comprehensivePraxisCounts;/*综合题习题数量*/

    private QuestionIdsLoader questionLoader;/*查询题目集合*/

    /**
     * When true, buildMessage builds a draft through prepareDraft and returns null, so submit
     * publishes nothing itself.
     */
    private boolean isSelected = false;/*是否跳过发布直接退出*/

    private String vcType;/*vc类型*/

    private String courseType; /*课程类型*/

    private String courseNumber;/*课程编号*/

    private String courseName;/*课程名称*/

    private String resourceModel;/*资源库model*/

    /** 已加载的题目列表 */
    private List<Question> questions;

    /**
     * Assigned only in prepareDraft, and only when vcType is non-empty; the non-"2" branch of
     * submitResult does nothing while it is null.
     */
    private Message2 draft;/*草稿*/

    /**
     * onItemSelected reacts only to selections from this exact instance; onDestroyView hides it
     * and drops the reference.
     */
    private OptionsDialog optionsDialog; /*确认是否发布*/

    private boolean fromVc;/*是否来自vc*/

    /**
     * When true, submit builds a ForwardMessage and opens a send screen instead of publishing, and
     * the automatic first picker becomes SelectPraxisList.
     */
    private boolean praxisFold;/*是否折叠*/

    /** 章节id */
    private String chapterId;

    /** 章节名称 */
    private String chapterName;

    /**
     * Chooses which local broadcast follows a successful publish, and makes submitResult upload
     * messages instead of returning JSON to the caller.
     */
    private boolean isEditClass;/*是否来自编辑班级*/

    /**
     * Parsed with Long.parseLong into the container message id in submitMessages, so a non-numeric
     * value throws NumberFormatException.
     */
    private String msgId; /*消息ID*/

    /**
     * Boxed so that null means no sort indexes are set; submitResult advances it by one for each
     * question it turns into a message.
     */
    private Integer position;/*item position*/


    /**
     * attachToRoot is false, so the inflated view is returned unattached and the caller of
     * createContentView places it.
     */
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_example, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_example_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.select_praxis).setOnClickListener(this);
        // The button is wired to this fragment but hidden, and onClick has no branch for its id.
        view.findViewById(R.id.select_praxis).setVisibility(View.GONE);
        //判断是否为空
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubTitleText(this, groupName);
        }
        listView = (ListView) view.findViewById(R.id.list);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        addFooter();
        listView.setAdapter(getPraxisAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubTitleText(this, groupName);
        }
        //初始化加载器
        getLoaderManager().initLoader(1, null, this);
        // initLoader above calls onCreateLoader on first use, so questionLoader is set by this
        // point. With no ids, the picker opens at once with view false, which lets praxisFold
        // choose between SelectPraxisList and ResourceMainTab; otherwise the given ids are
        // reloaded.
        if (selectedIds == null || selectedIds.isEmpty()) {
            openPraxisPicker(false);
        } else {
            if (questionLoader != null) {
                questionLoader.setIds(selectedIds);
                questionLoader.onContentChanged();
            }
        }
    }

    /**
     * 从参数中取出相关信息
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only keys that are present overwrite a field, so any missing key leaves its field null
        // or false; position stays null unless a "position" key exists.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
            if (bundle.containsKey("course_type")) {
                courseType = bundle.getString("course_type");
            }
            if (bundle.containsKey("course_number")) {
                courseNumber = bundle.getString("course_number");
            }
            if (bundle.containsKey("course_name")) {
                courseName = bundle.getString("course_name");
            }
            if (bundle.containsKey("selected_ids_in")) {
                selectedIds = bundle.getStringArrayList("selected_ids_in");
            }
            if (bundle.containsKey("resource_model")) {
                resourceModel = bundle.getString("resource_model");
            }
            isSelected = bundle.getBoolean("is_selected", false);/*跳过发布直接退出*/
            if (bundle.containsKey("vc_type")) {
                vcType = bundle.getString("vc_type");
            }
            if (bundle.containsKey("from_vc")) {
                fromVc = bundle.getBoolean("from_vc", false);
            }
            if (bundle.containsKey("praxis_fold")) {
                praxisFold = bundle.getBoolean("praxis_fold", false);
            }
            if (bundle.containsKey("chapter_id")) {
                chapterId = bundle.getString("chapter_id");
            }
            if (bundle.containsKey("chapter_name")) {
                chapterName = bundle.getString("chapter_name");
            }
            if (bundle.containsKey("is_edit_class")) {
                isEditClass = bundle.getBoolean("is_edit_class");
            }
            if (bundle.containsKey("msg_id")) {
                msgId=bundle.getString("msg_id");
            }
            if (bundle.containsKey("position")) {
                position=bundle.getInt("position");
            }
        }
    }

    /**
     * Only id 1 yields a loader; any other id returns null. A single QuestionIdsLoader is created
     * from the current selectedIds, which may still be null, and later calls reuse it and signal a
     * content change to force a reload.
     */
    @Override
    public Loader<ArrayList<Question>> onCreateLoader(int id, Bundle args) {
        QuestionIdsLoader result = null;
        if (id == 1) {
            if (questionLoader == null) {
                questionLoader = new QuestionIdsLoader(getActivity(), getUserId2(), selectedIds);
            } else {
                questionLoader.onContentChanged();
            }
            result = questionLoader;
        }
        return result;
    }

    /**
     * Raw-typed callback, so the result object is cast to ArrayList<Question> before use.
     */
    @Override
        public void onLoadFinished(Loader loader, Object combination1) {
            updatePraxisList(loader, (ArrayList<Question>) combination1);
    }


    /**
     * For loader 1, the adapter's items are replaced and the same list is kept in questions, which
     * prepareDraft and submitResult read. Drafts therefore reflect the last finished load, not
     * selectedIds at the moment of the press.
     */
    public void updatePraxisList(Loader<ArrayList<Question>> loader, ArrayList<Question> data) {
        switch (loader.getId()) {
            case 1: {
                PraxisAdapter adapter = getPraxisAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                questions=data;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Dialogs are closed and loader 1 is destroyed along with the view. The questionLoader field
     * is kept, so onCreateLoader reuses that instance when the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != optionsDialog) {
            if (optionsDialog.isShowing()) {
                optionsDialog.hide();
            }
            optionsDialog = null;
        }
        getLoaderManager().destroyLoader(1);
        if (null != exitDialog) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    /**
     * 根据当前用户在群组中的成员信息补充消息字段
     *
     * @param message
     */
    protected void fillMessageExtras(Message message) {
        // Skipped when groupNumber is empty. Otherwise the current user's member record in that
        // group supplies the sender name and avatar; if no record exists, the message keeps
        // whatever fillMessageSender set.
        if (!StringUtils.isEmpty(groupNumber)) {
            ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
            if (gm != null) {
                message.setUserName(gm.getName());
                message.setUserAvatar(gm.getAvatar());
            }
        }
    }

    /**
     * 构建待发布的消息
     *
     * @param isFragment 是否构建转发消息
     * @return 消息，未选择题目或直接返回时为null
     */
    private Message buildMessage(boolean isFragment) {
        // There are three outcomes: with no selected ids it shows a toast and returns null; with
        // isSelected it hands off to prepareDraft and returns null; otherwise it returns a new
        // message carrying the selected ids.
        Message result=null;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            if(isSelected){
                prepareDraft();
            }else{
                if (isFragment) {
                    // submit passes praxisFold here, so the forward subclass is used only for the
                    // send-screen route.
                    result = new ForwardMessage();
                } else {
                    result = new Message();
                }
                if (!StringUtils.isEmpty(groupNumber)) {
                    result.setGroupNumber(groupNumber);
                }
                result.setType(messageType);
                Utility.fillMessageSender(result);
                // A new uuid is made on each build, so every press of ok produces a distinct
                // message.
                result.setUuid(MessageManager.newUuid());
                fillMessageExtras(result);
                /*内容*/
                Praxis praxis = new Praxis();

                // The content carries only question ids, not full questions. For example, the ids
                // "12" and "40" become two Question objects with ids 12 and 40, and a non-numeric
                // id throws NumberFormatException.
                List<Question> questionList=new ArrayList<Question>();
                for(String id:selectedIds){
                    Question q=new Question();
                    q.setId(Long.parseLong(id));
                    questionList.add(q);
                }
                praxis.setQuestions(questionList);
                result.setContent(praxis.toJson());
            }

        } else {
            showLongToastRes(R.string.please_select_praxis);
            result = null;
        }
        return result;
    }

    /**
     * With praxisFold, the message JSON goes to a send screen under request 101, and
     * onActivityResult finishes when that screen returns data. Otherwise the message is published
     * under a progress dialog, with initHandler called before the request, as in submitMessages.
     */
    private void submit() {
        Message m = buildMessage(praxisFold);
        if (m != null) {
            if (praxisFold) {
                String content = m.getContent();
                if (!StringUtils.isEmpty(content)) {
                    Intent intent=NormalActivity.createSendIntent(getActivity(),groupNumber,messageType);
                    intent.putExtra("text",content);
                    intent.putExtra("group_type", groupType);
                    intent.putExtra("msg_type", messageType);
                    startActivityForResult(intent,101);
                }
            } else {
                showProgress(R.string.submitting_data, false);
                initHandler();
                MessageManager.getInstance(getActivity().getApplicationContext()).
                        publishMessage(m, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * A forward happens only when praxisFold is set and view is false; the footer passes true, so
     * it always opens ResourceMainTab. Both routes use request 40960, so onActivityResult treats
     * their results the same way.
     */
    private void openPraxisPicker(boolean view) {
        // This local copy shadows the field, so the picker receives the current selection.
        ArrayList<String> selectedIds = this.selectedIds;
        boolean forward = false;
        if (praxisFold && !view) {
            forward = true;
        }
        Intent intent;
        if (forward) {
            if(!StringUtils.isEmpty(chapterId)) {
                intent = SelectPraxisList.createIntent(getActivity(), chapterId, chapterName, groupNumber, selectedIds);
            }else {
                // Without a chapter, the group number and group name fill the chapter id and name
                // slots, and praxis_fold is added only on this route.
                intent = SelectPraxisList.createIntent(getActivity(), groupNumber, groupName, groupNumber, selectedIds);
                intent.putExtra("praxis_fold", praxisFold);
            }

            SelectPraxisList.putType(intent, "8");
            startActivityForResult(intent, 40960);
        } else {
            // The resource picker receives the current ids, the comprehensive counts from the last
            // result, and the group info, so it can reopen with the previous selection.
            intent = ResourceMainTab.createCourseIntent(getActivity(), resourceModel, messageType
                    , groupType, courseType, courseNumber, courseName);

            intent.putExtra("from_vc", fromVc);
            intent.putExtra("is_selected", true);
            intent.putExtra("praxis_count_from_comprehensive", comprehensivePraxisCounts);
            ResourceMainTab.putSelectedIds(intent, selectedIds);
            ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
            startActivityForResult(intent, 40960);
        }
    }
    @Override
    public void onClick(View view) {
        // Only the back, footer and ok ids are handled; clicks from any other view are ignored.
        final int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.from_questions) {
            openPraxisPicker(true);
        }  else if (id == R.id.title_right_img_btn) {
            submit();
        }
    }

    /**
     * 添加底部视图
     */
    private void addFooter(){
        // listView is passed as parent only for layout params. The final false in addFooterView
        // makes the footer non-selectable as a list item.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.publish_example_footer, listView, false);
        view.findViewById(R.id.from_questions).setOnClickListener(this);
        //隐藏拍照出题
        view.findViewById(R.id.from_take_picture).setVisibility(View.GONE);
        view.findViewById(R.id.from_take_picture).setOnClickListener(this);
        listView.addFooterView(view, listView, false);
    }

    /**
     * An empty or null selection restores the plain title; otherwise the count is formatted in, so
     * three ids give the select_count_title_fmt text with 3.
     */
    private void updateTitle() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            UIAction.setFragmentTitleRes(this,R.string.publish_example_title);
        } else {
            UIAction.setFragmentTitle(this,getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped. A cancelled picker
        // closes the screen only when nothing was ever selected; cancelling a later re-pick keeps
        // the current list.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 40960 && selectedIds == null) {
                closeSelf();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 40960: {
                if (null != data) {
                    // Both lists are replaced by the picker's result. A missing id list means the
                    // picker returned something else, and that intent is passed straight through
                    // as this screen's result.
                    selectedIds = data.getStringArrayListExtra("selected_ids_out");
                    comprehensivePraxisCounts=data.getStringArrayListExtra("praxis_count_from_comprehensive");
                    if (selectedIds == null) {
                        setResultAndFinish(data);
                    } else {
                        if (questionLoader != null) {
                            questionLoader.setIds(selectedIds);
                            questionLoader.onContentChanged();
                        }
                        updateTitle();
                    }
                }
                return;
            }

            // When the send screen returns data, this screen finishes with an empty result intent,
            // and the break still reaches the super call below; without data it returns early.
            case 101: {
                if (data != null) {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                    break;
                }
                return;
            }
            // Handles a group chosen elsewhere: the group row is looked up and checked for the app
            // relation. If allowed, the group fields are replaced and submit runs again for that
            // group; otherwise a toast is chosen by whether the group's GId is "2".
            case 0: {
                if (data != null) {
                    String selectedGroupNumber = data.getStringExtra("group_number");
                    if (!StringUtils.isEmpty(selectedGroupNumber)) {
                        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, selectedGroupNumber, getUserId2());
                        if (group != null) {
                            boolean canSubmit = ContentQueries.GroupAppRecord.hasAppInRelation(getActivity(), selectedGroupNumber, new String[]{"1047"}, getUserId2(), "1");
                            if (canSubmit) {
                                groupNumber = group.getNumber();
                                groupId = group.getGroupId();
                                groupName = group.getName();
                                submit();
                            } else {
                                if("2".equals(group.getGId())){
                                    showLongToastRes(R.string.class_un_open_web_praxis);
                                }else{
                                    showLongToastRes(R.string.group_un_open_web_praxis);
                                }
                            }

                        }
                    }

                }
                return;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created lazily so that onViewCreated and updatePraxisList share one adapter instance.
     */
    private PraxisAdapter getPraxisAdapter() {
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), true, false, true, this, null);
        }
        return adapter;
    }

    @Override
    public void onItemClick(Question praxis,int position) {
        /*没有实现*/
    }

    /**
     * 从习题列表删除题目
     * @param praxis
     */
    @Override
    public void onItemDelete(Question praxis) {
        // The id is compared as a string, so a Question with id 42 removes "42"; a stored id
        // written any other way, such as "042", would not match. The loader and title are
        // refreshed even if selectedIds is null.
        if(praxis!=null&&null!=praxis.getId()){
            String id=String.valueOf(praxis.getId());
            if (null != selectedIds) {
                selectedIds.remove(id);
            }
            if(questionLoader!=null){
                questionLoader.setIds(selectedIds);
                questionLoader.onContentChanged();
            }
            updateTitle();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored. Request ids 1026 and
        // 1027 are handled alike: a response code of 1 sends a local broadcast and returns the
        // same intent as the result, while any other code shows the error. Every other id goes to
        // the base class.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
            case 1027: {
                dismissProgress();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Intent intent;
                    if(isEditClass){/*编辑班级过来*/
                        intent= new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                    }else{
                        intent= new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                    }
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }


            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * When vcType is "2", the loaded questions are used: they are uploaded one message each when
     * editing a class, and otherwise returned as a single praxis JSON under "text". Any other
     * vcType submits or returns the draft built by prepareDraft.
     */
    public void submitResult() {
        if("2".equals(vcType)){
            Praxis praxis = new Praxis();
            praxis.setQuestions(questions);
            if(isEditClass&&questions != null && !questions.isEmpty()){
                List<Message> messageList=new ArrayList<Message>();

                // One Praxis object is reused, but toJson runs before the next setQuestions call,
                // so each message's content holds exactly one question id.
                for(Question q:questions){
                    Message mm = new Message();
                    // For example, with position 3 and two questions, the sort indexes are 3 and
                    // 4, and the field ends at 5.
                    if(null!=position){
                        mm.setSortIndex(position);
                        position++;
                    }
                    mm.setStatus("1");
                    mm.setType("1047");
                    Question q1=new Question();
                    q1.setId(q.getId());
                    List<Question> questionList=new ArrayList<Question>();
                    questionList.add(q1);

                    praxis.setQuestions(questionList);
                    mm.setContent(praxis.toJson());
                    mm.setVcType(vcType);
                    messageList.add(mm);

                }

                submitMessages(messageList);

            }else{
                // Reached also when questions is null or empty, in which case the JSON is built
                // from that null or empty list.
                Intent data = new Intent();
                data.putExtra("text", praxis.toJson());
                setResultAndFinish(data);
            }
        }else {
            // The draft is marked with state 1 here, replacing the 3 set in prepareDraft. When
            // editing a class it is copied into a single message whose id is parsed from the draft
            // id and whose medias are set only when non-empty.
            if (null != draft) {
                draft.setState(1);
                if(isEditClass){
                    List<Message> messageList=new ArrayList<Message>();
                    Message mm = new Message();
                    mm.setVcType(vcType);
                    mm.setStatus(draft.getStatus());
                    mm.setType(draft.getType());
                    if(draft.getId()!=null){
                        mm.setId(Long.parseLong(draft.getId()));
                    }
                    mm.setTitle(draft.getTitle());

                    List<Media> mediaList= draft.getMedias();
                    if(mediaList != null && !mediaList.isEmpty()){
                        mm.setMedias(mediaList);
                    }
                    mm.setContent(draft.getContent());
                    messageList.add(mm);
                    submitMessages(messageList);
                }else{
                    Intent data = new Intent();
                    data.putExtra("text", draft.toJson());
                    setResultAndFinish(data);
                }
            }
        }
    }

    /**
     * 多个习题上传
     * @param messageList
     */
    private void submitMessages(List<Message> messageList){
        // Nothing is sent for a null or empty list. Otherwise the messages travel inside one
        // container message of type "1073" for this group, which carries msgId as its id when one
        // was given.
        if(messageList==null||messageList.isEmpty()){
            return;
        }
        Message m=new Message();
        m.setType("1073");
        m.setGroupNumber(groupNumber);
        if(!StringUtils.isEmpty(msgId)){
            m.setId(Long.parseLong(msgId));
        }
        m.setMessages(messageList);
        showProgress(R.string.submitting_data, true);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).
                updateMessage(m, getUserId2(), false, new WeakRefResponseListener(this));
    }


    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem option) {
        // Selections from any dialog other than optionsDialog are ignored.
        if (d == optionsDialog) {
            submitResult();
        }
    }

    /**
     * 准备草稿信息
     */
    private void prepareDraft() {

        // Nothing happens until the loader has filled questions, so pressing ok before the first
        // load finishes does nothing. A vcType of "2" skips draft building and goes straight to
        // submitResult.
        if (questions != null && !questions.isEmpty()) {
            if (!StringUtils.isEmpty(vcType) && "2".equals(vcType)) {
                submitResult();
            } else{
                ContentQueries.AppRecord record = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId2(), "1047");
                ArrayList<String> groupTypeList = new ArrayList<String>();
                HashMap<String, Integer> classTypeMap = new HashMap<String, Integer>();
                for (Question question : questions) {
                    String typeName = question.getCategoryName();
                    String classType = question.getType();/*题目类型*/
                    // Category names are kept in first-seen order without duplicates, so the names
                    // A, B, A give the list [A, B].
                    if (!groupTypeList.contains(typeName)) {
                        groupTypeList.add(typeName);
                    }
                    // Counts questions per type: for types 6, 6, 7 the map ends as {6=2, 7=1}.
                    int count = 0;
                    if (classTypeMap.containsKey(classType)) {
                        count = classTypeMap.get(classType);
                        classTypeMap.remove(classType);
                    }
                    classTypeMap.put(classType, count + 1);
                }
                // Non-empty names are joined with a full-width comma, and the trailing one is
                // removed, so [A, B] becomes "A，B".
                StringBuilder groupTypeBuilder = new StringBuilder();
                if (!groupTypeList.isEmpty()) {
                    for (String type : groupTypeList) {
                        if (!StringUtils.isEmpty(type)) {
                            groupTypeBuilder.append(type);
                            groupTypeBuilder.append("，");
                        }

                    }
                    if (groupTypeBuilder.length() > 0) {
                        groupTypeBuilder.deleteCharAt(groupTypeBuilder.length() - 1);
                    }
                }

                StringBuilder classTypeBuilder = new StringBuilder();
                // The summary always starts with the total count, for example three questions give
                // the praxis_count_fmt text with 3.
                classTypeBuilder.append(getString(R.string.praxis_count_fmt, questions.size()));
                if (!classTypeMap.isEmpty()) {
                    Set<Map.Entry<String, Integer>> entrySet = classTypeMap.entrySet();
                    for (Map.Entry<String, Integer> entry : entrySet) {
                        String key = entry.getKey();
                        Integer value = entry.getValue();
                        // Every stored count is at least 1, so this check always passes for
                        // entries in the map.
                        if (value != null && value != 0) {
                            /*单选题*/
                            if ("6".equals(key)) {
                                classTypeBuilder.append(getString(R.string.praxis_single_fmt, value));
                            } else if ("7".equals(key)) {/*多选题*/
                                classTypeBuilder.append(getString(R.string.praxis_muti_fmt, value));
                            } else if ("8".equals(key)) {/*论述题*/
                                classTypeBuilder.append(getString(R.string.praxis_essay_fmt, value));
                            } else if ("9".equals(key)) {/*填空题*/
                                classTypeBuilder.append(getString(R.string.praxis_fill_fmt, value));
                            } else if ("16".equals(key)) {/*连线题*/
                                classTypeBuilder.append(getString(R.string.praxis_matching_fmt, value));
                            } else if ("14".equals(key)) {/*判断题*/
                                classTypeBuilder.append(getString(R.string.praxis_judge_fmt, value));
                            } else if ("17".equals(key)) {/*文本分类*/
                                classTypeBuilder.append(getString(R.string.praxis_text_sotr_fmt, value));
                            } else if ("15".equals(key)) {/*完成题*/
                                classTypeBuilder.append(getString(R.string.praxis_completion_fmt, value));
                            } else if ("18".equals(key)) {/*听写题*/
                                classTypeBuilder.append(getString(R.string.praxis_dictation_fmt, value));
                            } else if ("9".equals(key) || "12".equals(key)) {/*填空题*//*分层填空题*/
                                classTypeBuilder.append(getString(R.string.praxis_fill_fmt, value));
                            } else if ("13".equals(key)) {/*排序题*/
                                classTypeBuilder.append(getString(R.string.praxis_sort_fmt, value));
                            }

                            // A comma is appended even for a type that matches no branch, which
                            // then adds only the comma.
                            classTypeBuilder.append(",");
                        }
                    }
                }
                // Because questions is non-empty, the map has at least one entry and at least one
                // comma was appended, so this removes the last comma. The order of the type parts
                // follows HashMap iteration, which is unspecified.
                classTypeBuilder.deleteCharAt(classTypeBuilder.length() - 1);

                Message2 d = new Message2();
                d.setType("1047");
                d.setTitle(groupTypeBuilder.toString());
                d.setSummary(classTypeBuilder.toString());
                Praxis praxis = new Praxis();
                List<Question> questionList=new ArrayList<Question>();
                // The content is built from selectedIds rather than from questions, so it follows
                // the current selection even if the loader has not caught up.
                for(String id:selectedIds){
                    Question q=new Question();
                    q.setId(Long.parseLong(id));
                    questionList.add(q);
                }
                praxis.setQuestions(questionList);
                d.setContent(praxis.toJson());
                d.setState(3);
                if (record != null) {
                    d.setIcon(record.getIcon());
                    d.setAppName(record.getName());
                }
                // The draft is kept and submitted only when vcType is non-empty; otherwise the
                // built Message2 is discarded.
                if (!StringUtils.isEmpty(vcType)) {
                    d.setCreateTime(System.currentTimeMillis());
                    this.draft = d;
                    submitResult();
                }
            }
        }

    }

    private boolean hasSelection() {
        return selectedIds != null && !selectedIds.isEmpty();
    }

    @Override
    public boolean onBackPressed() {
        if (hasSelection()) {
            exitDialog = UIAction.createExitDialog(getActivity(),this);
            exitDialog.show();
            return true;
        }
        return false;
    }
}
