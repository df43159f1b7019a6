/*
 * Shows the recitation submissions for one source message in a group and lets a grader score each
 * one. Above the list sits a header view for the source message. Loaded messages are cut down to
 * those with the same source id, and pinned ones are grouped under a synthetic label row. Setup
 * runs in order: onCreate reads the arguments, showNotifyDialog builds the header, onViewCreated
 * wires the submit button, and onActivityCreated binds the header and sends the network requests.
 * All responses arrive in handleResponse, which fills in the shared scoring state (scoreType,
 * scoreValue, categories4) that the click handler and submitEvaluation later read.
 */
package cn.soldalix.architecture.recitation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.report.RecitationLauncher;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.ModelEssayMessageHeaderView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.EvaluateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

@FragmentName(value = "RecitationMessageDetailFragment")
public class RecitationMessageDetailFragment extends SearchMessageFragment {

    /**
     * Lets the empty-list header be added once per fragment instance, even when several loads come
     * back empty.
     */
    private boolean emptyViewShown;
    /**
     * Comes from the "remark" argument; when true, the submit button is not set up, whatever the
     * user's role.
     */
    private boolean showRemark;

    /**
     * Comes from searchOptions in onCreate. It is passed to the loader as its special group id, to
     * the header view, and to the recitation submit intent.
     */
    private String messageType;

    /**
     * Set in onActivityCreated. onLoadFinished drops any loaded message whose source id differs
     * from it, and the create button passes it to the submit screen.
     */
    private String sourceId;

    private ModelEssayMessageHeaderView headerView5;

    private String messageText;

    private Button createButton;

    /**
     * Read from the "m_recite_score_type" metadata entry. "0" opens a free-text dialog, "1" opens
     * a category picker, and "2" likes the message; any other value makes item clicks do nothing.
     */
    private String scoreType;
    /**
     * The extra of that same metadata entry. It is the parentId of the category request and the
     * parent id that submitEvaluation parses as a long.
     */
    private String scoreValue;

    /**
     * The list item clicked last; the input dialog and the category picker both submit against it.
     */
    private Message2 currentMessage3;

    /** The sender of the recitation message this list belongs to (argument "messaeg_from_user_id"). */
    private String fromUserId;
    /** The current user's member record in this group. */
    private ContentQueries.GroupMember currentMember;

    private Dialog inputDialog;
    private EditText inputEdit;
    /**
     * The header's source message; its message id becomes the submission's message id in
     * submitEvaluation.
     */
    private Message2 simpleMessage;
    private ArrayList<CategoryResp.Category> categories4;
    /**
     * The picker is built once from categories4 the first time it opens, so a later change to
     * categories4 does not rebuild it.
     */
    private OptionsDialog categoryPicker;

    @Override
    protected boolean allowsRefresh() {
        return false;
    }


    /**
     * Left empty on purpose, so this screen registers no search broadcast receiver.
     */
    @Override
    protected void registerSearchReceiver() {
    }

    @Override
    protected String[] getExcludedTypes() {
        return null;
    }


    /**
     * Adds the empty-state layout as a non-selectable list header instead of replacing the list,
     * then turns off load-more. The flag stops a second copy on later reloads.
     */
    private void inflateRecycleView() {
        if (!emptyViewShown) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, getListView(), false);
            ImageView emptyIcon = (ImageView) v.findViewById(R.id.empty_icon);
            TextView emptyText = (TextView) v.findViewById(R.id.empty_text);
            // 设置图标的位置
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(-1, -1);
            ip.setMargins(0, 100, 0, 0);//4个参数按顺序分别是左上右下
            // Applies the 100px top margin so the icon sits lower inside the header.
            emptyIcon.setLayoutParams(ip);

            emptyText.setText(R.string.empty_list);
            v.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));

            View emptyView = v.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.VISIBLE);

            getListView().addHeaderView(v, getListView(), false);
            refreshListView.setCanLoadMore(false);
            emptyViewShown = true;
        }
    }

    @Override
    protected String defaultTag() {
        // Filters by the header message's sender; returns null until showNotifyDialog has built
        // the header.
        return headerView5 != null ? headerView5.getFromUserId() : null;
    }

    /**
     * The soft keyboard going down hides the submit button. onPageChanged (keyboard up) shows it
     * again when it is hidden.
     */
    @Override
    public boolean isSelectable(int position) {
        if (ViewUtil.isVisible(createButton)) {
            ViewUtil.hide(createButton);
        }
        return super.isSelectable(position);
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> messages, View footerView) {
        // 去掉页脚
        if (footerView != null) {
            // Hides the footer rather than removing it, so the superclass can still bind to it.
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClickHook(Message2 message) {
        // scoreType stays empty until the score-type configuration response (6659) is handled, so
        // early clicks only show a loading toast and do not record the message.
        if (StringUtils.isEmpty(scoreType)) {
            showLongToastRes(R.string.loading_data);
            return;
        }
        currentMessage3 = message;

        // Only content types RecitationLauncher supports can be scored; clicks on any other item
        // are stored but go no further.
        if (RecitationLauncher.MessageTypes.isSupported(message.getContentType())) {

            // For example, if scoreType is "1" before the categories arrive, showCategoryPicker
            // shows the loading toast and opens nothing.
            switch (scoreType) {
                case "0":
                    showInputDialog();
                    break;
                case "1":
                    showCategoryPicker();
                    break;
                case "2":
                    likeMessage(message);
                    break;
            }
        }
    }

    @Override
    public void onPageChanged(int pagePosition) {
        super.onPageChanged(pagePosition);
        if (!ViewUtil.isVisible(createButton)) {
            ViewUtil.show(createButton);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.create_btn) {

            // sourceId is set in onActivityCreated under the same guard as onViewCreated, which is
            // the only place this button gets its click listener.
            startActivity(NormalActivity.getRecitationIntent(getActivity(), schoolId, groupId, groupType, groupName, sourceId,
                    messageType, fromUserId, messageText, getUserId()));
        } else {
            super.onClick(v);
        }


    }

    /**
     * Builds headerView5 only under the same condition onActivityCreated checks before using it.
     * Without searchOptions or groupId, headerView5 stays null, and defaultTag and onDestroyView
     * guard against that.
     */
    @Override
    protected void showNotifyDialog() {

        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            //头部论文信息
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.model_essay_detial_message_header_view, getListView(), false);
            headerView5 = (ModelEssayMessageHeaderView) view.findViewById(R.id.model_essay_message_header_view);

            getListView().addHeaderView(view, getListView(), false);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Missing string keys come back null, and a missing "remark" gives false, so by default
        // role "2" members get the submit button.
        Bundle bundle = getArguments();
        fromUserId = bundle.getString("messaeg_from_user_id");
        messageText = bundle.getString("text");
        showRemark = bundle.getBoolean("remark");
        // searchOptions is dereferenced here without a null check, unlike the later lifecycle
        // methods.
        messageType = searchOptions.getMessageType();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showNotifyDialog checks the same condition, so headerView5 is non-null inside this
        // branch.
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            String myId = getUserId();
            currentMember = ContentQueries.GroupMember.queryMember(getActivity(), groupId, myId, myId);
            sourceId = searchOptions.getSourceId();
            headerView5.setMessageType(messageType);
            headerView5.setShowSection(true);
            headerView5.bindData(this, myId, sourceId, schoolId, groupId, groupName, groupType);
            // Read only after bindData, because the header supplies this message once it is bound.
            simpleMessage = headerView5.getSimpleMessage();

            // The read-count request's response (1069) later writes the submission count into the
            // header's section text.
            reloadCachedMessages();
            addNotifyEntryHeader();

            MessageManager.getInstance(getActivity().getApplicationContext()).getEssayReadCounts(myId, groupId, sourceId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        // The current user is passed as both the member and the viewer. Only role "2" outside
        // remark mode gets the button; otherwise createButton stays null.
        String roleType = ContentQueries.GroupMember.queryType(getActivity(), groupId, getUserId(), getUserId());
        if (!showRemark && "2".equals(roleType)) {

            createButton = (Button) view.findViewById(R.id.create_btn);
            createButton.setVisibility(View.VISIBLE);
            createButton.setText(R.string.recitation_submit_title);
            createButton.setOnClickListener(this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.TopLevelMessageLoader l = new MessageListLoader3.TopLevelMessageLoader(getActivity(), schoolId,
                groupId, getUserId(), isNormalType(), isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(), getContentUri());
        l.setSpecialGroupId(messageType);
        l.setResultListener((MessageQueries.MessageItemProvider) this);
        l.setStateListener((MessageQueries.ReplyProvider) this);
        l.setProgressListener((MessageQueries.GroupItemProvider) this);
        l.setExcludeSubMessages(supportsRefresh());
        l.setTypes(getExcludedTypes());
        l.setExtraIds(getExtraIds());
        // Last-contact mode is turned on for filter type 17, or for filter type 2 when the message
        // type is "1057".
        if (searchOptions != null) {
            int type = searchOptions.getFilterType();
            if (type == 2) {
                if ("1057".equals(searchOptions.getMessageType())) {
                    l.setLastContactMode(true);
                }
            } else if (type == 17) {
                l.setLastContactMode(true);
            }
        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader id 1 is regrouped; results from any other loader pass through unchanged.
        switch (loader.getId()) {
            case 1: {
                ArrayList<Message2> ms1 = (ArrayList<Message2>) data;
                // With no data at all, the empty header is added and the original result is still
                // handed to the superclass so its own state updates.
                if (ms1 == null || ms1.isEmpty()) {
                    inflateRecycleView();
                    super.onLoadFinished(loader, data);
                    return;
                }

                ArrayList<Message2> newMessages = new ArrayList<>();
                ArrayList<Message2> top = new ArrayList<>();
                ArrayList<Message2> other = new ArrayList<>();

                // The top flag is stored as text, so it is compared with the string form of
                // ENABLED.
                String top1 = String.valueOf(Constants.EnableFlag.ENABLED);

                for (Message2 message : ms1) {

                    if (StringUtils.nullSafeEquals(sourceId, message.getSourceId())) {

                        if (top1.equals(message.getTopFlag())) {//置顶
                            top.add(message);
                        } else {
                            other.add(message);
                        }
                    }
                }

                // A synthetic item with message type "-1001" and the recommendation title goes
                // before the pinned messages. For example, 2 pinned, 2 unpinned and 1 from another
                // source give 5 rows: the label, the 2 pinned, then the 2 unpinned.
                if (!top.isEmpty()) {
                    Message2 message = new Message2();
                    message.setTitle(getString(R.string.home_work_recommend));
                    message.setMessageType("-1001");
                    newMessages.add(message);

                    newMessages.addAll(top);
                }

                if (!other.isEmpty()) {
                    newMessages.addAll(other);
                }

                // When every message was filtered out, the empty header is shown and an empty list
                // is still handed on.
                if (newMessages.isEmpty()) {
                    inflateRecycleView();
                }

                super.onLoadFinished(loader, newMessages);
            }
            break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the header was never built because searchOptions or groupId was missing.
        if (headerView5 != null) {
            headerView5.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses come through a weak-reference listener and can arrive after the fragment is
        // detached, when getActivity() would be null.
        if (isAdded()) {
            Object data = response.getData();
            // Cases that return skip the superclass handler; cases that break fall through to
            // super.handleResponse.
            switch (response.getRequestInfo().getRequestId()) {
                // This response carries the score categories used by showCategoryPicker. Until it
                // succeeds, categories4 stays null and the picker only shows a loading toast.
                case 1280://获取分类选项
                    CategoryResp categoryResp = (CategoryResp) data;
                    if (categoryResp != null && categoryResp.getCode() == 1) {
                        categories4 = categoryResp.getCategories();
                        return;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                case 6659:// 朗读打分类型配置
                    categoryResp = (CategoryResp) data;
                    if (categoryResp != null && categoryResp.getCode() == 1) {

                        List<MetaData> metaDataList = categoryResp.getMetaDatas();
                        // An empty metadata list leaves scoreType unset, so clicks keep showing
                        // the loading toast.
                        if (!Utility.isNotEmpty(metaDataList)) {
                            break;
                        }

                        for (MetaData metaData : metaDataList) {
                            if ("m_recite_score_type".equals(metaData.getKey())) {

                                scoreType = metaData.getValue();
                                scoreValue = metaData.getExtra();

                                // 当前对象和本地存的不一样，那么就刷新列表
                                if (!AppPreferences.getReciteLastScoreType(getActivity()).equals(scoreType)) {
                                    AppPreferences.setReciteLastScoreType(getActivity(), scoreType);
                                    adapter.notifyDataSetChanged();
                                }

                                // Category scoring needs its options first, so the category
                                // request is sent and the superclass handler is skipped.
                                if ("1".equals(scoreType)) {
                                    loadScoreOptions(scoreValue);
                                    return;
                                }

                            }
                        }
                    }
                    break;
                case 1075:// 提交评价
                    // Closes the progress dialog that submitEvaluation opened, on both success and
                    // error.
                    hideProgress();
                    MessageListResp messageListResp = (MessageListResp) data;
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        return;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                case 1069:// 显示提交数量
                    MediaListResp resp = (MediaListResp) data;
                    if (resp != null && resp.getCode() == 1) {
                        // The section text view may be missing, so the count is written only when
                        // it exists.
                        if (headerView5 != null && headerView5.getSectionText() != null) {
                            headerView5.getSectionText().setText(getString(R.string.recitation_submit_count, resp.getCount()));
                        }
                    }
                    return;
                default:
                    break;
            }
            super.handleResponse(response);
        }
    }

    @Override
    protected void submitScore(Message2 message, int score) {
        // Converts the rating bar value to a score using the bar's star count; a category id of 0
        // means no category is attached.
        submitEvaluation(message, String.valueOf(EvaluateUtils.toScore(ratingBar.getNumStars(), score)), 0, "");
    }


    /**
     * Sends a single-answer HomeworkSubmit, where content is the text, score or category value.
     * scoreValue and both message ids must be numeric strings for Long.valueOf to parse them.
     */
    public void submitEvaluation(Message2 message, String content, long categoryId, String label) {

        showProgress(R.string.submitting_data, true);
        HomeworkSubmit publishBody = new HomeworkSubmit();

        publishBody.setParentId(Long.valueOf(scoreValue));
        publishBody.setMessageId(Long.valueOf(simpleMessage.getMessageId()));

        List<HomeworkSubmit.HomeworkAnswer> list = new ArrayList<>();

        HomeworkSubmit.HomeworkAnswer answer = new HomeworkSubmit.HomeworkAnswer();
        answer.setContent(content);
        // A category is attached only for positive ids, so the text and rating paths, which pass
        // 0, send none.
        if (categoryId > 0) {
            answer.setCategoryId(categoryId);
        }
        answer.setId(Long.valueOf(message.getId()));
        answer.setMessageId(Long.valueOf(message.getMessageId()));
        list.add(answer);
        publishBody.setAnswers(list);

        MessageManager.getInstance(getActivity().getApplicationContext()).publishHomeworkGrade2(
                getUserId(), groupId, true, publishBody, new WeakRefResponseListener(this));
    }


    /**
     * Builds the dialog once and reuses it. One listener serves both buttons by checking the view
     * id, and an empty input shows a toast while leaving the dialog open.
     */
    public void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new Dialog(getActivity(), R.style.dialog);

            View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_input_course, null);
            inputEdit = (EditText) inputView.findViewById(R.id.edit);
            EvaluateUtils.setupInput(inputEdit);

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (R.id.cancel == v.getId()) {
                        inputDialog.dismiss();
                    } else {
                        String input = inputEdit.getText().toString();
                        if (StringUtils.isEmpty(input)) {
                            showLongToastRes(R.string.principal_mail_box_content_empty);
                        } else {
                            submitEvaluation(currentMessage3, input, 0, "");
                            inputDialog.dismiss();
                        }
                    }
                }
            };
            inputView.findViewById(R.id.ok).setOnClickListener(l);
            inputView.findViewById(R.id.cancel).setOnClickListener(l);

            Resources res = getActivity().getResources();
            // Keeps the dialog within the screen: a 400px dimension on a 360px-wide display gives
            // a 360px dialog.
            int maxWidth = res.getDisplayMetrics().widthPixels;
            int width = res.getDimensionPixelSize(R.dimen.options_dialog_width);
            if (width > maxWidth) {
                width = maxWidth;
            }
            inputDialog.setContentView(inputView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


        // Fills the field with the clicked message's existing remark, or clears it when there is
        // none, so text from a previous item does not carry over.
        String content = currentMessage3.getRemark();
        if (!StringUtils.isNotEmpty(content)) {
            content = "";
        }
        inputEdit.setText(content);

        inputDialog.show();

    }


    /**
     * Until categories4 holds items, only a loading toast is shown and no picker is built, so a
     * later click can try again.
     */
    private void showCategoryPicker() {
        if (categoryPicker == null) {
            if (Utility.isEmpty((Collection<?>) categories4)) {
                showLongToastRes(R.string.loading_data);
                return;
            }


            categoryPicker = new OptionsDialog(getActivity());
            for (int i = 0; i < categories4.size(); i++) {
                categoryPicker.addItem(i, categories4.get(i).getName());
            }
            categoryPicker.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    int id = item.getId();
                    // Each item's id is its index in categories4, set in the loop above.
                    CategoryResp.Category category = categories4.get(id);
                    // The category's value becomes the answer content and its id the category id.
                    submitEvaluation(currentMessage3, category.getValue(), category.getId(), category.getName());
                }
            });

        }
        categoryPicker.show();
    }

    /**
     * Asks for type "34" categories under parent hid, with isDefault set to "0".
     */
    public void loadScoreOptions(String hid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "34");
        params.put("parentId", hid);
        params.put("isDefault", "0");
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
        logic.requestNewCategoryListByMap(params, getUserId(), 0, "34", true, new WeakRefResponseListener(this));

    }

    /**
     * Looks up the group number for this group and requests the homework setting for it with the
     * arguments "1186" and "1".
     */
    public void addNotifyEntryHeader() {
        String groupNumber = GroupManager.findGroupNumber(getActivity(), groupId, getUserId());
        new HomeWorkRequest(getActivity().getApplicationContext()).getHomeWorkSetting(groupNumber, "1186", "1", new WeakRefResponseListener(this));
    }



}
