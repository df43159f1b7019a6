/*
 * Shows one practice question inside a live class screen, with a panel that expands to show the
 * right answer and explanation, and a list of submitted answers that the teacher can open and
 * broadcast. onCreate reads the arguments and parses the question, onViewCreated binds views and
 * inflates the match and sort stubs, and onActivityCreated binds the question, requests the answer
 * statistics and reads or fetches the display settings. handleResponse stores the statistics in
 * praxisResult and refreshes the list, scores and option proportions. The result view's open and
 * close callbacks change the isOpen and isOpenAll flags on answer items, keep selectedAnswers and
 * answerMap in step, and send a WhiteboardMessage through PainterManager's task queue.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisAnswerResultNewView;
import cn.soldalix.groups.ui.view.PraxisAnswerSingleView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.image.CornerTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for every callback of its PraxisAnswerResultNewView and
 * PraxisAnswerSingleView, as the Handler.Callback for reload messages, and as the click listener
 * for its own toggles; the page index for outgoing messages comes from the InClassFragment found
 * in onCreate.
 */
@FragmentName("InClassPraxisFragment")
public class InClassPraxisFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener,
        PraxisAnswerResultNewView.EvaluateClickListener, PraxisAnswerResultNewView.AnswerClickListener,
        PraxisAnswerResultNewView.OpenGroupPraxisAnswerListener,
        PraxisAnswerResultNewView.AnswerItemListener, PraxisAnswerResultNewView.TeamOperateListener,
        PraxisAnswerSingleView.OnOpenChangeListener {

    /**
     * Set by clicks on expand_root_view and read by updateResultPanel to choose between the
     * expanded and collapsed panel.
     */
    private boolean expanded = false;
    private PraxisView praxisView;
    private View rightAnswerView;
    private View answerView;
    private ImageView bgAnswerView;
    private MGWebView rightAnswerWeb;
    private MGWebView answerWebView;
    private TextView answerTipView;
    private TextView expandTextView;
    private View expandRootView;
    private ImageView expandOpenView;
    private View resultContainer;
    private PraxisAnswerResultNewView resultView;
    /**
     * Matched case-insensitively against reload messages in handleMessage; updateAnswerList parses
     * it with Long.valueOf when no statistics exist yet, so it must hold a numeric string.
     */
    private String msgId;
    /**
     * Sent as the canvas of every whiteboard message and used as the key when looking up the
     * stored message JSON in onActivityCreated.
     */
    private String parentId;
    private String groupName;
    private String groupNumber;
    private String userType;
    private String role;
    /**
     * The first question of the parsed argument text; it stays null when the text argument is
     * empty, and updateResultPanel and applyAnswerMap dereference it without a check.
     */
    private Question currentPraxis;
    /**
     * Set true by onOpenAll when it opens every answer and set false by the single and group open
     * callbacks; updateAnswerList copies it into every item's isOpenAll flag.
     */
    private boolean allSelected;
    private ScrollView scrollView;
    private ImageView openResultView;
    private boolean resultOpened;
    private boolean challengerMode;
    private ImageView answerCountOpenView;
    private TextView answerCountView;
    private View answerRootView;

    /**
     * Created when the fragment is constructed, so it is bound to the Looper of the constructing
     * thread; messages reach handleMessage below.
     */
    private Handler handler = new Handler(this);

    /**
     * Read inverted: the answer list is shown while this is false and hidden while it is true, so
     * the default true starts with the list hidden.
     */
    private boolean answersVisible = true;

    /**
     * Answers opened one at a time; onOpenItem serialises this list as the broadcast payload,
     * while onOpenAll and onOpenGroupAnswers clear it.
     */
    private ArrayList<AnswerStat.AnswerItem> selectedAnswers = new ArrayList<AnswerStat.AnswerItem>();

    /**
     * Keyed by user id with the item's isOpen flag as value; updateAnswerList writes these flags
     * back onto freshly loaded items so a reload keeps them, and onDestroyView drops the map.
     */
    private HashMap<Long, String> answerMap; // 保存老师打开过的答案

    /**
     * Copies per-option percentages from the statistics' optionRate map, keyed by the option id as
     * a string, onto the options of currentPraxis and rebinds praxisView. For example, optionRate
     * {"12":"40"} sets the proportion of option 12 to 40; options with no key or an empty rate
     * keep their previous proportion, and a null or empty map changes nothing and skips the
     * rebind.
     */
    private void applyAnswerMap(AnswerStat answerStat) {
        Map<String, String> optionRate = answerStat.getOptionRate();
        if (optionRate != null && !optionRate.isEmpty()) {
            Set<String> ids = optionRate.keySet();
            Iterator<String> iterator = ids.iterator();
            List<AnswerItem> list = currentPraxis.getOptions();
            for (AnswerItem item : list) {
                if (optionRate.containsKey(String.valueOf(item.getId()))) {
                    String rate = optionRate.get(String.valueOf(item.getId()));
                    if (!StringUtils.isEmpty(rate)) {
                        // The rate must be an integer string, since Integer.valueOf throws
                        // NumberFormatException otherwise.
                        item.setProportion(Integer.valueOf(rate));
                    }
                }
            }
            // Rebinds with the same arguments as onActivityCreated so the new proportions appear
            // on the question view.
            if (praxisView != null) {
                praxisView.bindItem(-1, currentPraxis, false, false, false, null, null, null, 0);
            }
        }
    }

    /**
     * handleResponse passes the team score under Constants.SyncState.ACTIVE as the first count and
     * the one under CLOSED as the second, with a missing key read as 0.
     */
    public interface OnScoreChangedListener {
        void onScoresChanged(int agreeCount, int disagreeCount);
    }

    /**
     * Receives the new resultOpened value after each click on the open_result button.
     */
    public interface OnResultToggleListener {
        void onResultToggled(boolean toggled);
    }

    /**
     * Receives the result Intent only when an evaluate screen started with request code 2 returns
     * RESULT_OK.
     */
    public interface OnIntentResultListener {
        void onActivityResultData(Intent ret);
    }

    /**
     * Set by the host; while a field is null the matching event is dropped.
     */
    public OnIntentResultListener activityResultListener;
    public OnScoreChangedListener scoreListener;
    public OnResultToggleListener resultToggleListener;

    /**
     * Filled lazily by getDataManager; use that accessor rather than reading this field.
     */
    private PainterManager dataManager;
    /**
     * Read from the default display in onViewCreated and sent with the command "3" whiteboard
     * messages.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Inflated from its ViewStub once per view; onDestroyView nulls it so the next onViewCreated
     * inflates a fresh one.
     */
    private PraxisMatchView matchView;
    private ViewStub matchViewStub;
    /**
     * Holds every question parsed from the argument text, while only the first becomes
     * currentPraxis.
     */
    private List<Question> praxisList;
    private PraxisSortAdapter sortAdapter;
    private RecyclerView sortRecyclerView;
    private ViewStub sortViewStub;
    /**
     * Last statistics response with code 1, or null before the first load or after a failed one;
     * the open callbacks do nothing while it is null.
     */
    private AnswerStat praxisResult;
    /**
     * Set only when the fragment in content_frame is an InClassFragment; supplies the current page
     * index, and every broadcast except the single-question one is skipped while it is null.
     */
    private InClassFragment responder;

    /**
     * Needs the fragment to be attached, since it dereferences getActivity() on first use; the
     * singleton is fetched with the application context.
     */
    private PainterManager getDataManager() {

        if (dataManager == null) {
            dataManager = PainterManager.getInstance(getActivity().getApplicationContext());
        }
        return dataManager;
    }

    /**
     * When expanded, shows the right-answer block if the text is non-empty or the type check
     * against "16" and "17" holds, shows the explanation if non-empty, switches the match view or
     * sorted list on for their types, and scrolls to the bottom; when collapsed, only the icon
     * changes and the container is hidden. Needs currentPraxis and all views bound, so call it
     * only after onViewCreated.
     */
    private void updateResultPanel() {
        if (expanded) {
            String type = currentPraxis.getType();
            boolean hasRightAnswer = !StringUtils.isEmpty(currentPraxis.getRightAnswer()) || "16".contains(type) || "17".contains(type);
            if (!hasRightAnswer) {
                rightAnswerView.setVisibility(View.GONE);
            } else {
                rightAnswerView.setVisibility(View.VISIBLE);
                Utility.loadHtmlWithStyle(rightAnswerWeb, currentPraxis.getRightAnswer(), Constants.PRAXIS_CLASS_PATH);
            }

            boolean hasAnswer = !StringUtils.isEmpty(currentPraxis.getExplain());
            if (!hasAnswer) {
                answerView.setVisibility(View.GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
                Utility.loadHtmlWithStyle(answerWebView, currentPraxis.getExplain(), Constants.PRAXIS_CLASS_PATH);
            }

            // 是否是匹配题
            boolean isMatch = "16".equals(type);
            if (isMatch) {
                if (matchView != null) {
                    if (currentPraxis != null) {
                        matchView.setAnalysis(true);
                        matchView.setVisibility(View.VISIBLE);
                        // setAnalysis(true) is set before bindData so the match view is drawn in
                        // its analysis form.
                        matchView.bindData(currentPraxis, String.valueOf(currentPraxis.getId()));
                    } else {
                        matchView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (matchView != null) {
                    matchView.setVisibility(View.GONE);
                }
            }
            //排序题
            boolean isSort = "17".equals(type);
            if (isSort) {
                if (sortRecyclerView != null) {
                    // Sorting happens in place on the question's own option list, so praxisView
                    // sees the same reordered list on its next bind.
                    List<AnswerItem> praxisKeyList = currentPraxis.getOptions();
                    if (praxisKeyList != null && !praxisKeyList.isEmpty()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            sortRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        // Ascending by each option's sort value; see PraxisKeyComparator for how
                        // null values are treated.
                        Collections.sort(praxisKeyList, new PraxisKeyComparator());
                        // Created once with the list it first receives and reused on later
                        // expansions; onDestroyView does not reset it.
                        if (sortAdapter == null) {
                            sortAdapter = new PraxisSortAdapter(praxisKeyList);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            sortRecyclerView.setAdapter(sortAdapter);
                        }
                    }
                }
            } else {
                if (sortRecyclerView != null) {
                    sortRecyclerView.setVisibility(View.GONE);
                }
            }
            // Type "12" gets a different tip string; every other type uses praxis_right_answer.
            if ("12".equals(type)) {
                answerTipView.setText(R.string.praxis_right_answer_text);
            } else {
                answerTipView.setText(R.string.praxis_right_answer);
            }
            expandOpenView.setImageResource(R.drawable.ic_vc_answer_close);
            resultContainer.setVisibility(View.VISIBLE);
            scrollToBottom();
        } else {
            expandOpenView.setImageResource(R.drawable.ic_vc_answer_open);
            resultContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Posting defers fullScroll until the pending layout pass has applied the new visibility;
     * scrolling at once would stop at the old bottom.
     */
    private void scrollToBottom() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, leaving the base class to add the view.
        return inflater.inflate(R.layout.in_class_praxis, container, false);
    }

    /**
     * Toggles the open flag of the answer whose user id matches the clicked item, while every item
     * loses its open-all flag and has its open flag recorded in answerMap. For example, clicking B
     * once marks it ENABLED and adds it to selectedAnswers, giving isPublic ENABLED; clicking B
     * again marks it DISABLED and removes it, so an empty list gives isPublic DISABLED. The list
     * is then redrawn and the new selection is broadcast.
     */
    @Override
    public void onOpenItem(AnswerStat.AnswerItem item) {
        if (praxisResult != null) {
            List<AnswerStat.AnswerItem> items = praxisResult.getAnswers();

            for (AnswerStat.AnswerItem answerItem : items) {
                // getUserId returns a boxed Long here, so the match compares values through equals
                // and throws if the item in the list has a null id.
                if (answerItem.getUserId().equals(item.getUserId())) {
                    if (answerItem.getIsOpen() != null && answerItem.getIsOpen().equals(String.valueOf(Constants.EnableFlag.ENABLED))) {//已经显示的列表项，再次单击则改为关闭
                        answerItem.setIsOpen(String.valueOf(Constants.EnableFlag.DISABLED));
                        // Removes only the first selected entry with this user id and stops there.
                        Iterator<AnswerStat.AnswerItem> iterator = selectedAnswers.iterator();
                        while (iterator.hasNext()) {
                            AnswerStat.AnswerItem curItem = iterator.next();
                            if (answerItem.getUserId().equals(curItem.getUserId())) {
                                iterator.remove();
                                break;
                            }
                        }
                    } else {
                        answerItem.setIsOpen(String.valueOf(Constants.EnableFlag.ENABLED));
                        selectedAnswers.add(answerItem);
                    }
                }
                // Any single open cancels the open-all state for the whole list.
                answerItem.setIsOpenAll(String.valueOf(Constants.EnableFlag.DISABLED));
                if (answerMap == null) {
                    answerMap = new HashMap<Long, String>();
                }
                // Records every item, not only the clicked one, so a later reload restores the
                // open state of each.
                answerMap.put(answerItem.getUserId(), answerItem.getIsOpen());
            }
            resultView.setData(msgId, praxisResult, true, this, this, false);
            if (responder != null) { // 点击后变为全不显示
                // Cleared so the next updateAnswerList does not mark every item as open-all again.
                allSelected = false;
                int questionIndex = responder.getCurrentItem();
                final WhiteboardMessage whiteboardMessage = new WhiteboardMessage();
                whiteboardMessage.setRole("1");
                whiteboardMessage.setCommand("3");
                whiteboardMessage.setCanvas(parentId);
                whiteboardMessage.setScreenWidth(screenWidth);
                whiteboardMessage.setScreenHeight(screenHeight);
                WhiteboardMessage.Question question = new WhiteboardMessage.Question();
                question.setIndex(questionIndex);
                question.setIsPublic(Utility.isNotEmpty(selectedAnswers) ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));
                // The JSON is built before submitTask, so the queued send carries this snapshot
                // even if selectedAnswers changes afterwards.
                question.setAnswers(GsonUtil.getGson().toJson(selectedAnswers));
                whiteboardMessage.setQuestion(question);
                final PainterManager painterManager = getDataManager();
                // sendText runs inside a task queued on PainterManager rather than directly on the
                // calling thread.
                painterManager.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        painterManager.sendText(whiteboardMessage.toJson());
                    }
                });

            }
        }
    }


    /**
     * Toggles open-all across the stored answers: if any item's isOpenAll is null or DISABLED,
     * every item becomes open-all with its single open flag cleared; otherwise every item loses
     * open-all. For example, with three items of which one has a null flag, all three become
     * ENABLED and the broadcast says public. With an empty or null list the flag stays true, so an
     * empty list is set and isPublic DISABLED is sent.
     */
    @Override
    public void onOpenAll(AnswerStat answerStat) {
        if (praxisResult != null) {
            selectedAnswers.clear();
            List<AnswerStat.AnswerItem> answerItems = praxisResult.getAnswers();
            List<AnswerStat.AnswerItem> answerItemList = new ArrayList<AnswerStat.AnswerItem>();
            boolean isAllAnswersShow = true;// 标记是否全屏显示老师端列表，默认是都显示
            if (answerItems != null && !answerItems.isEmpty()) {

                //判断如果答案都显示，则都显示为不显示，
                for (AnswerStat.AnswerItem itemCur : answerItems) {
                    if (itemCur.getIsOpenAll() == null) {
                        isAllAnswersShow = false;
                    }
                    if (itemCur.getIsOpenAll() != null && itemCur.getIsOpenAll().equals(String.valueOf(Constants.EnableFlag.DISABLED))) {
                        isAllAnswersShow = false;
                    }
                }

                // allSelected is set inside the loops, so with a non-empty list it ends up
                // matching the branch taken.
                if (!isAllAnswersShow) {
                    for (AnswerStat.AnswerItem item : answerItems) {
                        item.setIsOpenAll(String.valueOf(Constants.EnableFlag.ENABLED));
                        item.setIsOpen(String.valueOf(Constants.EnableFlag.DISABLED));
                        answerItemList.add(item);
                        allSelected = true;
                    }
                } else {
                    for (AnswerStat.AnswerItem item : answerItems) {
                        item.setIsOpenAll(String.valueOf(Constants.EnableFlag.DISABLED));
                        answerItemList.add(item);
                        allSelected = false;
                    }
                }
            }
            // The items come from praxisResult, but they are set on the answerStat handed in by
            // the view, which is then redrawn.
            answerStat.setAnswers(answerItemList);
            resultView.setData(msgId, answerStat, true, this, this, false);
            if (responder != null) {
                int questionIndex = responder.getCurrentItem();
                final WhiteboardMessage whiteboardMessage = new WhiteboardMessage();
                whiteboardMessage.setRole("1");
                whiteboardMessage.setCommand("3");
                whiteboardMessage.setCanvas(parentId);
                whiteboardMessage.setScreenWidth(screenWidth);
                whiteboardMessage.setScreenHeight(screenHeight);
                WhiteboardMessage.Question question = new WhiteboardMessage.Question();
                question.setIndex(questionIndex);
                // Inverted because isAllAnswersShow describes the state before the toggle: opening
                // all sends ENABLED.
                question.setIsPublic(isAllAnswersShow ? String.valueOf(Constants.EnableFlag.DISABLED) : String.valueOf(Constants.EnableFlag.ENABLED));
                question.setAnswers(GsonUtil.getGson().toJson(answerItemList));
                whiteboardMessage.setQuestion(question);
                final PainterManager painterManager = getDataManager();
                painterManager.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        painterManager.sendText(whiteboardMessage.toJson());
                    }
                });

            }
        }
    }


    /**
     * Clears both open flags on every item of the passed statistics and empties selectedAnswers,
     * then broadcasts the answerItems supplied by the view. isPublic is DISABLED when isOpenAll is
     * true; answerMap is left unchanged here.
     */
    @Override
    public void onOpenGroupAnswers(AnswerStat answerStat, List<AnswerStat.AnswerItem> answerItems, boolean isOpenAll) {
        if (praxisResult != null) {
            selectedAnswers.clear();
            List<AnswerStat.AnswerItem> items = answerStat.getAnswers();
            for (AnswerStat.AnswerItem item : items) {
                item.setIsOpenAll(String.valueOf(Constants.EnableFlag.DISABLED));
                item.setIsOpen(String.valueOf(Constants.EnableFlag.DISABLED));
            }
            resultView.setData(msgId, answerStat, true, this, this, false);
            if (responder != null) { // 点击后变为全不显示
                allSelected = false;
                int questionIndex = responder.getCurrentItem();
                final WhiteboardMessage whiteboardMessage = new WhiteboardMessage();
                whiteboardMessage.setRole("1");
                whiteboardMessage.setCommand("3");
                whiteboardMessage.setCanvas(parentId);
                whiteboardMessage.setScreenWidth(screenWidth);
                whiteboardMessage.setScreenHeight(screenHeight);
                WhiteboardMessage.Question question = new WhiteboardMessage.Question();
                question.setIndex(questionIndex);
                question.setIsPublic(isOpenAll ? String.valueOf(Constants.EnableFlag.DISABLED) : String.valueOf(Constants.EnableFlag.ENABLED));
                question.setAnswers(GsonUtil.getGson().toJson(answerItems));
                whiteboardMessage.setQuestion(question);
                final PainterManager painterManager = getDataManager();
                painterManager.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        painterManager.sendText(whiteboardMessage.toJson());
                    }
                });

            }
        }
    }

    /**
     * Responses that arrive after the fragment is detached are ignored, because the views and
     * getActivity() may no longer be usable.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4367:
                // Only code 1 counts as success; any other code or a null body clears praxisResult
                // and shows the error through UIAction.
                AnswerStat answerStat = (AnswerStat) response.getData();
                if (answerStat != null && answerStat.getCode() == 1) {
                    praxisResult = answerStat;
                    // Refreshes the list from the new statistics before the visibility and score
                    // updates below, passing haveData as false.
                    updateAnswerList(praxisResult.getAnswers(), false);

                    // Keeps the user's current toggle across reloads, using the inverted
                    // answersVisible rule.
                    if (!answersVisible) {
                        resultView.setVisibility(View.VISIBLE);

                    } else {
                        resultView.setVisibility(View.GONE);
                    }
                    if (scoreListener != null) {
                        Map<Integer, Integer> teamScore = praxisResult.getTeamScore();
                        // Scores are reported only when the map is non-empty; for example,
                        // {ACTIVE: 3} reports (3, 0).
                        if (teamScore != null && teamScore.size() > 0) {
                            Integer activeScore = teamScore.get(Constants.SyncState.ACTIVE);
                            Integer closedScore = teamScore.get(Constants.SyncState.CLOSED);
                            if (activeScore == null) {
                                activeScore = 0;
                            }
                            if (closedScore == null) {
                                closedScore = 0;
                            }
                            scoreListener.onScoresChanged(activeScore, closedScore);
                        }
                    }
                    // Proportions are applied after the list refresh, and only on success.
                    applyAnswerMap(answerStat);
                } else {
                    praxisResult = null;
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 7433:
                // Handles the settings request sent from onActivityCreated, which applies the same
                // rule as the local record check there: when the first MetaData value is "0" and
                // the role check passes, the open_result button is shown.
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    List<MetaData> metaDatas = categoryResp.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        MetaData metaData = metaDatas.get(0);
                        if (metaData != null && "0".equals(metaData.getObj())) {
                            if (isTeacherRole()) {
                                openResultView.setVisibility(View.VISIBLE);
                                openResultView.setOnClickListener(this);
                            }
                        }

                    }
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onOpenChanged(String questionUrl, boolean visible) {
        if (responder != null) {
            int questionIndex = responder.getCurrentItem();
            final WhiteboardMessage whiteboardMessage = new WhiteboardMessage();
            whiteboardMessage.setCanvas(parentId);
            whiteboardMessage.setScreenWidth(screenWidth);
            whiteboardMessage.setScreenHeight(screenHeight);
            whiteboardMessage.setRole("1");
            whiteboardMessage.setCommand("3");
            WhiteboardMessage.Question question = new WhiteboardMessage.Question();
            question.setUrl(questionUrl);
            question.setIndex(questionIndex);
            question.setIsPublic(visible ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));
            whiteboardMessage.setQuestion(question);

            final PainterManager painterManager = getDataManager();
            painterManager.submitTask(new Runnable() {
                @Override
                public void run() {
                    painterManager.sendText(whiteboardMessage.toJson());
                }
            });

        }
    }

    @Override
    public void onTeamOperate(List<AnswerStat.AnswerItem> items, AnswerStat.AnswerItem item) {
        if (praxisResult != null && responder != null) {
            int questionIndex = responder.getCurrentItem();
            final WhiteboardMessage whiteboardMessage = new WhiteboardMessage();
            whiteboardMessage.setCommand("23");
            whiteboardMessage.setCanvas(parentId);
            WhiteboardMessage.Question question = new WhiteboardMessage.Question();
            question.setIndex(questionIndex);
            Gson gson = GsonUtil.getGson();
            List<AnswerStat.AnswerItem> answerItemList = new ArrayList<AnswerStat.AnswerItem>(1);
            answerItemList.add(item);
            question.setAnswers(gson.toJson(answerItemList));
            whiteboardMessage.setQuestion(question);

            final PainterManager painterManager = getDataManager();
            painterManager.submitTask(new Runnable() {
                @Override
                public void run() {
                    painterManager.sendTextRaw(whiteboardMessage.toJson());
                }
            });
        }
    }

    @Override
    public void onEvaluateGroup(List<AnswerStat.AnswerItem> items, Integer category) {
        ArrayList<User> users = new ArrayList<User>(items.size());
        ArrayList<String> userIds = new ArrayList<String>(items.size());
        for (AnswerStat.AnswerItem item : items) {
            users.add(User.transform(item, item.getUserType().equals("18")));
            userIds.add(String.valueOf(item.getUserId()));
        }
        Intent intent = NormalActivity.buildGroupRelationSelectIntent(getActivity(), "", groupName, groupNumber, "1005", null, null);
        intent.putExtra("datas", users);
        intent.putExtra("team_type", category);
        intent.putExtra("vc_online_users", userIds);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, 2);

    }


    /**
     * Puts the given items on praxisResult, or on a new AnswerStat whose id is parsed from msgId,
     * restores open flags from answerMap and shows the number of distinct users. Items of user
     * type "18" count their children's ids instead of their own: item A with user 5 and a "18"
     * item with children 5 and 7 give the set {5, 7}, which shows 2. A second pass copies
     * allSelected into each isOpenAll and gives each "18" item its first child's question type.
     */
    public void updateAnswerList(List<AnswerStat.AnswerItem> answerItems, boolean haveData) {
        AnswerStat stat = praxisResult;
        if (stat == null) {
            stat = new AnswerStat();
            stat.setMsgId(Long.valueOf(msgId));
        }
        // When praxisResult exists, this replaces the answers of the stored statistics object
        // itself.
        stat.setAnswers(answerItems);
        Set<Long> userIds = new HashSet<Long>();
        if (answerItems != null && !answerItems.isEmpty()) {
            for (AnswerStat.AnswerItem item : answerItems) {
                // 若老师点开了某列表，需要保持打开状态
                if (answerMap != null && !answerMap.isEmpty() && answerMap.containsKey(item.getUserId())) {
                    item.setIsOpen(answerMap.get(item.getUserId()));
                }
                if ("18".equals(item.getUserType())) {
                    List<AnswerStat.AnswerItem> allChildren = item.getChildren();
                    if (Utility.isNotEmpty(allChildren)) {
                        for (AnswerStat.AnswerItem child : allChildren) {
                            userIds.add(child.getUserId());
                        }
                    }
                } else {
                    userIds.add(item.getUserId());
                }

            }
        }
        answerCountView.setText(getString(R.string.praxis_answer_fmt, userIds.size()));
        if (answerItems != null && !answerItems.isEmpty()) {
            for (AnswerStat.AnswerItem item : answerItems) {
                item.setIsOpenAll(allSelected ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));

                // This pass calls equals on the user type, so every item needs a non-null type,
                // while the first pass tolerated null.
                if (item.getUserType().equals("18")) {
                    List<AnswerStat.AnswerItem> children = item.getChildren();
                    if (Utility.isNotEmpty(children)) {
                        item.setQuestionType(children.get(0).getQuestionType());
                    }
                }

            }
        }
        // haveData is forwarded unchanged to the result view.
        resultView.setData(msgId, stat, true, this, this, haveData);
    }

    @Override
    public void onEvaluateItem(AnswerStat.AnswerItem item) {
        User user = User.transform(item, Utility.isNotEmpty(item.getChildren()));
        Intent intent = NormalActivity.buildGroupRelationSelectIntent(getActivity(), "", groupName, groupNumber, "1005", null, null);
        intent.putExtra("data", user);
        final ArrayList<String> userIds = new ArrayList<String>();
        userIds.add(String.valueOf(item.getUserId()));
        intent.putExtra("vc_online_users", userIds);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, 2);
    }


    /**
     * The teacher check compares role with "1"; it gates the open_result button and the evaluate
     * actions set in onViewCreated.
     */
    public boolean isTeacherRole() {
        return "1".equals(role);
    }

    public void showAnswerItem(AnswerStat.AnswerItem item) {
        resultView.updateAnswer(item);
    }

    /**
     * Calls initHandler before sending the request; the answer statistics then arrive in
     * handleResponse.
     */
    public void loadPraxisSituation() {
        initHandler();
        new PraxisManager(getActivity()).getPraxisSituation(msgId, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            // reload the answers when the message carries this fragment's message id
            case 1:
                String mId = (String) msg.obj;
                if (!StringUtils.isEmpty(mId) && StringUtils.isSameIgnoreCase(msgId, mId)) {
                    loadPraxisSituation();
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        praxisView.setIsTeacher(true);
        praxisView.setFromVc(true);
        praxisView.bindItem(-1, currentPraxis, false, false, false, null, null, null, 0);
        updateResultPanel();
        loadPraxisSituation();
        // The stored message JSON is looked up first among the group's messages and then among
        // collected messages; it is used only for the background image.
        String jsonStr = ContentQueries.BaseRecord.queryMJson(getActivity(), MessageManager.getMessagesUri(groupNumber), parentId, getUserId());
        if (StringUtils.isEmpty(jsonStr)) {
            jsonStr = ContentQueries.BaseRecord.queryMJson((getActivity()), ProviderUris.MessageCollect.collectSUri, parentId, getUserId());
        }
        // The cached "m_classroom_show_expain" setting shows the open_result button for the
        // teacher role when its value is "0"; when no record exists, the settings are requested
        // from the server and the CategoryResp branch of handleResponse applies the same rule.
        ContentQueries.MsgExtRecord extRecord = ContentQueries.MsgExtRecord.findByMTUser(getActivity(), "m_classroom_show_expain", getUserId());
        if (extRecord != null && "0".equals(extRecord.getObj())) {
            if (isTeacherRole()) {
                openResultView.setVisibility(View.VISIBLE);
                openResultView.setOnClickListener(this);
            }
        }
        if (extRecord == null) {
            VcManager manager = new VcManager(getAppContext());
            String groupNo = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
            manager.loadSettings(groupNo, new String[]{"m_classroom_show_expain"}, new WeakRefResponseListener(this));
        }
        // The background loads only when the JSON is non-blank, the background setting exists with
        // value "1", and the record holds a non-blank image path.
        ContentQueries.MsgExtRecord vcRecord = ContentQueries.MsgExtRecord.findByMTUser(getActivity(), "m_classroom_question_background", getUserId());
        if (!StringUtils.isNotBlank(jsonStr) || vcRecord == null || !"1".equals(vcRecord.getObj())) {
            return;
        }
        DataRecord record = DataRecord.parse(jsonStr);
        String imageUrl = record.getBackground();
        if (!StringUtils.isNotBlank(imageUrl)) {
            return;
        }
        // The stored path is resolved to a full URL and loaded with rounded corners and
        // decoded-resource disk caching into bgAnswerView.
        String bgUrl = ServerUrls.resolveFileUrl(imageUrl);
        RequestBuilder<Drawable> request = Glide.with(getActivity()).load(bgUrl);
        RequestOptions options = new RequestOptions();
        options.dontAnimate().placeholder(R.color.white).error(R.drawable.white);
        request.apply(RequestOptions.bitmapTransform(new CornerTransform(23, 4))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(bgAnswerView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 2:
                    if (activityResultListener != null) {
                        activityResultListener.onActivityResultData(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.expand_root_view) {
            expanded = !expanded;
            updateResultPanel();
        } else if (id == R.id.answer_root_view || id == R.id.anwer_count) {
            if (praxisResult != null) {
                List<AnswerStat.AnswerItem> answers = praxisResult.getAnswers();
                if (answers == null || answers.isEmpty()) {
                    resultView.setVisibility(View.GONE);
                    return;
                }
                answersVisible = !answersVisible;
                if (!answersVisible) {
                    answerCountOpenView.setImageResource(R.drawable.ic_vc_answer_close);
                    resultView.setVisibility(View.VISIBLE);
                    scrollToBottom();
                } else {
                    answerCountOpenView.setImageResource(R.drawable.ic_vc_answer_open);
                    resultView.setVisibility(View.GONE);
                    if (responder != null) {
                        responder.setPagerNoScroll(false);
                    }
                }
            }

        } else if (id == R.id.open_result) {
            // The icon follows the new state before the listener is told, so the button and
            // listener agree.
            resultOpened = !resultOpened;
            openResultView.setImageResource(resultOpened ? R.drawable.vc_shut_down : R.drawable.vc_open);
            if (resultToggleListener != null) {
                resultToggleListener.onResultToggled(resultOpened);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages live in the class screen's fragment manager, beside the InClassFragment.
        if (getFragmentManager().findFragmentById(R.id.content_frame) instanceof InClassFragment) {
            responder = (InClassFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        }
        Bundle bundle = getArguments();
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        msgId = bundle.getString("msg_id");
        parentId = bundle.getString("parent_id");
        userType = bundle.getString("user_type");
        role = bundle.getString("role");
        String text = bundle.getString("text");
        if (!StringUtils.isEmpty(text)) {
            Praxis praxis = Praxis.fromJson(text);
            if (praxis == null) {
                return;
            }
            praxisList = praxis.getQuestions();
            currentPraxis = praxis.getQuestions().get(0);
        }
        challengerMode = bundle.getBoolean("isChallengerMode", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rightAnswerWeb != null) {
            rightAnswerWeb.setVisibility(View.GONE);
            rightAnswerWeb.destroy();
        }
        if (answerWebView != null) {
            answerWebView.setVisibility(View.GONE);
            answerWebView.destroy();
        }
        if (answerMap != null) {
            answerMap.clear();
            answerMap = null;
        }
        allSelected = false;
        matchView = null;
        sortRecyclerView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        praxisView.setBackgroundColor(getResources().getColor(R.color.bg_vc_pref_item));
        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        rightAnswerWeb = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
        // Clearing the WebView's own background colour first lets the colour resource show behind
        // the page.
        rightAnswerWeb.setBackgroundColor(0);
        rightAnswerWeb.setBackgroundResource(R.color.bg_vc_answers_result_color);
        answerWebView.setBackgroundColor(0);
        answerWebView.setBackgroundResource(R.color.bg_vc_answers_result_color);
        bgAnswerView = (ImageView) view.findViewById(R.id.bg_praxis_answer);
        expandRootView = view.findViewById(R.id.expand_root_view);
        answerTipView = (TextView) view.findViewById(R.id.answer_tip);
        expandTextView = (TextView) view.findViewById(R.id.expand);
        expandRootView.setOnClickListener(this);
        expandTextView.setText(getString(R.string.view_praxis_result));
        expandOpenView = (ImageView) view.findViewById(R.id.expend_open);
        resultContainer = view.findViewById(R.id.result_view);
        openResultView = (ImageView) view.findViewById(R.id.open_result);
        answerRootView = view.findViewById(R.id.answer_root_view);
        answerRootView.setOnClickListener(this);
        answerCountView = (TextView) view.findViewById(R.id.anwer_count);
        answerCountView.setOnClickListener(this);
        answerCountOpenView = (ImageView) view.findViewById(R.id.answer_count_open);
        resultView = (PraxisAnswerResultNewView) view.findViewById(R.id.praxis_new_result);
        resultView.setFromVc(true);
        resultView.setEvaluateClickListener(this);
        resultView.setOpenGroupPraxisAnswerListener(this);
        resultView.setOperateTeamListener(this);
        resultView.setIsChallengerMode(challengerMode);
        resultView.setEvaluateEnabled(isTeacherRole());
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        matchViewStub = ((ViewStub) view.findViewById(R.id.right_answer_match_view_stub));
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so each stub
        // is inflated only while its view field is null and the stub is still found.
        if (matchView == null && matchViewStub != null) {
            matchView = (PraxisMatchView) matchViewStub.inflate().findViewById(R.id.match_view);
        }
        sortViewStub = ((ViewStub) view.findViewById(R.id.right_answer_text_sort_view_stub));
        if (sortRecyclerView == null && sortViewStub != null) {
            sortRecyclerView = (RecyclerView) sortViewStub.inflate().findViewById(R.id.text_sort_view);
        }
    }


    /**
     * Orders options ascending by their sort value. An item with a null value compares equal to
     * every other item, so Collections.sort, which is stable, leaves it next to where it started.
     */
    private class PraxisKeyComparator implements Comparator<AnswerItem> {

        @Override
        public int compare(AnswerItem lhs, AnswerItem rhs) {
            if (lhs.getSort() == null || rhs.getSort() == null) {
                return 0;
            }
            return lhs.getSort().compareTo(rhs.getSort());
        }
    }
}
