/*
 * Pages come from MessageManager under request id 4370. loadFirstPage passes a null marker and
 * loadNextPage passes pageMarker. handleResponse stores pageMarker from each response, together
 * with the next-page flag that decides whether more can load. Selection lives in two string lists,
 * both optionally seeded from the arguments: selectedIds holds question ids parsed from each
 * message's extension JSON, and selectedItemIds holds message ids. toggleSelection updates both
 * and pushes selectedItemIds to the adapter and to the count on the right button. That button
 * returns both lists, and leaving with a non-empty selectedIds first shows a dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists praxis messages for one chapter and, when messageType is "1047", lets the user
 * toggle entries and return the selected question ids and message ids to the caller.
 */
@FragmentName(value = "ComprehensivePraxisMessageFragment")
public class ComprehensivePraxisMessageFragment extends BaseListFragment implements View.OnClickListener, BackPressHandler {

    /**
     * Shown as the subtitle and sent as the category name. chapterId, read alongside it, must
     * parse as a long whenever a page is requested.
     */
    private String chapterName;

    private String chapterId;

    private String courseNumber;

    /**
     * Question ids, from "selected_ids_in" or built by toggleSelection. When non-empty, the back
     * button and the left button show a dialog instead of leaving.
     */
    private ArrayList<String> selectedIds;

    /**
     * Message ids, from "praxis_count_from_comprehensive". They drive adapter highlighting and the
     * count on the right button.
     */
    private ArrayList<String> selectedItemIds;

    private Button selectCountButton;

    /**
     * Role handed to the adapter in selection mode; set in onActivityCreated.
     */
    private String displayMode;

    private CustomDialog loadingDialog;

    /**
     * Current page from the last successful response, 0 when the server gives none. It is passed
     * as the marker for the next page.
     */
    private Integer pageMarker;

    /**
     * Next-page flag from the last response; null or NO stops load-more.
     */
    private Integer endFlag;

    /**
     * Example: tapping message "5" with questions 10 and 11 when nothing is selected gives
     * selectedIds ["10", "11"] and selectedItemIds ["5"]; tapping it again empties both. A null or
     * question-less extension changes only the message id.
     */
    private void toggleSelection(Message2 message2) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        if (selectedItemIds == null) {
            selectedItemIds = new ArrayList<>();
        }

        // Whether this tap selects or deselects is decided once, before either list changes, from
        // whether the message id is already selected.
        boolean selecting = !selectedItemIds.contains(String.valueOf(message2.getMsgId()));
        String data = message2.getExtensionType();
        QuestionPage page = GsonUtil.getGson().fromJson(data, QuestionPage.class);
        if (page != null && page.getQuestions() != null && !page.getQuestions().isEmpty()) {
            List<Question> question = page.getQuestions();
            for (Question aQuestion : question) {
                if (aQuestion == null) {
                    return;
                }
                // Ids are kept as strings. Selecting a message adds its questions once, and
                // deselecting it removes them.
                String qid = String.valueOf(aQuestion.getId());
                if (!selecting) {
                    selectedIds.remove(qid);
                } else if (!selectedIds.contains(qid)) {
                    selectedIds.add(qid);
                }
            }
        }
        String itemId = String.valueOf(message2.getMsgId());
        if (selectedItemIds.contains(itemId)) {
            selectedItemIds.remove(itemId);
        } else {
            selectedItemIds.add(itemId);
        }
        // Highlighting and the count are refreshed from selectedItemIds after every toggle.
        ResourceCardAdapter adapter = getResourceAdapter();
        adapter.setSelected(selectedItemIds);
        adapter.notifyDataSetChanged();

        updateSelectCount();
    }

    /**
     * Shows the plain title when nothing is selected; otherwise the format is filled with the
     * number of selected messages, so three selected messages give 3.
     */
    private void updateSelectCount() {
        if (selectedItemIds == null || selectedItemIds.isEmpty()) {
            selectCountButton.setText(R.string.select_count_title);
        } else {
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedItemIds.size()));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.course_resource_lib_message;
    }

    @Override
    protected void onActionItemClick(View view) {
        // The tapped action view carries its Message2 as its tag. Its extension JSON opens in a
        // NormalActivity text screen with error counts shown.
        Message2 question = (Message2) view.getTag();
        if (null != question) {
            Intent intent = NormalActivity.createTextIntentD(getActivity(), question.getExtensionType());
            intent.putExtra("show_error_count", true);
            startActivity(intent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleResponse(Response response) {
        // Late responses after detaching are dropped.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 4370:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ResourceCardAdapter adapter = getResourceAdapter();
                    // Refresh is ended before the content is checked, so the spinner stops even
                    // for an empty page.
                    pullListView.onRefreshComplete();
                    List<Message2> list = convertMessages(resp.getMessages());
                    // An empty page turns load-more off. On a refresh, the adapter also gets the
                    // empty result; on load-more, the existing items stay.
                    if (list == null || list.isEmpty()) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                        if (replaceOnLoad) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }

                        return;
                    }
                    if (listData == null) {
                        listData = new ArrayList<>();
                    }

                    // replaceOnLoad marks the first page after a refresh. The old items are
                    // dropped and the flag is reset, so later pages append.
                    if (replaceOnLoad) {
                        listData.clear();
                        listData = new ArrayList<>();
                        replaceOnLoad = false;
                    }

                    listData.addAll(list);

                    // This size-based choice is overwritten by the next-page check below, which
                    // sets the final load-more state.
                    if (listData == null || listData.isEmpty() || listData.size() < 20 || r.getRequestId() == 7427) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                    } else {
                        pullListView.setCanLoadMore(true);
                    }

                    pageMarker = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();
                    endFlag = resp.getHasNextPage();
                    // Load-more stays on only when the server sends a next-page flag other than
                    // NO; a missing flag counts as the end.
                    if (endFlag != null && endFlag.equals(Constants.YesNoFlag.NO) || endFlag == null) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                    } else {
                        pullListView.setCanLoadMore(true);
                    }

                    // Type "1047" turns on the selection UI: the count button is shown, actions
                    // and counts are hidden, and selected items are highlighted.
                    if ("1047".equals(messageType)) {
                        if (selectCountButton != null) {
                            selectCountButton.setVisibility(View.VISIBLE);
                        }
                        adapter.setRole(displayMode);
                        adapter.setShowActions(false);
                        adapter.setShowCount(false);
                        adapter.setHighlightSelected(true);
                    }
                    adapter.setItems(listData);
                    // Highlighting from the arguments or from earlier toggles is reapplied on
                    // every page.
                    if (selectedItemIds != null) {
                        adapter.setSelected(selectedItemIds);
                        updateSelectCount();
                    }
                    adapter.notifyDataSetChanged();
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
    public void onRefresh(MGSwipeRefreshListView mgSwipeRefreshListView) {
        loadFirstPage();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView mgSwipeRefreshListView) {
        loadNextPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        String uid = getUserId2();
        // Without a group number the mode defaults to "1". Otherwise it is the current user's type
        // in that group, queried with the user id in both positions.
        displayMode = StringUtils.isEmpty(groupNumber) ? "1" : ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, uid, uid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no question ids selected, the screen leaves directly. Otherwise a dialog asks
            // first, with this fragment as its listener.
            case R.id.title_left_img_btn:
                if (selectedIds == null || selectedIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else {
                    loadingDialog = UIAction.createSettingsDialog(getActivity(), this);
                    loadingDialog.show();
                }
                break;
            case R.id.title_right_btn:
                // A result is set only when question ids exist. selected_ids_out carries the
                // question ids and praxis_count_from_comprehensive carries the message ids.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_ids_out", selectedIds);
                    intent.putExtra("praxis_count_from_comprehensive", selectedItemIds);
                    setResultAndFinish(intent);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present here. For group type "23", an empty course number falls back
        // to the group number.
        if (bundle.containsKey("course_number")) {
            courseNumber = bundle.getString("course_number");
        }
        chapterName = bundle.getString("chapter_name");

        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }

        if(bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }

        if (bundle.containsKey("praxis_count_from_comprehensive")) {
            selectedItemIds = bundle.getStringArrayList("praxis_count_from_comprehensive");
        }

        chapterId = bundle.getString("chapter_id");

        chapterName = bundle.getString("chapter_name");

        if ("23".equals(groupType)) {
            if (StringUtils.isEmpty(courseNumber)) {
                courseNumber = groupNumber;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after showing the dialog when question ids are selected, and false
        // otherwise so the back press goes ahead.
        boolean result = false;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            loadingDialog = UIAction.createSettingsDialog(getActivity(), this);
            loadingDialog.show();
            result = true;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Requests one page of messageType messages in the chapter, keyed by category id and course
     * number; a null marker asks for the first page. The answer is handled under 4370.
     */
    protected void loadPraxisList(Integer lastPageMarker) {
        Message m = new Message();
        m.setType(messageType);
        m.setCategoryName(chapterName);
        m.setCategoryId(Long.valueOf(Long.parseLong(chapterId)));
        m.setGroupId(courseNumber);
        m.setExtension("category");

        initHandler();
        String userId = getUserId2();
        MessageManager.getInstance(getActivity().getApplicationContext())
                .requestGroupMessages(4370, m, userId, 0, lastPageMarker,
                        new WeakRefResponseListener(this));
    }

    @Override
    protected boolean shouldLoadCategories() {
        return false;
    }

    @Override
    protected void loadFirstPage() {
        loadPraxisList((Integer) null);
    }

    @Override
    protected void loadNextPage() {
        loadPraxisList(pageMarker);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped by subtracting the header count, and only type "1047" toggles
        // selection.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            Object obj = parent.getItemAtPosition(position);
            Message2 resourceMessage = (Message2) obj;
            if (resourceMessage != null && "1047".equals(messageType)) {
                toggleSelection(resourceMessage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_tab_title);
        // The right button is kept so updateSelectCount can relabel it.
        selectCountButton = UIAction.setRightButton(view, R.string.select_count_title, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(chapterName));
        view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
    }
}
