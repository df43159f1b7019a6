/*
 * Lists a record's video attachments as vertical rows. Each row holds a thumbnail, a play button
 * and a line of watching progress. Rows are rebuilt on every bindVideos call, and the view hides
 * itself when the list is null or empty. Taps on the thumbnail or the play button forward the
 * tagged attachment record and the stored sourceId to the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.ImageDisplayUtils;

import java.util.List;

/**
 * 视频附件视图
 */
public class VideoView extends LinearLayout implements View.OnClickListener {

    public interface OnVideoClickListener {
        void onVideoClick(ContentQueries.AttachmentRecord records, String sourceId);
    }

    private Context context;

    private OnVideoClickListener listener;

    private String sourceId;

    public VideoView(Context context) {
        super(context);
        this.context = context;
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * The listener and sourceId are stored before the empty check, so they are replaced even when
     * the view ends up hidden.
     */
    public void bindVideos(List<ContentQueries.AttachmentRecord> list, OnVideoClickListener l, String sourceId) {
        this.sourceId = sourceId;
        this.listener = l;
        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.VERTICAL);
        // Clears the rows of an earlier bind so they are not duplicated.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ContentQueries.AttachmentRecord r : list) {
            // Only records whose getType is "video" get a row; all others are skipped.
            if ("video".equals(r.getType())) {
                View view = inflater.inflate(R.layout.attachment_video_item, this, false);
                ScaleFixedImageView imageView = (ScaleFixedImageView) view.findViewById(R.id.video_item);

                ImageView playView = (ImageView) view.findViewById(R.id.play);
                // Both clickable views carry the record, so onClick can tell which attachment was
                // tapped.
                playView.setTag(r);
                playView.setOnClickListener(this);

                imageView.setTag(r);
                imageView.setOnClickListener(this);
                imageView.setHeightScale(0.515625f);
                ImageDisplayUtils.displayVideoItem(imageView, null);

                ((TextView) view.findViewById(R.id.name)).setVisibility(View.GONE);
                TextView tvTime = (TextView) view.findViewById(R.id.watcher_time);
                long duration = r.getDr();
                long millis = r.getWTime();
                // A watched time of 0 or less shows the not-watched text instead of progress.
                if (millis <= 0) {
                    tvTime.setText(context.getString(R.string.un_look_video_fmt));
                } else {
                    long current = millis;
                    // Clamps the watched time to the duration. For example, 45,000 of 180,000 ms
                    // gives 25%, and a duration of 0 gives 0%.
                    if (current > duration) {
                        current = duration;
                    }
                    int percent = 0;
                    if (duration > 0) {
                        percent = (int) ((current * 100L) / duration);
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    tvTime.setText(context.getString(R.string.video_percent_fmt, formatDuration(current), percent + "%"));
                }
                addView(view);
            }
        }
    }

    private String formatDuration(long durationMillis) {
        // Rounds up to whole seconds: 3,725,400 ms becomes 3726 s, shown as 1:02:06; 61,000 ms
        // becomes 01:01.
        int duration = (int) Math.ceil(durationMillis / 1000f);
        int hour = duration / 60 / 60;
        int dis = duration - hour * 60 * 60;
        int minute = dis / 60;
        dis = dis - minute * 60;
        int second = dis;

        // A zero time is shown as 00:01, never as 00:00.
        if (hour == 0 && minute == 0 && second == 0) {
            second = 1;
        }

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play || id == R.id.video_item) {
            ContentQueries.AttachmentRecord r = (ContentQueries.AttachmentRecord) v.getTag();
            // Ignores views with no record tag and taps made before a listener is set.
            if (r != null && listener != null) {
                listener.onVideoClick(r, sourceId);
            }
        }
    }
}
