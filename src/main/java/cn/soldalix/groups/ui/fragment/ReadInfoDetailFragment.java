/*
 * Shows one reading course's exercise: a header with a title and web content above a list of
 * questions, plus an annotation panel driven from the web page. onCreate reads the arguments, and
 * onViewCreated builds the header, adapter, JavaScript bridge and hidden panel. onActivityCreated
 * binds any cached response before asking the server again, and both results go through
 * bindCourseDetail. That method also fills messageMap, which the handler reads when the page sends
 * a POSTIL command. The right button publishes a push message for the course, and the screen
 * finishes with a result once the server accepts it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

@FragmentName("ReadInfoDetailFragment")
public class ReadInfoDetailFragment extends PlainListFragment implements
        PraxisView.ItemActionListener, BackPressHandler {

    /**
     * Course id from the arguments, used in the cache key, in the detail request and, as a number,
     * in the published push message.
     */
    private String categoryId;
    private PostilView postilView;
    private View headerItem;
    private TextView titleText;
    private MGWebView webView;
    private PraxisAdapter praxisAdapter;
    private String groupNumber;
    private String title;
    private boolean isHomeWorkPushSet;
    private boolean fromVc;
    /**
     * Annotation messages keyed by msgType; bindCourseDetail fills it and the handler reads it.
     */
    private HashMap<String, Message2> messageMap;

    // Web上JavaScript接口对象
    private MGWebView.JsInterface jsInterface;

    /**
     * Receives commands from the JavaScript interface, which is built with this handler and the
     * value 1. A null command or an unknown key hides the annotation panel, and command types
     * other than POSTIL are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommandData command = (CommandData) msg.obj;
                    if (command == null) {
                        postilView.setVisibility(View.GONE);
                    } else {
                        // The command content must equal a message's msgType, the key
                        // bindCourseDetail stores under.
                        if ("POSTIL".equals(command.getType())) {
                            if (messageMap == null || messageMap.isEmpty()) {
                                postilView.setVisibility(View.GONE);
                                return false;
                            }
                            Message2 message = messageMap.get(command.getContent());
                            if (message == null) {
                                postilView.setVisibility(View.GONE);
                                return false;
                            }
                            postilView.bindMessage(ReadInfoDetailFragment.this, getUserId2(), groupNumber,message);
                        }
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Applies a CourseResp, cached or fresh, to the header, the question list and messageMap. It
     * can run twice, so each step overwrites what the earlier call set.
     */
    private void bindCourseDetail(CourseResp resp) {
        PraxisAdapter adapter = getPraxisAdapter();
        Praxis praxis = resp.getPraxis();
        if (praxis == null) {
            adapter.setQuestions(null);
            headerItem.setVisibility(View.GONE);
        } else {
            adapter.setQuestions(praxis.getQuestions());
            // A URL takes precedence over inline HTML, and the header stays hidden when neither is
            // present.
            if (!StringUtils.isEmpty(praxis.getUrl())) {
                headerItem.setVisibility(View.VISIBLE);
                webView.loadUrl(praxis.getUrl());
            } else if (!StringUtils.isEmpty(praxis.getContent())) {
                headerItem.setVisibility(View.VISIBLE);
                Utility.loadHtmlWithStyle(webView, praxis.getContent(), Constants.PRAXIS_CLASS_PATH);
            } else {
                headerItem.setVisibility(View.GONE);
            }

            if (StringUtils.isEmpty(praxis.getTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(praxis.getTitle());
            }


        }


        // When there are no messages, messageMap keeps whatever an earlier bind put in it.
        List<cn.soldalix.groups.logic.transport.data.Message> data = praxis != null ? praxis.getMessages() : null;
        if (data != null && !data.isEmpty()) {
            if (messageMap == null) {
                messageMap = new HashMap<>();
            }
            messageMap.clear();
            for (cn.soldalix.groups.logic.transport.data.Message s : data) {
                // A message without its own id takes its parent id before conversion.
                if (s.getId() == null) {
                    if (s.getParentId() != null) {
                        s.setId(s.getParentId());
                    }
                }
                Message2 message2 = new Message2();
                Utility.fillModelFromMessage(getActivity(), message2, s);
                // The conversion does not copy msgType, so the key is read from the message
                // itself. When several messages share a type, the first one is kept and later
                // ones are ignored.
                String key = s.getMsgType();
                if (!messageMap.containsKey(key)) {
                    messageMap.put(key, message2);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Created once and reused, so the list keeps the same adapter across binds.
     */
    private PraxisAdapter getPraxisAdapter() {
        if (praxisAdapter == null) {
            praxisAdapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
        }
        return praxisAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.read_detial_view;
    }

    @Override
    public void onItemClick8(Question item, int position) {
        if (item != null) {
            // The question goes to the detail activity as JSON, together with its list position.
            String questionJson = item.toJson41();
            Intent intent = PraxisQuestionDetail.createIntent(getActivity(), questionJson, position);
            PraxisQuestionDetail.setDispUncorrect(intent, true);
            startActivity(intent);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, and then nothing is touched.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A CourseResp with code 1 is bound like the cached copy; anything else shows the
            // server error and leaves the current content.
            case 7686: {
                CourseResp resp = (CourseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                bindCourseDetail(resp);
            }
            break;
            case 1026: {
                // Closes the progress shown when the push message was submitted and finishes with
                // an empty result only for code 1; a missing body counts as code -1.
                dismissProgress();
                Object data = response.getData();
                MessageListResp resp = (MessageListResp) data;
                int code = resp == null ? -1 : resp.getCode();
                if (code == 1) {
                    setResultAndFinish(new Intent());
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

    @Override
    public void onItemDelete(Question question) {

    }

    @Override
    protected int getTitleResId() {
        return R.string.read_course_detail_title;
    }

    @Override
    public boolean handleBackPressed() {
        // Back first closes a visible, enabled annotation panel and reports the press as handled;
        // otherwise it returns false.
        if (postilView != null) {
            if (postilView.isShown() && postilView.isEnabled()) {
                postilView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key combines the user, the detail tag and categoryId, so each course has its
        // own cached copy.
        String fileName = ReadCourseManager.buildReadCourseFileKey(userId, "read_course_detail", null, null, categoryId);
        CourseResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, CourseResp.class);
        // Binding the cached copy first shows content before the request returns; the fresh
        // response is bound again in handleResponse.
        if (resp != null && resp.getCode() == 1) {
            bindCourseDetail(resp);
        }
        initHandler();
        new ReadCourseManager(getActivity().getApplicationContext())
                .getReadCourseDetail(userId, categoryId, "read_course_detail",
                        true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // Builds a push message of type "1069" with a fresh ref id, this group and the course
            // title; the reply is handled in handleResponse.
            cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
            message.setGroupId(groupNumber);
            message.setType("1069");
            message.setRefId(MessageManager.newUuid());
            message.setTitle(title);
            message.setMsgType("push");
            // categoryId must parse as a long here, or Long.valueOf throws NumberFormatException;
            // the embedded JSON carries only that id.
            if (!StringUtils.isEmpty(categoryId)) {
                cn.soldalix.groups.logic.transport.data.Message msg = new cn.soldalix.groups.logic.transport.data.Message();
                msg.setId(Long.valueOf(categoryId));
                message.setMsgJson(msg.toJsonString());
            }
            ((BaseData) message).setStatus("1");
            showProgress(R.string.submitting_data, false);
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .publishMessage(message, getUserId2(), new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; missing keys leave these strings null.
        categoryId = args.getString("category_id");
        groupNumber = args.getString("group_number");
        title = args.getString("title");
        // The flag is read only when the key is present, so the field otherwise stays false, like
        // from_vc without its key.
        if (args.containsKey("is_read_home_work_push_set")) {
            isHomeWorkPushSet = args.getBoolean("is_read_home_work_push_set", false);
        }
        fromVc = args.getBoolean("from_vc", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed along with the view; onViewCreated makes a new one if the view
        // is rebuilt.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The push button appears only when neither the homework-push flag nor from_vc is set.
        if (!isHomeWorkPushSet && !fromVc) {
            UIAction.setRightButton(view, R.string.practice_push_title, this);
        }
        // Inflated against listView for layout params but not attached. addHeaderView attaches it
        // with headerItem as its data and makes it not selectable.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.read_detail_heder_view, listView, false);
        headerItem = headerView.findViewById(R.id.item);
        titleText = (TextView) headerView.findViewById(R.id.title);
        webView = (MGWebView) headerView.findViewById(R.id.webview);
        Utility.configureWebView(webView, getActivity());
        headerItem.setVisibility(View.GONE);
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(headerView, headerItem, false);
        listView.setAdapter(getPraxisAdapter());
        // The bridge gets the handler and the value 1 that the handler's switch handles, and pages
        // reach it under the name "jsObj".
        jsInterface = new MGWebView.JsInterface(handler, 1);
        webView.addJavascriptInterface(jsInterface, "jsObj");
        postilView = (PostilView) view.findViewById(R.id.postil_view);
        // The annotation panel starts hidden; only the handler fills it.
        postilView.setVisibility(View.GONE);
    }
}
