/*
 * Binds participants into member thumbnails that show online state and a teacher badge. Online
 * members get a fully saturated avatar and the overlay shape hidden. Offline members get an avatar
 * desaturated to 0.2 and the shape shown. The highlight flag chooses between two palettes for the
 * name color. The badge appears only for userType "2".
 */
package cn.soldalix.architecture.live.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class MemberListThumbAdapter extends BaseQuickAdapter<VideoMeetingInfo.Participant, BaseRVHolderWrapper> {
    /**
     * Read on every bind, so a change only affects rows bound afterwards; the caller has to
     * refresh the list for it to show everywhere.
     */
    private boolean highlight;

    public MemberListThumbAdapter() {
        super(R.layout.item_live_view_user);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.Participant item) {
        ImageView imageView = (ImageView) helper.getView(R.id.user_avatar);
        ImageLoader.loadAvatar(helper.itemView.getContext(), item.avatar, imageView);
        helper.setText(R.id.user_name, StringUtils.nullToEmpty(item.userName));
        // A fresh matrix is built on each bind, and the filter is reapplied in both branches, so a
        // recycled avatar never keeps the previous member's tint.
        ColorMatrix matrix = new ColorMatrix();
        // Passes false as the fallback, so a missing online value takes the offline path.
        if (Utility.toBoolean(item.getOnline(), false)) {
            helper.setTextColor(R.id.user_name, ResourceUtils.getColor(highlight ? R.color.white : R.color.first_text_color));
            helper.setVisible(R.id.shape, false);
            matrix.setSaturation(1);
        } else {
            helper.setTextColor(R.id.user_name, ResourceUtils.getColor(highlight ? R.color.write_30 : R.color.offline_live_txt_color));
            helper.setVisible(R.id.shape, true);
            // A saturation of 0.2 keeps 20% of the avatar's color, which greys it out.
            matrix.setSaturation(0.2f);
        }
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));

        TextView userTypeTv = helper.getView(R.id.user_type_tv);
        // Comparing from the literal side avoids a NullPointerException when userType is null.
        if ("2".equals(item.userType)) {
            userTypeTv.setVisibility(View.VISIBLE);
            DrawableBuilderFactory.DrawableBuilder shape = DrawableBuilderFactory.newBuilder();
            shape.gradient();
            shape.attachTo(userTypeTv);
            shape.color(R.color.bg_new_normal);
            shape.cornerRadius(R.dimen.dp_7);
            shape.apply();
            userTypeTv.setTextColor(ResourceUtils.getColor(R.color.white));
            userTypeTv.setText(R.string.live_tea_user);
        } else {
            // Hiding the badge explicitly clears it from a recycled row that previously showed a
            // teacher.
            userTypeTv.setVisibility(View.GONE);
        }
    }
}
