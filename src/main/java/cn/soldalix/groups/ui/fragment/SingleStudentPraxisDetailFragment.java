/*
 * Shows one student's praxis answers: a question list with two header rows above it, one for the
 * description and one for the content. onCreate reads the arguments, and onViewCreated sets up the
 * list and, if the postil stub exists, the headers and web view. onActivityCreated sends the
 * request, and handleResponse passes a code 1 reply to bindPraxisDetail. For URL content the
 * praxis messages are kept in postilMap by id. The jsObj interface is built with handler39 and
 * code 1, and handler39 shows the message matching a POSTIL id. Back press closes that overlay
 * first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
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
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

@FragmentName("SingleStudentPraxisDetailFragment")
public class SingleStudentPraxisDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        PraxisSingleImageView.ImageClickListener, PraxisView.ItemActionListener, BackPressHandler {

    /**
     * Sent with contactId and the user id in the detail request; read from the msg_id argument.
     */
    private String msgId;
    private String contactId;
    private ListView listView;
    private String subTitle;
    private PraxisAdapter adapter;
    private View headerItemView;
    private TextView headerTitleView;
    private TextView headerValueView;
    private View contentItemView;
    private TextView contentTitleView;
    private MGWebView webView;
    /**
     * Read from the from_vc argument; it picks the layout in getLayoutId and decides whether
     * parentId and groupNumber are read.
     */
    private boolean fromVc;
    private String parentId;
    /**
     * Passed to the postil view when a postil is shown; it stays null unless fromVc is true.
     */
    private String groupNumber;
    /**
     * Non-null only after the postil stub inflates; it also decides whether the JS bridge is added
     * and whether back press closes an overlay.
     */
    private PostilView postilView;
    private MGWebView.JsInterface jsInterface;
    // 有批注的消息集合
    private HashMap<String, Message2> postilMap;
    // 消息缺少msgId时补用的msgId
    private Long praxisId;
    // 处理网页中批注点击的回调
    private Handler handler39 = new Handler(new Handler.Callback() {
        // Runs on the main thread. what 1 is the code given to the JsInterface in addHeaderViews.
        // Any lookup miss hides the overlay instead of leaving a stale postil showing. Returning
        // false lets the message go on to the Handler's own handleMessage.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommandData data = (CommandData) msg.obj;
                    if (data == null) {
                        postilView.setVisibility(View.GONE);
                        break;
                    }
                    if ("POSTIL".equals(data.getType())) {
                        if (postilMap == null || postilMap.isEmpty()) {
                            postilView.setVisibility(View.GONE);
                            break;
                        }
                        Message2 m = postilMap.get(data.getId());
                        if (m == null) {
                            postilView.setVisibility(View.GONE);
                            break;
                        }
                        showPostil(m);
                    }
                    break;
            }
            return false;
        }
    });

    private void showPostil(Message2 message2) {
        postilView.bindMessage(this, getUserId2(), groupNumber, message2);
    }

    /**
     * A null praxis leaves every view as it is, so the headers stay hidden from addHeaderViews. The
     * description header shows only when describe is non-empty. The remark alone never shows it.
     */
    private void bindPraxisDetail(Praxis praxis) {
        if (praxis != null) {
            String describe = praxis.getDescribe();
            if (StringUtils.isEmpty(describe)) {
                headerItemView.setVisibility(View.GONE);
            } else {
                headerItemView.setVisibility(View.VISIBLE);
                headerTitleView.setText(StringUtils.nullToEmpty(describe));
                headerValueView.setText(StringUtils.nullToEmpty(praxis.getRemark()));
            }
            // The local name shadows the field but getAdapter returns the same instance already
            // set on the list, so notifyDataSetChanged redraws the rows below the headers.
            PraxisAdapter adapter = getAdapter();
            adapter.setShowLineAuto(true);
            adapter.setJoinFlag(praxis.isJoinFlag());
            adapter.setQuestions(praxis.getQuestions());
            adapter.notifyDataSetChanged();

            String content = praxis.getContent();
            String title = praxis.getTitle();
            if (StringUtils.isEmpty(praxis.getUrl())
                    && StringUtils.isEmpty(content)
                    && StringUtils.isEmpty(title)) {
                contentItemView.setVisibility(View.GONE);
            } else {
                contentItemView.setVisibility(View.VISIBLE);
                // A URL takes priority over inline content: when both are set only the URL loads.
                // praxisId must be set before bindMessages so messages without a msgId can borrow
                // it.
                if (!StringUtils.isEmpty(praxis.getUrl())) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(praxis.getUrl());
                    praxisId = praxis.getMsgId();
                    bindMessages(praxis.getMessages());
                } else if (StringUtils.isEmpty(content)) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    // Inline HTML is loaded with the style from Constants.PRAXIS_CLASS_PATH;
                    // postils are not bound on this path, so postilMap keeps whatever it held
                    // before.
                    Utility.loadHtmlWithStyle(webView, content, Constants.PRAXIS_CLASS_PATH);
                }
                if (StringUtils.isEmpty(title)) {
                    contentTitleView.setVisibility(View.GONE);
                } else {
                    contentTitleView.setVisibility(View.VISIBLE);
                    contentTitleView.setText(title);
                }
            }
        }
    }

    private void bindMessages(List<cn.soldalix.groups.logic.transport.data.Message> messages) {
        // A null or empty list leaves postilMap as it was; a non-empty one replaces its whole
        // content.
        if (messages != null && !messages.isEmpty()) {
            if (postilMap == null) {
                postilMap = new HashMap<>();
            }
            postilMap.clear();
            for (cn.soldalix.groups.logic.transport.data.Message message : messages) {
                // The fallback id is set on the transport message before conversion, so
                // fillModelFromMessage sees it.
                if (message.getMsgId() == null && praxisId != null) {
                    message.setMsgId(praxisId);
                }
                Message2 message2 = new Message2();
                Utility.fillModelFromMessage(getActivity(), message2, message);
                String id = message2.getId();
                // On duplicate ids the first message wins and later ones are dropped: ids a, b, a
                // give two entries, the first a and b.
                if (!postilMap.containsKey(id)) {
                    postilMap.put(id, message2);
                }
            }
        }
    }

    private void addHeaderViews() {
        // Description row: it starts hidden and its arrow is always hidden; bindPraxisDetail shows
        // the row only when there is a describe.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.praxis_rank_title, listView, false);
        headerItemView = view.findViewById(R.id.item);
        headerItemView.setVisibility(View.GONE);
        headerTitleView = (TextView) view.findViewById(R.id.title);
        headerValueView = (TextView) view.findViewById(R.id.value);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        // Added as a non-selectable header, so taps on it are not treated as list item clicks.
        listView.addHeaderView(view, listView, false);

        View textView = LayoutInflater.from(getActivity())
                .inflate(R.layout.read_detail_heder_view,
                        listView, false);
        contentItemView = textView.findViewById(R.id.item);
        contentTitleView = (TextView) textView.findViewById(R.id.title);

        webView = (MGWebView) textView.findViewById(R.id.webview);
        // The JS bridge is added only when the overlay exists, because handler39 calls postilView
        // without a null check.
        if (postilView != null) {
            jsInterface = new MGWebView.JsInterface(handler39, 1);
            webView.addJavascriptInterface(jsInterface, "jsObj");
        }
        Utility.configureWebView(webView, getActivity());

        // The content row stays hidden until a reply with a URL, content or title arrives.
        contentItemView.setVisibility(View.GONE);
        listView.addHeaderView(textView, headerItemView, false);
    }

    /**
     * Built lazily once; onViewCreated sets this instance on the list and bindPraxisDetail refills
     * it, so both must see the same object.
     */
    private PraxisAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            adapter.setDisplayUncorrect(true);
        }
        return adapter;
    }

    protected int getLayoutId() {
        // fromVc true selects action_bar_sub_list_view, otherwise pref_sub_list_view.
        return !fromVc ? R.layout.pref_sub_list_view : R.layout.action_bar_sub_list_view;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);
        UIAction.setSubTitleText(this, subTitle);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
        // If the stub is missing, addHeaderViews never runs. Then headerItemView, contentItemView
        // and webView stay null, and bindPraxisDetail would throw on them.
        ViewStub stub = (ViewStub) view.findViewById(R.id.postil_stub);
        if (stub != null) {
            View v = stub.inflate();
            if (v != null) {
                postilView = (PostilView) v.findViewById(R.id.postil_view);
                addHeaderViews();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        // The manager gets the application context, not the activity; the reply comes back through
        // handleResponse.
        PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
        manager.getPraxisInfoByStudent(getUserId2(), msgId, contactId, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView is null when addHeaderViews never ran, hence the check before destroying it.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a fragment created without a bundle throws here.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        contactId = bundle.getString("contact_id");
        subTitle = bundle.getString("sub_title");
        fromVc = bundle.getBoolean("from_vc");
        // parentId and groupNumber are read only for fromVc; otherwise they keep their null
        // defaults.
        if (fromVc) {
            parentId = bundle.getString("parent_id");
            groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // A reply can arrive after the fragment is detached; the views are not touched then.
        if (!isAdded()) {
            return;
        }
        // For 4358, code 1 binds the praxis and breaks to the trailing super call, while missing
        // data or another code shows the error and returns. Other ids also reach that trailing
        // call.
        switch (response.getRequestInfo().getRequestId()) {
            case 4358:
                PraxisDetailResp data = (PraxisDetailResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    bindPraxisDetail(data.getPraxis());
                    break;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onImageClick(Question item) {
        // Questions without an id are ignored; the rest open in NormalActivity as their JSON.
        if (item == null || item.getId() == null) {
            return;
        }
        startActivity(NormalActivity.createTextIntent2(getActivity(), item.toJson41()));
    }

    @Override
    public void onItemDelete(Question item) {
    }

    @Override
    public void onItemClick8(Question item, int targetWidth) {
        if (item == null) {
            return;
        }
        String json41 = item.toJson41();

        // The row's targetWidth is passed on, and setDispUncorrect(true) matches the adapter's
        // setDisplayUncorrect(true).
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json41, targetWidth);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow is registered with this listener, through setLeftImageButton.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible, enabled overlay is hidden and true reports the press as handled; otherwise
        // false leaves normal back handling to run.
        if (postilView != null && postilView.isShown() && postilView.isEnabled()) {
            postilView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
