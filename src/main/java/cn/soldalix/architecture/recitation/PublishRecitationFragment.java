/*
 * Opens the inherited homework publish form under this fragment's name. newIntent sets the group
 * extras and passes the caller's message type through unchanged.
 */
package cn.soldalix.architecture.recitation;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.homework.PublishHomeworkFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a recitation task (1186): the homework form, titled and filed under the recitation
 * app of the message type it is opened with.
 */
@FragmentName("PublishRecitationFragment")
public class PublishRecitationFragment extends PublishHomeworkFragment {

    public static Intent newIntent(Context context, String schoolId, String groupNumber, String groupName,
                                   String groupType, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishRecitationFragment.class);
        NormalActivity.putGroupExtras(intent, schoolId, groupNumber, groupName, groupType);
        // The type comes from the caller rather than being fixed, so the same form serves whatever
        // type it is opened with.
        intent.putExtra("message_type", messageType);
        return intent;
    }
}
