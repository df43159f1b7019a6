/*
 * Binds each participant into a simple speaker row with an avatar and a name, treating a null name
 * as empty.
 */
package cn.soldalix.architecture.live.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class SpeakUserAdapter extends BaseQuickAdapter<VideoMeetingInfo.Participant, BaseRVHolderWrapper> {
    public SpeakUserAdapter() {
        super(R.layout.item_live_view_speak_user);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.Participant item) {
        // A null item leaves the recycled row unchanged.
        if (null != item) {
            ImageLoader.loadAvatar(helper.itemView.getContext(), item.avatar, (ImageView) helper.getView(R.id.user_avatar));
            helper.setText(R.id.user_name, StringUtils.nullToEmpty(item.userName));
        }
    }
}
