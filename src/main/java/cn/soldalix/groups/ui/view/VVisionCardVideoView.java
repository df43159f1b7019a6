/*
 * Renders a video card with a cover image, state badge, play button and duration, and opens the
 * matching screen when tapped. One of three entry points fills it: bindItem reads a chat message,
 * setData(Message) reads a transport message and setData(CourseRecord) reads a course. Each sets
 * stateType and, where it applies, the video path. onClick then dispatches on stateType to the
 * live screen, a video meeting screen, or the video player for the stored path. It relies on
 * whatever state the most recent entry point left behind.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.architecture.streaming_console.VVisionLiveActivity;
import cn.soldalix.architecture.video_meeting.AttendantVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.BaseVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.CompereVideoMeetingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CourseListResponse;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

public class VVisionCardVideoView extends FrameLayout implements View.OnClickListener {

    protected TextView watcherTimeView;
    protected View itemView;
    protected ScaleFixedImageView videoImage;
    private View stateItem;
    private View stateTag;
    private TextView stateText;
    private View playButton;
    /**
     * This type code picks both the layout in bindItem and the action in onClick. The setData
     * overloads set it to "128002" or "1286" themselves.
     */
    protected String stateType;
    public String publisherId;
    /**
     * Captured once at construction. It is compared with publisherId to choose the host or the
     * attendee meeting screen.
     */
    public String currentUserId;
    private String groupId;
    private String messageId;
    private String coverUrl;
    private Message2 item;
    private String videoPath;

    public VVisionCardVideoView(@NonNull Context context) {
        this(context, null);
    }

    public VVisionCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VVisionCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this frame (attachToRoot true) makes findViewById on this view and on
        // itemView reach the same children. The whole card, not a child, receives the clicks.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.vvision_video_item, this, true);
        videoImage = (ScaleFixedImageView) itemView.findViewById(R.id.video_item);
        watcherTimeView = (TextView) itemView.findViewById(R.id.watcher_time);
        stateItem = findViewById(R.id.state_item);
        stateTag = findViewById(R.id.state_tag);
        playButton = findViewById(R.id.play);
        stateText = (TextView) findViewById(R.id.state_text);
        DrawableBuilderFactory.newBuilder().gradient().attachTo(stateItem).color(R.color.vvision_state_bg).cornerRadius(R.dimen.vvision_status_bg_radius).apply();
        setOnClickListener(this);

        currentUserId = UserInfo.getInstance().getUserId();
    }

    public String toFullUrl(String url) {
        if (StringUtils.isNotBlank(url) && !url.matches("[a-zA-Z]+://.*")) {
            url = "https://" + url;
        }
        return url;
    }

    public void bindItem(Message2 item, String groupId) {
        this.item = item;
        stateType = item.getType();
        messageId = item.getMsgId();
        this.groupId = groupId;
        publisherId = item.getFromUserId();

        // Blank or unparsable JSON returns before any view is touched. The views keep the previous
        // binding's state, but the new type, ids and publisher are already stored.
        DataRecord record = null;
        String jsonStr = item.getMsgJson();
        if (StringUtils.isNotBlank(jsonStr)) {
            record = DataRecord.parse(jsonStr);
        }
        if (record == null) return;

        // Types other than the three cases below only update the stored fields.
        switch (stateType) {
            // 直播
            case "128001":
                stateItem.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                watcherTimeView.setVisibility(GONE);
                coverUrl = record.cover;
                // Live cards keep the watch URL exactly as given, without toFullUrl.
                setPath(record.watchUrl);
                ImageDisplayUtils.displayLiveBackground(videoImage, coverUrl);

                String status = item.getStatus();
                // Any unrecognised status falls to the default and shows the live-now text, the
                // same as "1". The badge colour is chosen separately: only "1" gets the living
                // colour, and every other status gets the end colour.
                switch (status) {
                    case "1":   // 直播中。。。
                    default:
                        stateText.setText(R.string.status_liveing);
                        break;
                    case "2":   // 直播暂停
                        stateText.setText(R.string.status_live_pause);
                        break;
                    case "6":   // 直播结束
                        stateText.setText(R.string.status_live_end);
                        break;
                }
                DrawableBuilderFactory.newBuilder().gradient().attachTo(stateTag).color("1".equals(status) ? R.color.vvision_state_living : R.color.vvision_state_end).cornerRadius(R.dimen.shape_round).apply();

                break;
            case "128002":
                playButton.setVisibility(VISIBLE);
                watcherTimeView.setVisibility(VISIBLE);
                stateItem.setVisibility(GONE);
                // For recorded video the path is made absolute, and a missing duration is shown as
                // zero elapsed time.
                setPath(toFullUrl(record.path));
                watcherTimeView.setText(DateTimeUtil.formatElapsedHms(record.duration == null ? 0 : record.duration));
                break;
            // 视频会议
            case "1293":
                stateItem.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                watcherTimeView.setVisibility(GONE);
                coverUrl = record.cover;
                // Meeting cards keep the cover URL but draw the background with a null URL. No
                // path is set, because onClick builds the meeting from ids instead.
                ImageDisplayUtils.displayLiveBackground(videoImage, null);
                status = item.getStatus();
                switch (status) {
                    case "1":   // 直播中。。。
                    default:
                        stateText.setText(R.string.status_liveing);
                        break;
                    case "2":   // 直播暂停
                        stateText.setText(R.string.status_live_pause);
                        break;
                    case "6":   // 直播结束
                        stateText.setText(R.string.status_live_end);
                        break;
                }
                DrawableBuilderFactory.newBuilder().gradient().attachTo(stateTag).color("1".equals(status) ? R.color.vvision_state_living : R.color.vvision_state_end).cornerRadius(R.dimen.shape_round).apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (stateType) {
            case "128001":
                getContext().startActivity(VVisionLiveActivity.createIntent(getContext(), videoPath, groupId, coverUrl, messageId));
                break;
            case "1293":
                // 发布者
                Class<? extends BaseVideoMeetingFragment> clazz = currentUserId.equals(publisherId) ? CompereVideoMeetingFragment.class : AttendantVideoMeetingFragment.class;

                // A non-blank source message id takes precedence over this message's own id as the
                // meeting id.
                String meetingId = messageId;
                if (StringUtils.isNotBlank(item.getSourceMsgId())) {
                    meetingId = item.getSourceMsgId();
                }

                String title = item.getTitle();
                getContext().startActivity(BaseVideoMeetingFragment.createIntent(getContext(), title, publisherId, groupId, meetingId, clazz));
                break;
            case "1286":
            case "128002":
                // An empty path means there is nothing to play yet, so a toast is shown instead of
                // opening the player.
                if (StringUtils.isEmpty(videoPath)) {
                    ToastUtils.showShortRes(getContext(), R.string.video_uploading);
                    return;
                }
                getContext().startActivity(VideoPlayer.createLocalFileIntent(getContext(), videoPath, getContext().getString(R.string.v_record)));
                break;
        }
    }

    public void setData(Message videoItem) {
        // The id is set even when the JSON is blank. The cover, duration, type and path are only
        // updated when a record parses.
        messageId = String.valueOf(videoItem.getId());
        String recordJson = videoItem.getMsgJson();
        if (StringUtils.isNotBlank(recordJson)) {
            DataRecord record = DataRecord.parse(recordJson);
            if (record == null) return;
            ImageDisplayUtils.displayLiveBackground(videoImage, record.cover);
            watcherTimeView.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            watcherTimeView.setText(DateTimeUtil.formatElapsedHms(record.duration == null ? 0 : record.duration));

            // Marks the card as recorded video, so onClick opens the player.
            stateType = "128002";
            setPath(toFullUrl(record.path));
        }
    }

    public void setData(CourseListResponse.CourseRecord course) {
        ImageDisplayUtils.displayLiveBackground(videoImage, course.cover);
        watcherTimeView.setVisibility(GONE);
        // Course cards use "1286", which onClick handles exactly like "128002". Play button
        // visibility is not changed here.
        stateType = "1286";
        setPath(toFullUrl(course.path));
    }

    public void setPath(String path) {
        videoPath = path;
    }
}
