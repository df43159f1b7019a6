/*
 * Shows a praxis and its questions to a teacher. onCreate reads the group number, msg id and
 * navigation flags from the arguments, and onViewCreated sets up the list and the optional postil
 * panel. onActivityCreated then calls loadAnswers, whose reply arrives in handleResponse and is
 * drawn by showPraxis. bindPraxisInfo adds two list headers on first use, a result row and a
 * detail block with a web view, and when the praxis has a URL it caches its messages keyed by
 * message type. The web view's JsInterface is built with messageHandler and the value 2; a POSTIL
 * command arriving there picks a cached message and shows it in the postil panel.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;

@FragmentName("PraxisTeacherFragment")
public class PraxisTeacherFragment extends PlainListFragment implements View.OnClickListener, PraxisCorrectView.OnItemClickListener,
        PraxisOptionsView.AnswerDetailListener, PraxisView.ItemActionListener, BackPressHandler {

    private String msgId;
    private String groupNumber;

    private PraxisAdapter answerAdapter;

    /**
     * Maps a message type to the first converted message of that type; rebuilt by cacheMessages
     * and read when a POSTIL command arrives.
     */
    private HashMap<String, Message2> messageMap;
    private MGWebView webView;
    private PostilView postilView;

    private View emptyView;
    private ProgressBar loadProgress;

    private MGWebView.JsInterface jsBridge;

    /**
     * Set only in showPraxis from the loaded praxis, so it is null until the first successful
     * reply; it is passed into the answer-detail and question intents.
     */
    private String praxisId;

    private boolean fromVc;

    private String parentId;

    private View headItem;
    private TextView headTitle;
    private TextView headValue;

    private View detailItem;
    private TextView detailTitle;

    /**
     * Holds the praxis remark, sent as the title extra when the result row or the right title
     * button opens the message text screen.
     */
    private String resultTitle = "";

    private String messageType;

    /**
     * Taken from the praxis msgId when the praxis has a URL, and written into any cached message
     * whose own class id is null.
     */
    private Long classId;

    /**
     * A Handler built with only a Callback is tied to the looper of the thread that creates the
     * fragment; returning false lets Handler's own handleMessage run after the callback.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    // 不做处理
                    break;
                case 2:
                    CommandData data = (CommandData) msg.obj;
                    // A null command hides the panel, while commands of any type other than POSTIL
                    // are ignored and leave the panel as it was.
                    if (data == null) {
                        postilView.setVisibility(View.GONE);
                    } else if ("POSTIL".equals(data.getType())) {
                        // With no cached messages (no URL, or the praxis had no messages) there is
                        // nothing to show, so the panel is hidden.
                        if (messageMap != null && !messageMap.isEmpty()) {
                            Message2 message = messageMap.get(data.getContent());
                            if (message == null) {
                                postilView.setVisibility(View.GONE);
                            } else {
                                showPostil(message);
                            }
                        } else {
                            postilView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);

        loadProgress = ((ProgressBar) view.findViewById(R.id.load_progress));
        emptyView = view.findViewById(R.id.empty_view);

        getListView().setAdapter(getAnswerAdapter());

        // The postil stub is optional. If it is missing, postilView stays null, bindPraxisInfo
        // adds no JavaScript bridge, and onBackPressed never consumes a press.
        ViewStub detailStub = (ViewStub) view.findViewById(R.id.postil_stub);
        if (detailStub != null) {
            View v = detailStub.inflate();
            if (v != null) {
                postilView = (PostilView) v.findViewById(R.id.postil_view);
            }
        }
    }

    private void showPostil(Message2 message) {
        postilView.bindMessage(this, getCurrentUserId(), groupNumber, message);
    }

    private void cacheMessages(List<cn.soldalix.groups.logic.transport.data.Message> messages) {
        // Null or empty input returns early, so an earlier cache is kept rather than cleared.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messageMap == null) {
            messageMap = new HashMap<String, Message2>();
        }
        // Cleared on each non-empty call so a reload replaces the previous praxis's messages
        // instead of mixing with them.
        messageMap.clear();

        for (cn.soldalix.groups.logic.transport.data.Message m : messages) {
            if (m.getClassId() == null) {
                if(classId != null) {
                    m.setClassId(classId);
                }
            }
            Message2 m2 = new Message2();
            Utility.fillModelFromMessage(getActivity(), m2, m);
            // The conversion does not copy msgType, so it is read from the message itself.
            String subType = m.getMsgType();
            // When types repeat, the first message in list order wins. For example, types A, B, A
            // cache the first A and B, and the second A is dropped.
            if (!messageMap.containsKey(subType)) {
                messageMap.put(subType, m2);
            }
        }
    }

    private void bindPraxisInfo(Praxis praxis) {
        // headTitle serves as the marker that the headers exist. It is null on a new view because
        // onDestroyView clears it, so the headers are inflated and added once per view.
        if (headTitle == null) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View v = li.inflate(R.layout.praxis_teacher_head_view, getListView(), false);

            // Added with isSelectable false, so the header row does not act as a selectable list
            // item.
            getListView().addHeaderView(v, null, false);

            headItem = v.findViewById(R.id.item);
            headItem.setOnClickListener(this);
            headTitle = (TextView) v.findViewById(R.id.title);
            headValue = (TextView) v.findViewById(R.id.value);

            View detailView = li.inflate(R.layout.read_detail_heder_view, getListView(), false);
            detailItem = detailView.findViewById(R.id.item);
            detailTitle = (TextView) detailView.findViewById(R.id.title);

            webView = (MGWebView) detailView.findViewById(R.id.webview);
            // The bridge depends on postilView, which initViews set during onViewCreated, before
            // loadAnswers could deliver any reply.
            if (postilView != null) {
                jsBridge = new MGWebView.JsInterface(messageHandler, 2);
                webView.addJavascriptInterface(jsBridge, "jsObj");
            }
            Utility.configureWebView(webView, getActivity());

            // Kept hidden until the checks below find a URL, content or title.
            detailItem.setVisibility(View.GONE);
            getListView().addHeaderView(detailView, null, false);
        }

        String resultDescribe = praxis.getDescribe();
        String result = praxis.getRemark();
        // The head row appears only when there is a describe text; a remark alone does not show
        // it, although it still becomes resultTitle below.
        if (!StringUtils.isEmpty(resultDescribe)) {
            headItem.setVisibility(View.VISIBLE);
            headTitle.setText(StringUtils.nullToEmpty(resultDescribe));
            headValue.setText(StringUtils.nullToEmpty(result));
        } else {
            headItem.setVisibility(View.GONE);
        }

        resultTitle = StringUtils.nullToEmpty(result);

        String content = praxis.getContent();
        String title = praxis.getTitle();

        // The detail block shows when any of URL, content or title is present. A URL takes
        // precedence: with both URL and content set, only the URL loads, and only on that path are
        // messages cached for postils. For example, an empty URL with content set loads that HTML
        // with the praxis style path.
        if (StringUtils.isEmpty(praxis.getUrl()) && StringUtils.isEmpty(content) && StringUtils.isEmpty(title)) {
            detailItem.setVisibility(View.GONE);
        } else {
            detailItem.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(praxis.getUrl())) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(praxis.getUrl());

                // Must be set before cacheMessages, which reads classId to fill in missing class
                // ids.
                classId = praxis.getMsgId();
                cacheMessages(praxis.getMessages());
            } else if (StringUtils.isEmpty(content)) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
                Utility.loadHtmlWithStyle(webView, content, Constants.PRAXIS_CLASS_PATH);
            }
            if (!StringUtils.isEmpty(title)) {
                detailTitle.setVisibility(View.VISIBLE);
                detailTitle.setText(title);
            } else {
                detailTitle.setVisibility(View.GONE);
            }
        }
    }

    private PraxisAdapter getAnswerAdapter() {
        if (answerAdapter == null) {
            // Created once and kept, so initViews, showPraxis and onAnswerDetail all work on the
            // same item list.
            answerAdapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            answerAdapter.setAnswerDetailListener(this);
            answerAdapter.setCorrectListener(this);
            answerAdapter.setTeacher(true);
        }

        return answerAdapter;
    }

    private void loadAnswers() {
        // The progress bar shows during the request, and handleResponse hides it when any reply
        // arrives while the fragment is added.
        ViewUtil.hide(emptyView);
        ViewUtil.show(loadProgress);
        initHandler();
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        // The listener wraps this fragment, and the reply is delivered to handleResponse.
        praxisManager.getPraxisDetailList(getCurrentUserId(), msgId, "praxis_answer", false, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_teacher, container, false);
    }

    @Override
    public void onAnswerDetail(int position, String questionId) {
        String type = "";
        // Guards against a stale position: if the items are null or the position is past the end,
        // type stays empty and the generic option screen opens.
        List<Question> questions = getAnswerAdapter().getItems();
        if (questions != null) {
            if (position < questions.size()) {
                type = questions.get(position).getType();
            }
        }
        // Type "12" uses a separate intent builder that also carries the type and position. Under
        // from_vc it adds the group number explicitly, whereas the other branch passes groupNumber
        // straight into createPraxisOptionIntent.
        if ("12".equals(type)) {
            Intent intent = NormalActivity.buildPraxisOptionIntent(getActivity(), praxisId, questionId, type, position);
            if (fromVc) {
                NormalActivity.putFromVc(intent, true);
                NormalActivity.putParentId(intent, parentId);
                NormalActivity.putGroupNumber(intent, groupNumber);
            }
            startActivity(intent);
        } else {
            Intent intent = NormalActivity.createPraxisOptionIntent(getActivity(), praxisId, questionId, groupNumber);
            if (fromVc) {
                NormalActivity.putFromVc(intent, true);
                NormalActivity.putParentId(intent, parentId);
            }
            startActivity(intent);
        }
    }

    public void showPraxis(Praxis praxis) {
        // This is the only place praxisId is set, so answer-detail and question taps before the
        // first reply build intents with a null id.
        praxisId = String.valueOf(praxis.getId());
        bindPraxisInfo(praxis);
        PraxisAdapter adapter = getAnswerAdapter();
        // The adapter's items are replaced as a whole and then redrawn; the headers were already
        // added by bindPraxisInfo, so they stay above the questions.
        adapter.setJoinFlag(praxis.isJoinFlag());
        adapter.setShowJoinCount(true);
        adapter.setItems(praxis.getQuestions());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Question question, int position) {
        if (question == null) {
            return;
        }
        String data = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), data, position);
        PraxisQuestionDetail.setExtraFlag(intent, true);
        if (fromVc) {
            NormalActivity.putFromVc(intent, true);
            NormalActivity.putParentId(intent, parentId);
            NormalActivity.putGroupNumber(intent, groupNumber);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick9(String questionId, String type, Question question) {
        String data = "";
        if (question != null) {
            data = question.toJson();
        }
        // Types "2" and "3" open a screen without the praxis id or any from_vc extras. Every other
        // type opens the question screen for a result with request code 1, and onActivityResult
        // reloads the answers when it returns OK.
        if ("2".equals(type) || "3".equals(type)) {
            startActivity(NormalActivity.buildPraxisIntent(getActivity(), questionId, type));
        } else {
            Intent intent = NormalActivity.createPraxisQuestionIntent(getActivity(), praxisId, questionId, type, data);
            if (fromVc) {
                NormalActivity.putParentId(intent, parentId);
                NormalActivity.putGroupNumber(intent, groupNumber);
                NormalActivity.putFromVc(intent, true);
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemDelete(Question question) {

    }

    @Override
    protected int getListMode() {
        return -1;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when the postil panel is on screen and enabled; in that
        // case it is hidden and true is returned, otherwise false.
        boolean visible = postilView != null && postilView.isShown() && postilView.isEnabled();
        boolean isShown = false;
        if (visible) {
            postilView.setVisibility(View.GONE);
            isShown = true;
        }
        return isShown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAnswers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reloads. Non-OK results go to the superclass, and OK
        // results with any other code are ignored.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        loadAnswers();
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            ViewUtil.hide(loadProgress);
            // Only replies with request id 4371 are handled here; all other ids go to the
            // superclass.
            final int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 4371:
                    PraxisDetailResp r = (PraxisDetailResp) response.getData();
                    // Code 1 with a praxis fills the screen. Code 1 without a praxis, or any other
                    // code, hides the list and shows the empty view, and only the second case also
                    // shows an error.
                    if (r != null && r.getCode() == 1) {
                        Praxis praxis = r.getPraxis();
                        if (praxis == null) {
                            ViewUtil.hide(getListView());
                            ViewUtil.show(emptyView);
                            return;
                        }
                        showPraxis(praxis);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        ViewUtil.hide(getListView());
                        ViewUtil.show(emptyView);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn || id == R.id.item) {
            Intent intent = NormalActivity.createMessageTextIntent(getActivity(), groupNumber, msgId, "");
            if (fromVc) {
                NormalActivity.putFromVc(intent, true);
                NormalActivity.putParentId(intent, parentId);
            }
            // Only message type "1208" is forwarded as an extra; other types send none.
            if ("1208".equals(messageType)) {
                intent.putExtra("message_type", messageType);
            }
            intent.putExtra("title", resultTitle);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present. group_number and msg_id feed every request and intent,
        // and parent_id is read only under from_vc, so otherwise it stays null.
        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        msgId = data.getString("msg_id");
        fromVc = data.getBoolean("from_vc");
        if (fromVc) {
            parentId = data.getString("parent_id");
        }
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view; headTitle is cleared so a new view re-inflates
        // the headers and a new WebView.
        super.onDestroyView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        headTitle = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
