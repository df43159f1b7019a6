/*
 * Fills in a missing content_uri argument with the message table of the group named by
 * group_number, then hands over to the inherited message viewer.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The phone call notice of a call message (message 116401 with msg type "1"): the call's message
 * in the message viewer, read from its group's message table when no table is handed in.
 */
@FragmentName("CreatePhoneCallNoticeFragment")
public class CreatePhoneCallNoticeFragment extends ViewOfficalAccountMessageFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This runs before super.onCreate, so the argument is already present when the parent's
        // onCreate runs. The bundle is changed in place, so the added uri stays in the arguments,
        // and a uri that was passed in is never replaced.
        Bundle args = getArguments();
        if (args != null && args.getParcelable("content_uri") == null) {
            String groupNumber = args.getString("group_number");
            Uri uri = MessageManager.getMessagesUri(groupNumber);
            args.putParcelable("content_uri", uri);
        }
        super.onCreate(savedInstanceState);
    }
}
