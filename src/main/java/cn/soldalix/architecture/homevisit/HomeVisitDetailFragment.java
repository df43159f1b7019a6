/*
 * Builds the intent that opens one home-visit message in the inherited viewer. newIntent stores
 * the group number, group name and message id, plus a content URI derived from the group number,
 * and sets no other extras.
 */
package cn.soldalix.architecture.homevisit;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The detail of a home visit message: the message viewer for one message of the group, read
 * from the group's message table.
 */
@FragmentName("HomeVisitDetailFragment")
public class HomeVisitDetailFragment extends ViewOfficalAccountMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupName) {
        Intent intent = NormalActivity.createFragmentIntent(context, HomeVisitDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        // The URI is derived from groupNumber, so groupNumber must be the group that holds msgId.
        intent.putExtra("content_uri", MessageManager.getMessagesUri(groupNumber));
        return intent;
    }
}
