/*
 * Forwards a URL message to targets chosen through the base fragment. onCreate reads the URL,
 * title and message type from the arguments; forwardUrls puts them into a ForwardMessage with
 * forward type "url", a new uuid and the sender filled in, then sends it through MessageManager
 * while a progress dialog is shown.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("SelectForwardUrlFragment")
public class SelectForwardUrlFragment extends SelectForwardBaseFragment {

    private String url;

    private String title;

    private String messageType;

    @Override
    protected int getActionTextRes() {
        return R.string.forward;
    }

    /**
     * The forward targets are sent as the message's urls. An empty list sends nothing and shows
     * no progress.
     */
    @Override
    protected void forwardUrls(ArrayList<String> targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        }

        ForwardMessage message = new ForwardMessage();
        message.setUrls(targets.toArray(new String[targets.size()]));
        message.setUuid(MessageManager.newUuid());
        message.setTitle(title);
        message.setUrl(url);
        message.setMessageType(messageType);
        message.setForwardType("url");

        // The sender is filled in only after all other fields are set and before the message is
        // sent.
        Utility.fillMessageSender(message);

        initHandler();
        showProgress(R.string.select_groups_to_forward_forwarding, false);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .forwardMessage(getUserId2(), message,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys leave the fields null, and the message then carries null values.
        url = args.getString("extra_url");
        title = args.getString("title");
        messageType = args.getString("message_type");
    }
}
