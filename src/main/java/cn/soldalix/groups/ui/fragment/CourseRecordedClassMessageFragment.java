/*
 * Lists one course group's resources of a single message type, pages them from the server, and in
 * select mode lets the user pick items and hand them back to the caller. onCreate reads the course
 * name, type, group id and course number from the arguments, and loadFirstPage and loadNextPage
 * build a Message query from them and send it either as a course-ware query or as a category
 * request whose replies come back through handleResponse. Taps in select mode toggle a selection
 * kept in two parallel lists, which the adapter and the title-bar counter read. confirmSelection
 * and submitSelection then either submit the picks or return them as JSON in the result Intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CourseRecordedClassMessageFragment")
public class CourseRecordedClassMessageFragment extends BaseListFragment implements BackPressHandler {

    /**
     * Set from the result of the create screen (request code 6). When the fragment edits a class,
     * a true value makes submitSelection send the picks as homework instead of as plain messages.
     */
    private boolean createHomeWork;
    private Button selectCountButton;
    private CustomDialog actionDialog;

    /**
     * Parallel selection state. selectedIds holds each picked item's id as a string for membership
     * checks and for the adapter, and selectedItems holds the items themselves for submitting.
     * Both stay null until the first toggle or create result.
     */
    private List<Message2> selectedItems;
    private ArrayList<String> selectedIds;

    private String courseName;
    private String courseNumber;
    /** The message type of the course's resources listed here ("course_type", e.g. 1074, 1151). */
    private String courseType;
    /** The course group's id ("group_id"); the list requests are keyed by it. */
    private String groupId;
    /**
     * Sequence number of the latest category page request. It is reset to 0 by loadFirstPage and
     * pre-incremented by each loadNextPage, and handleResponse ignores any 1072 reply whose page
     * index differs, so a reply to a superseded request cannot change the list state.
     */
    private int pageIndex;

    /**
     * Adds the item to both selection lists if its id is absent, or removes it from both if
     * present, then pushes the id list to the adapter and refreshes the counter.
     */
    private void toggleSelection(Message2 item) {
        // Under message type "2" an item without an attachment cannot be picked, so a toast is
        // shown and the selection is left unchanged.
        if ("2".equals(messageType)) {
            if (item.getAttachment() == null) {
                showLongToastRes(R.string.vc_design_selecet_no_attachment_tip);
                return;
            }
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // Membership is decided by the string form of the id, so an item with id 42 toggles on the
        // first tap, adding "42" and the item, and off on the second, removing both.
        String id = String.valueOf(item.getId());
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            selectedItems.remove(item);
        } else {
            selectedIds.add(id);
            selectedItems.add(item);
        }
        ResourceCardAdapter adapter = getResourceAdapter();
        adapter.setSelected(selectedIds);
        adapter.notifyDataSetChanged();

        updateSelectCount();
    }

    /**
     * Shows the plain select title when nothing is picked, otherwise the formatted title with the
     * count, e.g. 3 picks give the format filled with 3. selectCountButton is created only in
     * select mode, which is also the only mode that reaches toggleSelection.
     */
    private void updateSelectCount() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            selectCountButton.setText(R.string.select_count_title);
        } else {
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    @Override
    protected void onActionItemClick(View v) {
        // The tapped view carries its Message2 as its tag. Only types "1069" and "1208" open a
        // screen; other types do nothing.
        Message2 message = (Message2) v.getTag();
        if (message != null) {
            String msgType = message.getType();
            if ("1069".equals(msgType)) {
                if (!StringUtils.isEmpty(message.getExtension())) {
                    // The extension is parsed as a Praxis, and the reading-assignment screen opens
                    // only when parsing gives an object with an id.
                    Praxis praxis = Praxis.fromJson16(message.getExtension());
                    if (praxis != null && praxis.getId() != null) {
                        Intent intent = NormalActivity.getReadingAssignmentIntent(getActivity(), String.valueOf(praxis.getId()), groupNumber, message.getTitle());
                        intent.putExtra("from_vc", true);
                        startActivity(intent);
                    }
                }
            } else if ("1208".equals(msgType)) {
                // For "1208" the raw extension string is passed on to the dictation screen
                // together with the course name.
                startActivity(NormalActivity.getDictationIntent(getActivity(), courseName, message.getExtension()));
            }
        }
    }

    @Override
    protected void onItemAction(Message2 message) {
        if (null != message) {
            Message msg = new Message();
            // Keeps the resource's existing uuid and generates a new one only when it is empty.
            msg.setUuid(StringUtils.isEmpty(message.getUuid()) ? MessageManager.newUuid() : message.getUuid());
            Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
            Utility.fillMessageSender(msg);
            msg.setGroupNumber(groupNumber);
            msg.setId(Long.valueOf(message.getId()));

            msg.setStatus("1");
            showLoading();
            showProgress(R.string.submitting_data, true);
            MessageWrapper wrapper = new MessageWrapper();
            wrapper.setMessage(msg);
            MessageManager.getInstance(getActivity().getApplicationContext()).addResource(getUserId2(), groupNumber, wrapper, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment has been detached, so nothing is touched unless
        // it is still added.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 1072:
                super.handleResponse(response);
                // The request data carries the page index sent with the query. Example: first page
                // sent with 0, load-more sent with 1, then a refresh resets pageIndex to 0, so the
                // late reply tagged 1 is ignored.
                MessageManager.CommentRequest request = (MessageManager.CommentRequest) r.getData();
                if (request.getPageIndex() == pageIndex) {
                    MessageListResp data = (MessageListResp) response.getData();
                    String type = request.getMessage().getPullDirection();
                    if (data != null && data.getCode() == 1) {
                        // A null cursor becomes page 0; otherwise the cursor string is parsed as
                        // the next page number.
                        currentPage = data.getPageCursor() == null ? 0 : Integer.valueOf(data.getPageCursor());
                        hasNextPage = data.getHasNext();
                        // On business code 1 this leaves the switch early, so the completeLoading
                        // and hasNextPage handling below runs only for other codes or for failed
                        // replies.
                        if (response.getBusinessCode() == 1) {
                            // With no further page, load-more is switched off. A non-"down" reply
                            // always shows the no-more footer, while a "down" reply shows it only
                            // when it returned some messages.
                            if (Constants.YesNoFlag.NO.equals(hasNextPage)) {
                                pullListView.setCanLoadMore(false);
                                if (!"down".equals(type)) {
                                    pullListView.setNoMore(null);
                                } else {
                                    if (data.getMessages() != null && !data.getMessages().isEmpty()) {
                                        pullListView.setNoMore(null);
                                    }
                                }
                            } else {
                                pullListView.setCanLoadMore(true);
                            }
                            break;
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    // Reached on failed replies and on success codes other than business code 1:
                    // the refresh indicator stops and load-more follows hasNextPage.
                    pullListView.finishRefresh();
                    if (Constants.YesNoFlag.NO.equals(hasNextPage)) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                    } else {
                        pullListView.setCanLoadMore(true);
                    }
                }
                break;
            case 7426: {
                // On code 1 a local broadcast asks resource lists to refresh and the fragment
                // finishes with an empty result Intent; any other outcome shows the response error
                // and stays open.
                dismissProgress();
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    setResultAndFinish(new Intent());
                    break;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        loadFirstPage();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        loadNextPage();
    }

    @Override
    protected boolean isEditableMode() {
        return false;
    }

    @Override
    protected void loadFirstPage() {
        showLoading();
        Message msg = new Message();
        msg.setPullType("down");
        msg.setGroupId(groupId);
        msg.setGroupNumber(courseNumber);
        if (listData != null && !listData.isEmpty()) {
            msg.setId(Long.parseLong(listData.get(listData.size() - 1).getId()));
        }
        if (!StringUtils.isEmpty(courseType)) {
            msg.setMsgType(courseType);
        }
        // Course-ware types go through queryCourseWares2 with the current page cursor; the
        // category types listed next use request 1072. For a type in neither list no request is
        // sent.
        if ("1151".equals(courseType)
                || "1043".equals(courseType)
                || "1156".equals(courseType)) {
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    queryCourseWares2(getUserId2(), currentPage, msg, new WeakRefResponseListener(this));
        } else if ("1002".equals(courseType) || "1069".equals(courseType)
                || "1181".equals(courseType) || "1186".equals(courseType) || "1208".equals(courseType)  || "1074".equals(courseType) )
        {
            // In this branch the message type field carries the direction "down" and the pull type
            // field carries courseType, with "category" as the query field, and pageIndex restarts
            // at 0.
            msg.setMsgType("down");
            msg.setPullType(courseType);
            msg.setGroupId(groupId);
            msg.setGroupNumber(courseNumber);
            msg.setQueryField("category");
            pageIndex = 0;
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    requestGroupMessages(1072, msg, getUserId2(), 0, null, new WeakRefResponseListener(this));
        }
    }


    @Override
    protected void loadNextPage() {
        showLoading();
        Message msg = new Message();
        msg.setPullType("up");
        msg.setGroupId(groupId);
        msg.setGroupNumber(courseNumber);
        if (!(listData == null || listData.isEmpty())) {
            msg.setId(Long.parseLong(listData.get(listData.size() - 1).getId()));
        }
        if (!StringUtils.isEmpty(courseType)) {
            msg.setMsgType(courseType);
        }
        if ("1151".equals(courseType)
                || "1043".equals(courseType)
                || "1156".equals(courseType)) {
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    queryCourseWares2(getUserId2(), currentPage, msg, new WeakRefResponseListener(this));
        } else if ("1002".equals(courseType) || "1069".equals(courseType)
                || "1181".equals(courseType) || "1186".equals(courseType) || "1208".equals(courseType)  || "1074".equals(courseType)
                )
        {
            msg.setMsgType("up");
            msg.setPullType(courseType);
            msg.setGroupId(groupId);
            msg.setGroupNumber(courseNumber);
            msg.setQueryField("category");
            // pageIndex is incremented before the call, so after a first page (0) the first
            // load-more is sent with 1 and the second with 2, each with the cursor from the last
            // reply.
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    requestGroupMessages(1072, msg, getUserId2(), ++pageIndex, currentPage, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void initTitleBar(View view) {
        if (isSelected) {
            selectCountButton = UIAction.setRightButton(view, R.string.select_count_title, this);
        }
        if (!StringUtils.isEmpty(courseType)) {
            if ("1074".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.recorded_class_title);
            } else if ("1151".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.reading_course_ware_title);
            } else if ("1156".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.file_video);
            } else if ("1043".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.course_teach_design_simple);
            } else if ("1002".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.home_work_tittle);
            } else if ("1069".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.course_reading_assignment);
            } else if ("1181".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.message_type_model_essay);
            }else if ("1186".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.recitation_title);
            }else if ("1208".equals(courseType)) {
                UIAction.setFragmentTitleRes(CourseRecordedClassMessageFragment.this,
                        R.string.message_type_dictation);
            }
        }
        // The subtitle is the chapter name, or empty when there is none, and the resource type
        // selector is hidden because the type is fixed by the arguments.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(chapterName));
        view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
    }

    // 检查是否为特殊消息类型
    @Override
    protected boolean shouldShowCount() {
        // Types "1002" and "1069" are the category types that do not show the count.
        return "1151".equals(courseType)
                || "1043".equals(courseType)
                || "1156".equals(courseType)
                || "1181".equals(courseType)
                || "1074".equals(courseType)
                || "1208".equals(courseType)  || "1186".equals(courseType);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.course_resource_lib_message;
    }

    /**
     * Types "1" and "3" go through submitSelection. In the other path, an edited class submits the
     * picks directly; otherwise each pick is marked as coming from the resource library and the
     * list is returned as JSON in the "text" extra.
     */
    protected void confirmSelection() {
        // Types "1" and "3" submit only in select mode. Type "2", or any pick started with
        // vcType, returns the chosen items directly.
        if ("1".equals(messageType) || "3".equals(messageType)) {
            if (isSelected) {
                submitSelection("1");
            }
        } else if ("2".equals(messageType) || !StringUtils.isEmpty(vcType)) {
            // Nothing happens when no item is picked.
            if (selectedItems != null && !selectedItems.isEmpty()) {
                if (isEditClass) {
                    submitMessages(selectedItems);
                } else {
                    Intent intent = new Intent();
                    for (Message2 m : selectedItems) {
                        // 置空后 json 解析不会解析这个属性
                        m.setSpannedText((CharSequence) null);
                        m.setFromResourceLib("1");
                    }
                    intent.putExtra("text", new Gson().toJson(selectedItems));
                    setResultAndFinish(intent);
                }
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        // The dialog is kept in a field so onDestroyView can dismiss it with the view.
        actionDialog = UIAction.createExitDialog(getActivity(), this);
        actionDialog.show();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with data are handled here; other results go to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data != null) {
                switch (requestCode) {
                    // 布置作业
                    case 6:
                        // The created message comes back as JSON in "text". It is appended to
                        // selectedItems only, not to selectedIds, and confirmSelection runs at
                        // once so the new item is returned or submitted.
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            createHomeWork = data.getBooleanExtra("vc_lib_create_home_work", false);
                            Message2 msg = Message2.parse(text);
                            if (msg != null) {
                                if (selectedItems == null) {
                                    selectedItems = new ArrayList<>();
                                }
                                selectedItems.add(msg);
                                confirmSelection();
                            }
                        }
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (isSelected) {
            if (viewId == R.id.title_left_img_btn) {
                // Back leaves at once when nothing is picked, otherwise it asks for confirmation
                // through the exit dialog.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else {
                    actionDialog = UIAction.createExitDialog(getActivity(), this);
                    actionDialog.show();
                }
                return;
            } else if (viewId == R.id.more) {
                Message2 message2 = (Message2) v.getTag();
                if (message2 != null) {
                    toggleSelection(message2);
                }
                return;
            } else if (viewId == R.id.title_right_btn) {
                // Confirm is ignored while no id is selected.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return;
                }
                confirmSelection();
                return;
            } else if (viewId == R.id.create_btn) {
                // Opens the publish screen for this course type with the chapter info, and its
                // result comes back to onActivityResult under request code 6.
                Intent intent = PublishMessage.buildIntentWithType(getActivity(), "", groupNumber, courseName, groupType, courseType);
                PublishMessage.setChapterInfo(intent, groupId, chapterName, true);
                startActivityForResult(intent, 6);
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("course_name")) {
            courseName = bundle.getString("course_name");
        }
        if (bundle.containsKey("course_type")) {
            courseType = bundle.getString("course_type");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("course_number")) {
            // 课程代码
            courseNumber = bundle.getString("course_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message2 message2 = (Message2) parent.getItemAtPosition(position);
        if (message2 != null) {
            if (isSelected) {
                toggleSelection(message2);
                return;
            }
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The create button is shown here, and a listener is attached so the create branch in
        // onClick can handle it.
        if (isSelected && "1002".equals(courseType)) {
            view.findViewById(R.id.create_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.create_btn).setOnClickListener(this);
        }
    }
    /**
     * Returns nothing when no item is picked. In an edited class the picks are submitted, as
     * homework when createHomeWork is set; otherwise they are returned as JSON in the "text" extra
     * of the result Intent. The type argument does not affect the outcome.
     */
    protected void submitSelection(String type) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        if (isEditClass) {
            if (createHomeWork) {
                submitAsHomework(selectedItems);
            } else {
                submitMessages(selectedItems);
            }
            return;
        }
        for (Message2 m : selectedItems) {
            // 置空后 json 解析不会解析这个属性
            m.setSpannedText((CharSequence) null);
            // Marks each pick as coming from the resource library before it is serialized.
            m.setFromResourceLib("1");
        }
        intent.putExtra("text", new Gson().toJson(selectedItems));
        setResultAndFinish(intent);
    }
}
