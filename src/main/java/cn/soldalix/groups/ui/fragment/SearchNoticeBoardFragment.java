/*
 * Notice-board variant of the message search list. A tapped message of type "1185" triggers a
 * sign-up request through MessageManager instead of opening its detail. The tapped row's key view
 * is kept so that reply 1071 can hide it when the first returned message has readed 2; otherwise
 * the cached list is reloaded. A receiver created in onActivityCreated reloads the cached messages
 * on each "refresh_list" broadcast and is unregistered in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName(value = "SearchNoticeBoardFragment")
public class SearchNoticeBoardFragment extends SearchMessageFragment {

    /**
     * Holds the key view of the row tapped last, which handleResponse hides after a sign-up. It is
     * null until a row has been tapped.
     */
    private TextView keyView;

    private MGReceiver refreshReceiver;

    @Override
    protected void openMessageDetail(View view) {
        Message2 tag = (Message2) view.getTag();
        final String msgType = tag.getType();

        // This is assigned before the type check, so it moves to every tapped row, including rows
        // that go to the superclass detail path.
        keyView = (TextView) view.findViewById(R.id.key);
        if ("1185".equals(msgType)) {
            final String msgId = tag.getMsgId();
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager m = MessageManager.getInstance(getActivity().getApplicationContext());
            m.signUpNoticeboard(msgId, new WeakRefResponseListener(this));
        } else {
            super.openMessageDetail(view);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1071: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<Message> messages = resp.getMessages();
                    // A successful reply with a null or empty list closes the progress and changes
                    // nothing else.
                    if (messages != null && !messages.isEmpty()) {
                        Message m = messages.get(0);
                        Integer integer = m.getReaded();
                        // Only readed == 2 hides the key view; null or any other value reloads the
                        // cached list. For example, readed 1 leads to reloadCachedMessages().
                        if (integer != null && integer == 2) {
                            keyView.setVisibility(View.GONE);
                        } else {
                            reloadCachedMessages();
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The status argument is ignored; every matching broadcast reloads the cached messages.
        refreshReceiver = new MGReceiver(this, 451, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int status) {
                reloadCachedMessages();
            }
        }, "refresh_list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This expects refreshReceiver to be non-null, which holds only if onActivityCreated ran
        // for this view.
        refreshReceiver.unregister();
    }
}
