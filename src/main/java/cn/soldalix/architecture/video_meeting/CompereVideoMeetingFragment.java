/*
 * Meeting page variant that shows the mode switch and opens on the member list. Its live callbacks
 * keep that list current: onMessage adds a user and sends the main-view user again, onResult
 * refreshes the row for the given id, and onError removes a user's row. Closing the page or
 * tapping the self view moves the local user into the main view.
 */
package cn.soldalix.architecture.video_meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("CompereVideoMeetingFragment")
public class CompereVideoMeetingFragment extends BaseVideoMeetingFragment {
    @Override
    public void onResult(BodyInfo data) {
        int i = indexOfUser(String.valueOf(data.getId()));
        if (i >= 0) {
            getVideoAdapter().notifyItemChanged(i);
        }
    }

    @Override
    public void onMessage(String toAccount) {
        getVideoAdapter().addData(toAccount);
        // Sends the main-view user again after each new member is added.
        notifyUserStatus();
    }

    @Override
    public void onClose() {
        super.onClose();
        switchMainVideo(getCurrentUserId());
    }

    @Override
    public void onError(String toAccount) {
        int i = indexOfUser(toAccount);
        if (i >= 0) {
            getVideoAdapter().remove(i);
        }
    }

    @Override
    public boolean hasRadioSwitch() {
        return true;
    }

    @Override
    public int getDefaultMode() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.self_video_view == id) {
            switchMainVideo(getCurrentUserId());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selfVideoView.setOnClickListener(this);
    }
}
