/*
 * Detail screen for one auto-record message: a video player above a three-tab pager for group,
 * score and remark. onViewCreated wires the views and sets the title and first tab label from the
 * message type. onActivityCreated parses the autowired JSON into a VideoMessage, plays the video
 * URL with a control bar when its type is "8" or the stream URL with the bar hidden otherwise, and
 * builds the three tab fragments from the same JSON. The player callbacks onPrepared and
 * onCompletion set the prepared and completed flags, switch the play/pause icon, and start or stop
 * a Handler tick (message 0) that refreshes the elapsed-time text once per delayMillis.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMessage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@FragmentName("AutoRecordMessageDetailFragment")
public class AutoRecordMessageDetailFragment extends BaseFragment2 implements Handler.Callback, SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener {

    /**
     * Raw message JSON; it is parsed here into a VideoMessage and also given unparsed to each tab
     * fragment.
     */
    @SimpleAutowire("text")
    String mJson;

    /**
     * Selects the title and the first tab's label in onViewCreated and is passed on to the group
     * tab.
     */
    @SimpleAutowire("message_type")
    String mMessageType;

    private IjkVideoView videoView;
    private SeekBar seekBar;
    private View controlBar;
    private TextView totalTimeView;
    /**
     * Formatted once in onPrepared; each tick shows the elapsed time against it.
     */
    private String totalTimeText;

    private Handler handler;
    /**
     * Set only for message data of type "8"; it gates the seek bar, the total time and the ticking
     * elapsed-time text.
     */
    private boolean isVideo = false;
    /**
     * Delay in milliseconds between ticks of message 0.
     */
    private int delayMillis = 1000;

    private ImageView playPauseView;

    /**
     * Set in onPrepared; nothing in this class clears it.
     */
    protected boolean prepared;

    /**
     * Set by onCompletion and cleared when the completed branch of onClick restarts playback from
     * the start.
     */
    private boolean completed;
    /**
     * Last seek-bar position the user dragged to, from 0 to 100; it is applied when the drag ends.
     */
    private int progress;

    private NoScrollViewPager viewPager;
    private TextView groupTab;
    private TextView scoreTab;
    private TextView remarkTab;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.auto_record_message_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is the Handler's callback, so message 0 is handled in handleMessage on the
        // thread that created the handler.
        handler = new Handler(this);
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        controlBar = view.findViewById(R.id.video_ctrl_bar);
        totalTimeView = (TextView) view.findViewById(R.id.total);
        playPauseView = (ImageView) view.findViewById(R.id.play_or_pause);
        playPauseView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // The seek bar stays disabled until onPrepared enables it for a video.
        seekBar.setEnabled(false);

        controlBar = view.findViewById(R.id.video_ctrl_bar);
        view.findViewById(R.id.play_or_pause).setOnClickListener(this);
        totalTimeView = (TextView) view.findViewById(R.id.total);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setKeepScreenOn(true);

        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);

        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp);
        // Page changes keep the tab highlight in step through selectTab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        groupTab = (TextView) view.findViewById(R.id.group);
        groupTab.setOnClickListener(this);
        scoreTab = (TextView) view.findViewById(R.id.score);
        scoreTab.setOnClickListener(this);
        remarkTab = (TextView) view.findViewById(R.id.remark);
        remarkTab.setOnClickListener(this);

        // Only these two types change the title and the first tab label; any other type keeps the
        // defaults from the layout.
        if ("131501".equals(mMessageType)) {
            UIAction.setFragmentTitleRes(this, R.string.online_look_course_detail);
            groupTab.setText(R.string.auto_record_detail_tab_group);
        } else if ("131601".equals(mMessageType)) {
            UIAction.setFragmentTitleRes(this, R.string.online_look_exam_detail);
            groupTab.setText(R.string.auto_record_detail_tab_exam);
        }
        // The adapter starts with no fragments; onActivityCreated fills it.
        viewPager.setAdapter(getPagerAdapter());
    }

    private void selectTab(int position) {
        // All three tabs are cleared first, then the one matching the position is selected; a
        // position outside 0 to 2 leaves none selected.
        groupTab.setSelected(false);
        scoreTab.setSelected(false);
        remarkTab.setSelected(false);
        if (position == 1) {
            scoreTab.setSelected(true);
        } else if (position == 2) {
            remarkTab.setSelected(true);
        } else if (position == 0) {
            groupTab.setSelected(true);
        }
    }

    public static Intent createIntent(Context context, String groupNumber, String userId, String groupName) {
        Intent intent = BaseFragment2.newIntent(context, AutoRecordMessageDetailFragment.class);
        NormalActivity.withBackEnabled(intent);
        IntentExtras.put(intent, AutoRecordMessageDetailFragment.class, groupNumber, userId, groupName);
        return intent;
    }

    private void seekVideo(int progress) {
        // Maps the 0–100 bar position onto the duration: 200000 ms at progress 25 seeks to 50000
        // ms. The multiply is done in long before dividing, so it cannot overflow int.
        long timeMillis = videoView.getDuration();
        videoView.seekTo((int) (timeMillis * progress / 100));
    }

    private String formatTime(long timeMillis, boolean up) {
        // Rounds up to whole seconds, then splits into hours and the rest: 3725000 ms gives 3725
        // s, hours 1, remainder 125, then 2 and 5, so "1:02:05"; 65500 ms gives 66 s and "01:06".
        int timeSeconds = (int) Math.ceil(timeMillis / 1000f);
        int hours = timeSeconds / 60 / 60;
        int minutes = timeSeconds - hours * 60 * 60;
        int seconds = minutes / 60;
        int s = minutes - seconds * 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, seconds, s);
        } else {
            return String.format("%02d:%02d", seconds, s);
        }
    }

    private TabPagerAdapter getPagerAdapter() {
        // Created lazily so onViewCreated and onActivityCreated share one adapter, which starts
        // with a null fragment list.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), null);
        }
        return pagerAdapter;
    }

    private void updatePlayState(boolean play) {
        playPauseView.setImageResource(play ?
                R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
        // Playing shows the pause icon and schedules the first tick. Pausing removes any pending
        // tick, and that ends the loop because each tick schedules the next one.
        if (play) {
            handler.sendEmptyMessageDelayed(0, delayMillis);
        } else {
            handler.removeMessages(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Once the fragment is detached, the loop ends here without scheduling another tick.
            if (!isAdded()) {
                return false;
            }

            // The text is refreshed only for a prepared video; for anything else the tick still
            // reschedules itself but changes nothing.
            if (isVideo && prepared) {
                String playTime = formatTime(videoView.getCurrentPosition(), true);
                totalTimeView.setText(getString(R.string.auto_record_play_time_fmt, playTime, totalTimeText));
            }
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are recorded, so setProgress calls made in code never change the
        // seek target.
        if (fromUser) {
            this.progress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekVideo(progress);
        // Pending ticks are removed before one is scheduled, so ending a drag never leaves two
        // ticks queued.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Missing JSON, or JSON that does not parse into a VideoMessage, closes the page before
        // any playback or tabs are set up.
        if (StringUtils.isEmpty(mJson)) {
            closePage();
            return;
        }

        VideoMessage data = VideoMessage.fromJson(mJson);

        if (data == null) {
            closePage();
            return;
        }

        if ("8".equals(data.getType())) {
            isVideo = true;
            controlBar.setVisibility(View.VISIBLE);

            // With an empty URL nothing plays, no loading indicator is shown and prepared is never
            // set.
            if (!StringUtils.isEmpty(data.getVideoUrl())) {
                videoView.setVideoPath(data.getVideoUrl());
                videoView.start();
                // The loading indicator stays up until onPrepared hides it.
                showProgress(R.string.video_loading_tip);
            }

        } else {
            controlBar.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(data.getStreamUrl())) {
                videoView.setVideoPath(data.getStreamUrl());
                videoView.start();
                showProgress(R.string.video_loading_tip);
            }
        }


        // The order in which fragments are added matches positions 0, 1 and 2, which selectTab and
        // onClick rely on.
        List<Fragment> fragments = new ArrayList<>();
        GroupTabFragment groupTabFragment = new GroupTabFragment();
        groupTabFragment.setData(mMessageType, mJson);
        fragments.add(groupTabFragment);

        ScoreTabFragment scoreTabFragment = new ScoreTabFragment();
        scoreTabFragment.setData(mJson);
        fragments.add(scoreTabFragment);

        RemarkTabFragment remarkTabFragment = new RemarkTabFragment();
        remarkTabFragment.setData(mJson);
        fragments.add(remarkTabFragment);

        TabPagerAdapter adapter = getPagerAdapter();
        // A limit of size minus one, here 2, keeps all three tab fragments alive when another tab
        // is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        adapter.setFragments(fragments);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);

        // The tab highlight is set here directly instead of being left to the page listener.
        groupTab.setSelected(true);
        scoreTab.setSelected(false);
        remarkTab.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_or_pause) {
            // When playback is not running, a prepared player resumes; the completed branch
            // rewinds to 0, restarts, and resets the bar.
            if (videoView.isPlaying()) {
                videoView.pause();
                updatePlayState(false);
            } else {
                if (prepared) {
                    videoView.start();
                    updatePlayState(true);
                } else if (completed) {
                    videoView.seekTo(0);
                    videoView.start();
                    updatePlayState(true);
                    seekBar.setProgress(0);
                    completed = false;
                }
            }

        } else if (v.getId() == R.id.group) {
            groupTab.setSelected(true);
            scoreTab.setSelected(false);
            remarkTab.setSelected(false);
            viewPager.setCurrentItem(0);

        } else if (v.getId() == R.id.score) {
            groupTab.setSelected(false);
            scoreTab.setSelected(true);
            remarkTab.setSelected(false);
            viewPager.setCurrentItem(1);

        } else if (v.getId() == R.id.remark) {
            groupTab.setSelected(false);
            scoreTab.setSelected(false);
            remarkTab.setSelected(true);
            viewPager.setCurrentItem(2);

        } else {
            // Any other click goes to the base class handler.
            super.onClick(v);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        FileLogger.logDebug("AutoRecordMessageDetail", "onPrepared");
        prepared = true;
        hideProgress();
        if (isVideo) {
            long timeMillis = videoView.getDuration();
            // A negative duration is clamped to 0, so the total shows "00:00".
            if (timeMillis < 0) {
                timeMillis = 0;
            }
            seekBar.setEnabled(true);
            totalTimeText = formatTime(timeMillis, false);
            totalTimeView.setText(totalTimeText);
            // Only video starts the tick and shows the pause icon; a non-video stream plays with
            // no tick.
            updatePlayState(true);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        FileLogger.logDebug("AutoRecordMessageDetail", "onCompletion");
        // Resets the bar, stops the tick and sets completed, which onClick checks before
        // replaying.
        seekBar.setProgress(0);
        updatePlayState(false);
        completed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the player is released, so no queued tick is handled
        // after this.
        handler.removeMessages(0);
        videoView.release();
    }
}
