/*
 * Fills a horizontal row of read, like and reply counts for one ScanPayload and routes taps on the
 * vote title, like and reply views to one shared click listener. Each clickable view carries the
 * payload as its tag so the listener can tell which item was tapped; the like view also carries
 * its icon and the reply view the caller's parent view under id keys. Views are looked up in
 * onFinishInflate, so bind only works on an inflated layout.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

public class HorizontalOptionView extends LinearLayout {
    private TextView readCountView;

    private TextView likeCountView;
    private View likeView;
    private ImageView likeIcon;

    private TextView replyCountView;
    private View replyView;

    private View voteTitleView;

    public HorizontalOptionView(Context context) {
        super(context);
    }

    public void bind(ScanPayload data, String currentUserId, View parent, OnClickListener listener) {
        readCountView.setText(String.valueOf(data.getReadCount()));

        voteTitleView.setOnClickListener(listener);
        voteTitleView.setTag(data);
        // A zero like count falls back to the likes list size: a count of 0 with 3 likes shows 3,
        // while a count of 5 shows 5 whatever the list holds.
        int flag = data.getLikeCount();
        if (flag == 0 && Utility.isNotEmpty((Collection<?>) data.getLikes())) {
            flag = data.getLikes().size();
        }
        boolean isSelected = false;
        List<ScanPayload.LikeInfo> hasVotes = data.getLikes();
        if (Utility.isNotEmpty((Collection<?>) hasVotes)) {
            for (ScanPayload.LikeInfo hasVote : hasVotes) {
                // The like icon is selected once any like's user id matches currentUserId; the
                // loop stops at the first match.
                if (StringUtils.nullSafeEquals(hasVote.getUserId(), currentUserId)) {
                    isSelected = true;
                    break;
                }
            }
        }
        likeIcon.setSelected(isSelected);
        likeCountView.setText(String.valueOf(flag));
        likeView.setOnClickListener(listener);
        likeView.setTag(data);
        // Keyed tags sit beside the plain tag, so getTag() still returns the payload and
        // getTag(R.id.like_icon) returns the icon.
        likeView.setTag(R.id.like_icon, likeIcon);

        replyCountView.setText(DensityUtils.formatCount(getContext(),data.getReplyCount()));
        replyView.setOnClickListener(listener);
        replyView.setTag(data);
        replyView.setTag(R.id.tag_convert_view,parent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        readCountView = (TextView) findViewById(R.id.read_count_tv);
        likeCountView = (TextView) findViewById(R.id.like_count_tv);
        replyCountView = (TextView) findViewById(R.id.msg_reply_count_tv);
        replyView = findViewById(R.id.reply);
        likeView = findViewById(R.id.like);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        voteTitleView = findViewById(R.id.vote_title);
    }

    public HorizontalOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
