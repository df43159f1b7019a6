/*
 * Builds the intent that opens one meeting message in the inherited viewer. It carries the group's
 * id, number, type and name, the message id and type, and a content URI derived from the group
 * number.
 */
package cn.soldalix.architecture.meeting;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The detail of a meeting message: the message viewer for one message of the group, read from
 * the group's message table.
 */
@FragmentName("MeetingDetailFragment")
public class MeetingDetailFragment extends ViewOfficalAccountMessageFragment {

    /**
     * The parameter order differs from the order of the extras, with messageType first and msgId
     * last. Every value is stored even when null, unlike GroupMetaSettingFragment.buildIntent.
     */
    public static Intent newIntent(Context context, String messageType, String groupNumber, String groupName,
                                   String groupType, String groupId, String msgId) {
        Intent intent = NormalActivity.createFragmentIntent(context, MeetingDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        // The URI is derived from groupNumber, so groupNumber and msgId must belong to the same
        // group.
        intent.putExtra("content_uri", MessageManager.getMessagesUri(groupNumber));
        return intent;
    }
}
