/*
 * A fragment for the live console screen that registers itself as the listener for room-state
 * refreshes, checkbox toggles and load-more requests, and defines two inner list adapters. The
 * adapters are non-static inner classes, so they read the fragment's playingUserId and
 * memberRepository each time a row is bound. VideoThumbAdapter turns user id strings into rows
 * with a name, an avatar and a playing marker. ReplyListAdapter renders each reply as a colored
 * "name：" prefix followed by plain white content.
 */
package cn.soldalix.architecture.live;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.repository.LiveMemberRepository;
import cn.soldalix.groups.live.listener.OnDataLoadedListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 直播控制台界面
 */
@FragmentName("LiveConsoleFragment")
public class LiveConsoleFragment extends BaseFragment2 implements OnDataLoadedListener<VideoMeetingInfo.RoomState>, CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Id of the user currently playing; each thumbnail row compares its own id against this value.
     * While it is null, no row matches.
     */
    private String playingUserId;
    /**
     * Lookup for participant details by user id; when null, thumbnail rows fall back to showing
     * the raw id with no avatar.
     */
    private LiveMemberRepository memberRepository;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public String getLiveTitle() {
        return null;
    }

    @Override
    public void onDataRefreshed(VideoMeetingInfo.RoomState info) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onLoadMoreRequested() {
    }

    /**
     * Because it is an inner class, it must be created through a fragment instance, and it sees
     * that fragment's current field values on each bind.
     */
    public class VideoThumbAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        protected VideoThumbAdapter() {
            super(0);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, String item) {
            // The raw id is the default label and is replaced only when the repository finds a
            // participant. For example, item "u42" with no repository entry shows "u42".
            String userName = item;
            VideoMeetingInfo.Participant participant = memberRepository == null ? null : memberRepository.findMember(item);
            if (participant != null) {
                userName = participant.userName;
                ImageLoader.loadAvatar(getActivity(), participant.avatar, (ImageView) helper.getView(R.id.avatar));
            }
            helper.setText(R.id.user_name, StringUtils.nullToEmpty(userName));

            // The flag is true only for the row whose id equals playingUserId; a null item is
            // compared as "", so it never matches a non-empty playing id.
            helper.setGone(R.id.playing_status, StringUtils.nullToEmpty(item).equals(playingUserId));

            LiveConsoleFragment.this.getLiveTitle();
        }

    }

    public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

        protected ReplyListAdapter() {
            super(0);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, Reply item) {
            // The span is set before the content is appended, so it covers only the name and the
            // full-width colon. For user "Ann" and content "hi", the text is "Ann：hi" and the span
            // runs over 0..4.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(item.getUserName() + "：");
            builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.model_essay_tag_select_color)),
                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps this appended content outside the colored span.
            builder.append(item.getContent());
            helper.setText(R.id.reply_content, builder);
            // The white base color applies to the content part, which the span does not override.
            helper.setTextColor(R.id.reply_content, getResources().getColor(R.color.white));
        }
    }

}
