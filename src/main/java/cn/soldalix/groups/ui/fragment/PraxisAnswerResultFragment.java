/*
 * Shows the results of an answered praxis: a question list under two header rows, a rank row and a
 * detail row with a web view, plus a postil overlay. onCreate reads the message id, group number,
 * optional task and book data, and message type from the arguments. onActivityCreated binds a
 * cached PraxisDetailResp, then requests fresh data whose replies, ids 4355 and 7942, also go
 * through bindDetail. bindDetail stores the praxis, fills the headers, adapter and web content,
 * and chooses the title's right button from the comment flag, message type, task id and user role.
 * The web page sends commands through the handler as what 1, and a "POSTIL" command shows a
 * message cached from the praxis. Question, image and correction clicks open other screens, and a
 * successful correction result re-requests the data.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

@FragmentName(value = "PraxisAnswerResultFragment")
public class PraxisAnswerResultFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, PraxisCorrectView.OnItemClickListener,
    PraxisOptionsView.AnswerDetailListener, PraxisSingleImageView.ImageClickListener, PraxisView.ItemActionListener, BackPressHandler {

    private PraxisAdapter adapter;
    private ListView listView;

    /**
     * From "msg_id"; it keys the cache and the request and is passed to the answer and rank
     * screens.
     */
    private String msgId;
    private String groupNumber;
    /**
     * The last praxis bound; it stays null until the first successful bind, and the click handlers
     * return early while it is null.
     */
    private Praxis praxisDetail;

    private String questionId;

    private PostilView postilView;
    /**
     * Maps message id to Message2 for the postil lookup in handleMessage; it is filled only when
     * the praxis has a detail URL.
     */
    private HashMap<String, Message2> messageMap;

    private MGWebView webView;
    private View rankItem;
    private View arrowView;
    private TextView rankTitle;
    private TextView rankValue;

    private View detailItem;
    private TextView detailTitle;

    private String taskId;
    private String bookId;
    private String bookName;

    /**
     * When present it overrides the "1089" type that a task id implies, both for the request and
     * for the cache key.
     */
    private String messageType;

    private MGWebView.JsInterface jsInterface;
    /**
     * handleMessage of this fragment is the callback; the JS interface built in initHeaderViews
     * posts to it with what 1.
     */
    private Handler handler = new Handler(this);

    private void showPostil(Message2 msg) {
        postilView.bindMessage(this, getUserId(), groupNumber, msg);
    }

    /**
     * A null praxis is ignored and the previous binding stays on screen.
     */
    private void bindDetail(Praxis detail) {
        if (detail == null) {
            return;
        }
        praxisDetail = detail;
        // The whole praxis is stored as JSON in questionId; onItemClick parses it again for
        // type "17" questions.
        questionId = detail.toJson();

        String rankIndex = detail.getRankTitle();
        // Without a rank title the row is hidden and no right button is set, because the button
        // logic runs only inside the else branch.
        if (StringUtils.isEmpty(rankIndex)) {
            rankItem.setVisibility(View.GONE);
        } else {

            rankItem.setVisibility(View.VISIBLE);
            rankTitle.setText(StringUtils.nullToEmpty(rankIndex));
            rankValue.setText(StringUtils.nullToEmpty(detail.getRankValue()));

            // With no group number the role is "", so the user is not treated as role "2"; role
            // "2" users get no right button here.
            String userType = StringUtils.isEmpty(groupNumber) ? "" : ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, getUserId(), getUserId());
            if (!StringUtils.isEmpty(messageType) && !"2".equals(userType)) {

                if ("1089".equals(messageType)) {
                    if (arrowView != null) {
                        arrowView.setVisibility(View.GONE);
                    }
                }

                View view = getView();
                // With comments enabled the rank value uses the link colour, taken from UserInfo
                // when available, and the comment button is offered except for message type
                // "1108". Otherwise the value uses the warning colour, and the button is "read
                // recite" when a task id exists, or "recite answer" unless the type is "1069" or
                // "1047".
                if (detail.getCommentFlag() != null && detail.getCommentFlag() == Constants.EnableFlag.ENABLED) {
                    int color = getResources().getColor(R.color.link_text);
                    UserInfo ui = UserInfo.getInstance();
                    if (ui != null) {
                        color = ui.getLinkTextColor(getActivity());
                    }

                    rankValue.setTextColor(color);
                    if (!"1108".equals(messageType)) {
                        if (view != null) {
                            UIAction.setRightButton(view, R.string.publish_book_comment_title, this);
                        }
                    }
                } else {
                    rankValue.setTextColor(getResources().getColor(R.color.text_warn));
                    if (view != null) {
                        if (!StringUtils.isEmpty(taskId)) {
                            UIAction.setRightButton(view, R.string.read_recite_praxis, this);
                        }else if (!"1069".equals(messageType) && !"1047".equals(messageType)) {
                            UIAction.setRightButton(view, R.string.recite_answer_praxis, this);
                        }
                    }
                }
            }
        }

        // This local shadows the field; getPraxisAdapter creates the field's adapter if needed, so
        // both refer to the same one.
        PraxisAdapter adapter = getPraxisAdapter();
        adapter.setJoinFlag(detail.getJoinFlag());
        adapter.setQuestions(detail.getQuestions());
        adapter.notifyDataSetChanged();

        String imagePath = detail.getDetailContent();
        String contentUrl = detail.getDetailTitle();
        // The detail row is hidden only when the URL, the HTML content and the title are all
        // empty.
        if (StringUtils.isEmpty(detail.getDetailUrl()) && StringUtils.isEmpty(imagePath) && StringUtils.isEmpty(contentUrl)) {
            detailItem.setVisibility(View.GONE);
            if (rankItem != null && rankItem.getVisibility() == View.VISIBLE) {
                UIAction.setBackgroundKeepPadding(rankItem, R.drawable.bg_pref_item_divider_none);
            }

        } else {
            if (rankItem != null && rankItem.getVisibility() == View.VISIBLE) {
                UIAction.setBackgroundKeepPadding(rankItem, R.drawable.bg_pref_item_divider_none);
            }

            detailItem.setVisibility(View.VISIBLE);
            // A detail URL takes precedence over the HTML content, and only in that case are the
            // praxis messages cached for postils. For example, with an empty URL and non-empty
            // content, the content is loaded as styled HTML and messageMap is left as it was.
            if (!StringUtils.isEmpty(detail.getDetailUrl())) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(detail.getDetailUrl());
                cacheMessages(detail.getMessages());

            } else {
                if (StringUtils.isEmpty(imagePath)) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    Utility.loadHtmlWithStyle(webView, imagePath, Constants.PRAXIS_CLASS_PATH);
                }
            }

            if (StringUtils.isEmpty(contentUrl)) {
                detailTitle.setVisibility(View.GONE);
            } else {
                detailTitle.setVisibility(View.VISIBLE);
                detailTitle.setText(contentUrl);
            }

        }
    }

    /**
     * A null or empty list returns early and keeps the old map; otherwise the map is cleared and
     * rebuilt. Messages with no group id take the praxis's group id, which changes the passed
     * Message objects. For a duplicate message id, the first message is kept. praxisDetail must
     * already be set, and bindDetail sets it before calling this.
     */
    private void cacheMessages(List<Message> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (messageMap == null) {
            messageMap = new HashMap<String, Message2>();
        }
        messageMap.clear();

        for (Message msg : list) {
            if (msg.getGroupId() == null && praxisDetail.getGroupId() != null) {
                msg.setGroupId(praxisDetail.getGroupId());
            }
            Message2 msg2 = new Message2();
            Utility.fillModelFromMessage(getActivity(), msg2, msg);

            String msgId = msg2.getMsgId();
            if (!messageMap.containsKey(msgId)) {
                messageMap.put(msgId, msg2);
            }
        }
    }

    /**
     * Adds the two non-selectable header rows, hidden until bindDetail decides to show them. The
     * rank row is clickable only when there is no task id, and its click reaches onClick as
     * R.id.item.
     */
    private void initHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rankHeader = inflater.inflate(R.layout.praxis_rank_title, listView, false);
        rankItem = rankHeader.findViewById(R.id.item);
        arrowView = rankHeader.findViewById(R.id.arrow);
        if (StringUtils.isEmpty(taskId)) {
            rankItem.setOnClickListener(this);
        }
        rankItem.setVisibility(View.GONE);
        rankTitle = (TextView) rankHeader.findViewById(R.id.title);
        rankValue = (TextView) rankHeader.findViewById(R.id.value);
        UIAction.setBackgroundKeepPadding(rankItem, R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(rankHeader, null, false);

        View detailView = inflater.inflate(R.layout.read_detail_heder_view, listView, false);
        detailItem = detailView.findViewById(R.id.item);
        detailTitle = (TextView) detailView.findViewById(R.id.title);
        webView = (MGWebView) detailView.findViewById(R.id.webview);
        // The 1 given here is the message what that handleMessage handles; page scripts reach the
        // interface under the name "jsObj".
        jsInterface = new MGWebView.JsInterface(handler, 1);
        webView.addJavascriptInterface(jsInterface, "jsObj");
        Utility.configureWebView(webView, getActivity());
        detailItem.setVisibility(View.GONE);
        listView.addHeaderView(detailView, null, false);
    }

    /**
     * The adapter is created once. With a group number, role "2" marks the user as teacher, and
     * only a teacher on message type "1069" gets the answer-detail and correction callbacks. The
     * single-image callback is set whenever a group number exists.
     */
    private PraxisAdapter getPraxisAdapter() {
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            if (!StringUtils.isEmpty(groupNumber)) {
                String role = ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, getUserId(), getUserId());
                adapter.setTeacher("2".equals(role));

                if ("1069".equals(messageType) && "2".equals(role)) {
                    adapter.setAnswerDetailListener(this);
                    adapter.setCorrectListener(this);
                }
                adapter.setSingleImageListener(this);
            }
            adapter.setShowLineAuto(true);
            adapter.setDisplayUncorrect(true);
        }
        return adapter;
    }

    /**
     * The type is null by default, "1089" when a task id exists, and the message type whenever one
     * is set. For example, a task id with message type "1108" gives "1108". onActivityCreated
     * repeats the same choice for the cache key.
     */
    private void requestResults() {
        initHandler();
        String type = null;
        if (!StringUtils.isEmpty(taskId)) {
            type = "1089";
        }
        if (!StringUtils.isEmpty(messageType)) {
            type = messageType;
        }
        PraxisManager am = new PraxisManager(getActivity().getApplicationContext());
        am.getPraxisInfo(getUserId(), msgId, type, true, new WeakRefResponseListener(this));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_praxis_list_view, container, false);
    }

    /**
     * The id is not used; the whole praxis JSON and the index are sent to the detail screen.
     */
    @Override
    public void onAnswerDetail(int index, String id) {
        if (praxisDetail == null) {
            return;
        }

        String detail = praxisDetail.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), detail, index);
        PraxisQuestionDetail.setExtraFlag(intent, true);
        startActivity(intent);
    }

    @Override
    public void onImageClick(Question q) {
        // Questions without an image URL do nothing.
        if (q == null || q.getImageUrl() == null) {
            return;
        }

        startActivity(NormalActivity.createPraxisImageIntent(getActivity(), q.toJson()));
    }

    @Override
    public void onItemClick(Question question, int index) {
        if (question == null) {
            return;
        }

        String data = null;
        // For type "17" the detail screen gets the first question of the praxis parsed again from
        // questionId, not the clicked one. If parsing fails or the list is empty, it falls back to
        // the clicked question.
        if ("17".equals(question.getType()) && questionId != null) {
            Praxis pa = Praxis.fromJson(questionId);
            if (pa != null) {
                List<Question> list = pa.getQuestions();
                if (list != null && !list.isEmpty()) {
                    data = list.get(0).toJson();
                }
            }
        }

        if (data == null) {
            data = question.toJson();
        }

        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), data, index);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // praxis result requests
            case 4355:
            case 7942:
                PraxisDetailResp resp2 = (PraxisDetailResp) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    bindDetail(resp2.getPraxis());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Opens the correction screen with request code 1; onActivityResult reloads the results when
     * it returns RESULT_OK.
     */
    @Override
    public void onItemClick9(String seq, String praxisNumber, Question answer) {
        if (praxisDetail == null) {
            return;
        }

        String answerStr = (answer == null) ? "" : answer.toJson();
        startActivityForResult(NormalActivity.createPraxisCorrectIntent(getActivity(), String.valueOf(praxisDetail.getId()), seq, praxisNumber, answerStr), 1);
    }

    @Override
    public void onItemDelete(Question question) {

    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }
        // It always returns false. A null command hides the postil, and a "POSTIL" command uses
        // its content as the message id key; other command types do nothing.
        switch (msg.what) {
            case 1:
                CommandData cmd = (CommandData) msg.obj;
                if (cmd == null) {
                    postilView.setVisibility(View.GONE);
                } else if ("POSTIL".equals(cmd.getType())) {
                    if (messageMap == null || messageMap.isEmpty()) {
                        postilView.setVisibility(View.GONE);
                        return false;
                    }
                    Message2 msg2 = messageMap.get(cmd.getContent());
                    if (msg2 == null) {
                        postilView.setVisibility(View.GONE);
                        return false;
                    }
                    showPostil(msg2);
                }
                break;

        }
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        boolean back = false;
        // The back press is consumed only when the postil is visible and enabled, and it then just
        // hides the postil.
        if (postilView != null && postilView.isShown() && postilView.isEnabled()) {
            postilView.setVisibility(View.GONE);
            back = true;
        }
        return back;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        String type = null;
        if (!StringUtils.isEmpty(taskId)) {
            type = "1089";
        }
        if (!StringUtils.isEmpty(messageType)) {
            type = messageType;
        }
        // The cache key is built from the user id, the type chosen as in requestResults, and
        // msgId; cached data is shown before the fresh request goes out.
        String key = PraxisManager.buildFileKey(userId, type, null, msgId, null, null, null, null, null, null, null);
        Object object = Utility.loadCacheJson(getActivity(), getUserId(), key, PraxisDetailResp.class);
        if (object != null && ((PraxisDetailResp) object).getCode() == 1) {
            bindDetail(((PraxisDetailResp) object).getPraxis());
        }
        requestResults();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // -1 is Activity.RESULT_OK; other results are passed on to the base class.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                requestResults();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_btn) {
            // The button acts only when a task id or message type exists and a praxis is bound. It
            // checks the comment flag again, as bindDetail did when choosing the button, to pick
            // between the comment screen and answering again.
            if ((! StringUtils.isEmpty(taskId) || ! StringUtils.isEmpty(messageType)) && praxisDetail != null) {
                if (praxisDetail.getCommentFlag() != null && Constants.EnableFlag.ENABLED == praxisDetail.getCommentFlag()) {
                    // comment
                    ContentQueries.GroupInfo2 g2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
                    // The comment screen opens only when the group lookup returns a row, since its
                    // id, number, name and type are passed on.
                    if (g2 != null) {
                        startActivity(NormalActivity.createBookCommentIntent(getActivity(), bookId, bookName, 
                                g2.getGroupId(), g2.getGroupNumber(), g2.getGroupName(), g2.getGroupType()));
                    }

                } else {
                    // do praxis
                    closeSelf();
                    if ("1108".equals(messageType) || "1069".equals(messageType)) {
                        Intent intent = NormalActivity.createPraxisAnswerIntent(getActivity(), groupNumber, msgId, messageType);
                        intent.putExtra("text", praxisDetail.toJson());
                        intent.putExtra("message_type", messageType);
                        startActivity(intent);
                    } else {
                        startActivity(NormalActivity.createDoPraxisIntent(getActivity(), groupNumber, taskId, messageType, taskId, bookId, bookName));
                    }
                }
            }

        } else if (id == R.id.item) {
            // Rank row click: opens the rank list for this group and message.
            startActivity(NormalActivity.createPraxisRankIntent(getActivity(), groupNumber, msgId, ""));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs its arguments; the book id and name are read only when "task_id" is
        // present.
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        if (args.containsKey("task_id")) {
            taskId = args.getString("task_id");
            bookId = args.getString("book_id");
            bookName = args.getString("book_name");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }

        // With neither a task id nor a message id there is nothing to load, so the screen closes
        // itself.
        if (StringUtils.isEmpty(taskId) && StringUtils.isEmpty(msgId)) {
            closeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // postilView is set in onViewCreated. The web view is destroyed here, and a new view gets
        // a fresh one from initHeaderViews.
        postilView.clearAll();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);

        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The headers are added before setAdapter, since older Android versions reject
        // addHeaderView after an adapter is set.
        initHeaderViews();
        listView.setAdapter(getPraxisAdapter());

        postilView = (PostilView)view.findViewById(R.id.postil_view);
        // The postil stays hidden until the page sends a "POSTIL" command.
        postilView.setVisibility(View.GONE);
    }
}
