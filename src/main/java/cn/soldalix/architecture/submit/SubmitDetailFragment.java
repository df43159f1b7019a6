/*
 * Builds the launch intent for the message viewer this class extends, showing one message of a
 * group in a normal activity host. The keyed extras identify the group, the message and its type.
 */
package cn.soldalix.architecture.submit;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The detail of a message submitted in a school group: the message viewer for one message of the
 * group, read from the group's message table; title carries the app's name.
 */
@FragmentName("SubmitDetailFragment")
public class SubmitDetailFragment extends ViewOfficalAccountMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String messageType,
                                   String appName, String groupType) {
        Intent intent = NormalActivity.createFragmentIntent(context, SubmitDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", appName);
        // The same group number fills the group_number extra and selects the message URI, so both
        // always point at one group.
        intent.putExtra("content_uri", MessageManager.getMessagesUri(groupNumber));
        return intent;
    }
}
