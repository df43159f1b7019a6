/*
 * Shows the detail of one pushed message. onCreate reads the message id, type and group from the
 * arguments. onViewCreated sets the title and finds the views. onActivityCreated then builds a
 * JSON query and sends it through MessageManager.queryModel with request id 1070, and
 * handleResponse fills the views with the result. The views are looked up before the request is
 * sent, so the response handler can use them. Type "1181" renders HTML in the web view, while type
 * "1186" shows plain text and can take its title from the message's parsed JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.AppRecord;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 范文推送消息详情页面
 */
@FragmentName(value = "PushSetModelEssayDetialMessageFragment")
public class PushSetModelEssayDetailFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Made visible only after a non-null message has been received.
     */
    private View rootView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView authorInfoView;
    private ExpandTextView contentTextView;
    private MGWebView webView;
    private View emptyView;
    // 群组号
    private String groupNumber;
    /**
     * Kept so that onDestroy can cancel the query if the fragment goes away before the response
     * arrives.
     */
    private Call<MessageListResp> requestCall;

    /**
     * Required: an empty value closes the page in both onCreate and onActivityCreated, and it must
     * parse as a long because it becomes the query message's id.
     */
    private String msgId;
    /**
     * Chooses the rendering: "1181" goes to the web view as HTML, "1186" goes to the text view
     * with the JSON title, and any other value shows no body.
     */
    private String messageType;
    private String groupName;

    /**
     * Looked up in onCreate only when a message type is given; its name, when present, becomes
     * part of the page title in onViewCreated.
     */
    private AppRecord messageTypeInfo;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_set_model_esssay_message_detial_view, container, false);
        return view;
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment is detached, when getString and the views can
        // no longer be used, so it is dropped.
        if (!isAdded()) {
            return;
        }
        // 1070 is the request id passed to queryModel in onActivityCreated; any other id is left
        // to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 1070: {
                MessageListResp resp = (MessageListResp) response.getData();
                // The progress bar is hidden for every outcome, success or failure.
                progressBar.setVisibility(View.GONE);
                // Only code 1 counts as success; a null response or any other code shows the empty
                // view.
                if (resp != null && resp.getCode() == 1) {
                    List<Message> messageList = resp.getMessages();
                    if (messageList == null || messageList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Only the first message of the list is displayed.
                    Message message = messageList.get(0);
                    if (message == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }

                    rootView.setVisibility(View.VISIBLE);
                    if ("1181".equals(messageType) && !StringUtils.isEmpty(message.getTitle())) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(StringUtils.nullToEmpty(message.getTitle()));
                    }
                    titleView.setText(StringUtils.nullToEmpty(message.getTitle()));
                    // Stays null when the message has no JSON or it does not parse, which keeps
                    // the author line hidden.
                    StringBuilder authorInfo = null;
                    if(!StringUtils.isEmpty(message.getMsgJson())){
                        // A null parse result skips the title, author and class handling entirely.
                        DataRecord dataRecord = DataRecord.parse(message.getMsgJson());
                        if(dataRecord != null){
                            if ("1186".equals(messageType)&& !StringUtils.isEmpty(dataRecord.getTitle())) {
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(StringUtils.nullToEmpty(dataRecord.getTitle()));
                            }

                            // Once the JSON parses, an author is always present, either the given
                            // one or the default creator string; a non-empty class is appended
                            // after two spaces, so author "A" with class "B" gives "A  B".
                            if(!StringUtils.isEmpty(dataRecord.getAuthor())) {
                                if (authorInfo == null) {
                                    authorInfo = new StringBuilder();
                                }
                                authorInfo.append(dataRecord.getAuthor());
                            } else {
                                if (authorInfo == null) {
                                    authorInfo = new StringBuilder();
                                }
                                authorInfo.append(getString(R.string.model_essay_default_creater));
                            }

                            if(!StringUtils.isEmpty(dataRecord.getSchoolClass())){
                                if (authorInfo == null) {
                                    authorInfo = new StringBuilder();
                                }
                                authorInfo.append("  ").append(dataRecord.getSchoolClass());
                            }
                        }
                    }

                    // Passed through the model_essay_creater format string, and shown only when
                    // non-empty.
                    if (authorInfo != null && !StringUtils.isEmpty(authorInfo.toString())) {
                        authorInfoView.setVisibility(View.VISIBLE);
                        authorInfoView.setText(getString(R.string.model_essay_creater, authorInfo.toString()));
                    }

                    if("1181".equals(messageType) && !StringUtils.isEmpty(message.getHtmlContent())) {
                        String contentHtml = message.getHtmlContent();
                        // Newlines become <br> so they survive HTML rendering; \n and \r are
                        // replaced separately, so "a\r\nb" becomes "a\r<br>b" and then
                        // "a<br><br>b".
                        if (contentHtml.contains("\n")) {
                            contentHtml = contentHtml.replaceAll("\\n", "<br>");
                        }
                        if(contentHtml.contains("\r")) {
                            contentHtml = contentHtml.replaceAll("\\r", "<br>");
                        }
                        Utility.loadHtmlContent(webView, contentHtml);
                    }else{
                        if("1186".equals(messageType)){
                            contentTextView.setVisibility(View.VISIBLE);
                            contentTextView.setText(StringUtils.nullToEmpty(message.getContent()));
                        }
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Message message = new Message();
        // Checked again because the query cannot be built without an id.
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        } else {
            // Long.valueOf throws NumberFormatException for a non-numeric id.
            message.setId(Long.valueOf(msgId));
            Utility.fillMessageSender(message);
            message.setGroupId(groupNumber);
            // Each query gets a new ref id from MessageManager.
            message.setRefId(MessageManager.newUuid());
            String jsonBody = message.toJsonString();
            RequestBody requestBody = null;
            if (!StringUtils.isEmpty(jsonBody)) {
                requestBody = Utility.buildJsonRequestBody(jsonBody);
            }
            // When no body can be built, no request is sent and handleResponse never runs for this
            // page.
            if (requestBody != null) {
                initHandler();
                requestCall = MessageManager.getInstance(getActivity().getApplicationContext())
                        .queryModel(getUserId2(), 1070, msgId, groupNumber, requestBody, new WeakRefResponseListener(this));
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        msgId = data.getString("msg_id");
        messageType = data.getString("message_type");
        groupName = data.getString("media_type");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        }

        if(!StringUtils.isEmpty(messageType)){
            messageTypeInfo = AppRecord.findByUserAndType(getActivity(), getUserId2(), messageType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress bar reference is dropped and any pending query is cancelled so that no
        // callback arrives for this page.
        if (progressBar != null) {
            progressBar = null;
        }
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //显示获取到的模板名称
        if (messageTypeInfo != null && !StringUtils.isEmpty(messageTypeInfo.getName())) {
            String name = messageTypeInfo.getName();
            UIAction.setFragmentTitle(this, getString(R.string.view_message_title_format, name));
        } else {
            if ("1181".equals(messageType)) {
                UIAction.setFragmentTitleRes(this, R.string.default_model_essay_detial_tittle);
            } else {
                UIAction.setFragmentTitleRes(this, R.string.view_message_title);
            }
        }

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        rootView = view.findViewById(R.id.root_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        titleView = (TextView) view.findViewById(R.id.title);
        authorInfoView = (TextView) view.findViewById(R.id.author_info);
        contentTextView = (ExpandTextView) view.findViewById(R.id.content_text);
        webView = (MGWebView) view.findViewById(R.id.webview);
        emptyView = view.findViewById(R.id.empty_view);
        // Configured here, before handleResponse loads any HTML into the web view.
        WebSettings webSettings = webView.getSettings();
        // 设置WebView是否支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView是否可以使用其内置的缩放机制
        webSettings.setSupportZoom(false);
        //开启DOM存储功能
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MGWebView.PageWebViewClient());
    }
}
