/*
 * Participant's meeting page. On state 1 carrying its own user id it shows a toast and leaves; on
 * state 0 it moves the named user into the main view. After the base close handling, it starts the
 * camera preview in the self view again.
 */
package cn.soldalix.architecture.video_meeting;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.UserSigResp.UserIdPayload;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("AttendantVideoMeetingFragment")
public class AttendantVideoMeetingFragment extends BaseVideoMeetingFragment {

    @Override
    public void onStateChanged(int state, UserIdPayload message) {
        super.onStateChanged(state, message);
        switch (state) {
            case 1: {
                String userId = message.userId;
                if (getCurrentUserId().equals(userId)) {
                    showLongToastRes(R.string.video_meeting_on_kick_out);
                    closePage();
                }
                break;
            }
            case 0: {
                String userId = message.userId;
                switchMainVideo(userId);
                break;
            }
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // Runs after the base hides the progress indicator.
        liveController.startLocalView(selfVideoView, 1);
    }
}
