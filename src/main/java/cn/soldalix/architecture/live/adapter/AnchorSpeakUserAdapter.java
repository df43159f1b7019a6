/*
 * Binds participants into speaker rows for the anchor, each with an action button driven by
 * speakBtnStatus. A status of 0 hides the button. A status of 1 paints a green rounded background
 * with the "agree" text, and a status of 2 uses the cancel color with the close-speaking text. The
 * participant is stored as the button's tag and the button is registered for child clicks, so the
 * adapter's child-click handler can tell which participant was acted on.
 */
package cn.soldalix.architecture.live.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class AnchorSpeakUserAdapter extends BaseQuickAdapter<VideoMeetingInfo.Participant, BaseRVHolderWrapper> {
    public AnchorSpeakUserAdapter() {
        super(R.layout.item_main_live_view_speak_user);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.Participant item) {
        // A null item leaves the recycled row's views exactly as they were last bound.
        if (null != item) {
            TextView view = helper.getView(R.id.action_tv);
            // The button is visible for any non-zero status.
            ViewUtil.setVisibleState(view, item.speakBtnStatus != 0);
            if (item.speakBtnStatus == 1) {
                // The builder collects the gradient, target view, color and corner radius, then
                // apply() paints the result onto the button.
                DrawableBuilderFactory.DrawableBuilder shape = DrawableBuilderFactory.newBuilder();
                shape.gradient();
                shape.attachTo(view);
                shape.color(R.color.Green);
                shape.cornerRadius(R.dimen.dp_2);
                shape.apply();
                view.setText(R.string.agree);
            } else if (item.speakBtnStatus == 2) {
                DrawableBuilderFactory.DrawableBuilder shape = DrawableBuilderFactory.newBuilder();
                shape.gradient();
                shape.attachTo(view);
                shape.color(R.color.live_cancel_speak);
                shape.cornerRadius(R.dimen.dp_2);
                shape.apply();
                view.setText(R.string.live_speak_close);
            }

            // The click handler reads the participant back from this tag.
            view.setTag(item);
            // Routes taps on action_tv to the adapter's item-child click listener instead of the
            // row click.
            helper.addOnClickListener(R.id.action_tv);
            ImageLoader.loadAvatar(helper.itemView.getContext(), item.avatar, (ImageView) helper.getView(R.id.user_avatar));
            helper.setText(R.id.user_name, StringUtils.nullToEmpty(item.userName));
        }
    }
}
