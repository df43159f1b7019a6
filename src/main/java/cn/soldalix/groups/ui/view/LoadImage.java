/*
 * Shows a group's cover image in a header layout, lets the user view it or pick and upload a new
 * one, and animates a progress circle's top margin. Tapping the icon either opens a one-image
 * viewer or opens an ImagePicker chooser. The picker uploads the chosen file, then
 * onUploadFinished sends the new path to GroupManager. The reply is posted to responseHandler, so
 * handleAvatarResponse reloads the cover. setup must run before any tap, because the picker,
 * toasts and progress calls go through its fragment; a local broadcast receiver, registered on
 * inflate and removed by release, reloads the cover when the group's avatar is edited elsewhere.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

public class LoadImage extends RelativeLayout implements Handler.Callback,View.OnClickListener,Response.ResponseListener, ImagePicker.PathListener, ImagePicker.UploadListener {
    /**
     * Declares no methods; an instance is only stored by setPullEventListener.
     */
    public interface PullEventListener {

    }
    /**
     * Created by the first BOOMERANG message and reused after that; its step size is fixed from
     * circleMarginTop at creation.
     */
    private MarginAnimator marginAnimator;


    private ImageView progressView;

    private String groupId;

    private ScaleFixedImageView groupIcon;

    /**
     * Remote path returned by the last successful upload; it is copied into avatar only once the
     * group update reply reports success.
     */
    private String uploadedAvatarPath;
    /**
     * Path of the cover last loaded; loadCoverImage and a successful update set it, and getAvatar
     * returns it.
     */
    private String avatar;
    private BaseResponseFragment fragment;
    private ImagePicker changeAvatarUtil;
    /**
     * Type code captured from the group info in setup; loadCoverImage and the edit broadcast pass
     * it on to choose a default cover.
     */
    private String groupType;

    public LoadImage(Context context) {
        super(context);
        this.context = context;
    }

    public LoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public LoadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Handles the messages onResponse posts, whose obj is the Response, by passing them to
     * handleAvatarResponse.
     */
    private class ResponseMessageHandler implements Handler.Callback {
        public ResponseMessageHandler() {
        }
        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response)msg.obj;
            LoadImage.this.handleAvatarResponse(response);
            return true;
        }
    }

    /**
     * Ignores replies after the fragment is detached, since the toast, error and progress calls
     * all use it. Only request id 263 is handled. Success needs a non-null BaseResp with code 1; a
     * code of 0, for example, shows the error and keeps the old avatar.
     */
    private void handleAvatarResponse(Response response) {
        if (fragment.isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 263:
                    hideProgress();
                    BaseResp resp = (BaseResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(fragment, getContext(), response, 0);
                    } else {
                        this.avatar = uploadedAvatarPath;
                        loadCoverImage(uploadedAvatarPath,groupType);
                        showToast(getContext().getString(R.string.action_successful));
                    }
                    break;
            }
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the view. Its callback is this class's
     * handleMessage, which receives PULL_HEAD_ROLL, BOOMERANG and CIRCLE_ANIMATION.
     */
    private Handler uiHandler = new Handler(this);
    private Context context;

    /**
     * The userId argument is stored in groupId. That value later becomes the UserProfile id and
     * both ids passed to isNormalType. A null groupInfo leaves groupType unchanged.
     */
    public void setup(ContentQueries.GroupInfo2 groupInfo, String userId, BaseResponseFragment fragment) {
        this.groupInfo = groupInfo;
        this.groupId=userId;
        this.fragment = fragment;
        if (groupInfo != null) {
            groupType = groupInfo.getType();
        }
    }

    @Override
    public void onPathSelected(ImagePicker filePathGetter, String filePath) {
        // The picker calls this with the chosen file and starts the upload with the
        // uploading_avatar message; the result returns through onUploadFinished.
        filePathGetter.upload(filePath, R.string.uploading_avatar, false);
    }

    @Override
    public void onUploadFinished(ImagePicker imagePicker, String filePath, Response response) {
        // A non-empty filePath means the upload succeeded and holds the remote path; an empty one
        // is treated as failure, and the upload response is shown as an error.
        if (!StringUtils.isEmpty(filePath)) {
            this.uploadedAvatarPath = filePath;
            UserProfile userProfile = new UserProfile();
            userProfile.setUserId(groupId);
            userProfile.setAvatar(uploadedAvatarPath);
            // The handler must exist before the request is sent, because onResponse drops replies
            // that arrive while it is null.
            ensureResponseHandler();
            // groupInfo.getGId() must be a numeric string, or Long.parseLong throws
            // NumberFormatException. The listener is held weakly, so a collected view gets no
            // callback.
            new GroupManager(getContext().getApplicationContext()).updateGroupInfo(Long.parseLong(groupInfo.getGId()),uploadedAvatarPath,groupId,
                    new WeakRefResponseListener(this));
        } else {
            hideProgress();
            UIAction.showResponseError(fragment, getContext(), response, 0);
        }
    }
    private Handler responseHandler;
    /**
     * Creates the handler on the calling thread's Looper, so handleAvatarResponse runs on the
     * thread that first called onUploadFinished.
     */
    private void ensureResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new Handler(new ResponseMessageHandler());
        }
    }

    /**
     * Casts to BaseResponseFragment, so the fragment passed to setup must be one, or this throws
     * ClassCastException.
     */
    public void showToast(CharSequence text) {
        if (fragment.isAdded()) {
            fragment.showShortToast(text);
        }
    }
    /**
     * Type code for class groups, shared by loadCoverImage and onGroupIconClick.
     */
    private String GROUP_CLASS = "2";
    /**
     * Does nothing until onFinishInflate has found groupIcon. The content code picks the default
     * drawable passed to ImageLoader with avatarPath: "5" gives the school cover, "2" the class
     * cover, and an unlisted code such as "1" keeps the group cover. Codes 13 and 14 are tested
     * against the stored groupType, not content.
     */
    public void loadCoverImage(String avatarPath, String content) {
        if (groupIcon != null) {
            this.avatar = avatarPath;
            groupIcon.setHeightScale(MGApp.getInstance().getImageScale());
            int defaultAvatarId = R.drawable.bg_default_group_cover_image;
            if ("8".equals(content) || "9".equals(content)
                    || "12".equals(content)
                    || "13".equals(groupType) || "14".equals(groupType)
                    ||"20".equals(content)) { // 公众号
                defaultAvatarId = R.drawable.bg_default_subscriber_cover_image;
            } else if ("5".equals(content)) { // 学校
                defaultAvatarId = R.drawable.bg_default_school_cover_image;
            } else if (GROUP_CLASS.equals(content)) { // 班级
                defaultAvatarId = R.drawable.bg_default_class_cover_image;
            } else if("23".equals(content)) {// 课群
                defaultAvatarId = R.drawable.bg_default_course_group_cover_image;
            }
            ImageLoader.loadRoundedImage(getContext(), avatarPath, groupIcon, defaultAvatarId);
            groupIcon.setVisibility(VISIBLE);
        }
    }

    private int scrollState;

    private int animationState;

    private int measuredHeight;

    private int paddingTopValue;

    private PullEventListener pullEventListener;
    private ContentQueries.GroupInfo2 groupInfo;

    /**
     * 设置圆圈的开始位置,为paddingtop+marginTop
     */
    private int circleMarginTop;
    /** 回弹,最终需要为0 */
    private static final int BOOMERANG = 101;
    /**
     * 刷新完毕推动下拉head
     */
    private static final int PULL_HEAD_ROLL = 100;

    /** 设置圆圈动画 */
    private static final int CIRCLE_ANIMATION = 102;

    private int firstVisibleItem;
    /**
     * Returns false for unknown what values, so the Handler falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {

        boolean flag = true;
        switch (msg.what) {


            // Applies paddingTopValue as top padding, then recomputes the circle margin so the
            // circle keeps its distance from the view's top.
            case PULL_HEAD_ROLL:
                setHeadViewPaddingTop(paddingTopValue);
                resetProgressMargin();
                break;

            // Runs the animator directly on this handler's thread; its margin steps are queued on
            // uiHandler as CIRCLE_ANIMATION messages and are processed only after run returns.
            case BOOMERANG:
                if (marginAnimator == null) {
                    marginAnimator = new MarginAnimator();
                    marginAnimator.setRunning(true);
                }
                marginAnimator.run();
                animationState = 0;
                break;

            case CIRCLE_ANIMATION:
                int topMargin = msg.arg1;

                setCircleMargin(topMargin);

                // A margin of 0 is the last step MarginAnimator sends, so it ends the circle
                // animation and marks the animator stopped.
                if (topMargin == 0) {
                    ProgressHelper.stopAnimation(progressView);

                    if (marginAnimator != null) {
                        marginAnimator.stop();
                    }
                }

                break;

            default:
                flag = false;
                break;

        }

        return flag;
    }

    private void setHeadViewPaddingTop(int paddingTop) {
        setPadding(0, paddingTop, 0, 0);
    }

    /**
     * 按当前的 paddingTop 复位圆圈的上边距.
     */
    protected void resetProgressMargin() {
        MarginLayoutParams margin = (MarginLayoutParams) progressView.getLayoutParams();
        // The margin sits inside the padding. With circleMarginTop 60 and padding 20 the margin
        // becomes 40, which leaves the circle 60 pixels from the top.
        margin.topMargin = circleMarginTop - getPaddingTop();
        progressView.setLayoutParams(margin);
    }

    /**
     * Steps the circle's margin from circleMarginTop down to 0 in 11 messages, sleeping 10 ms
     * before each of the first ten. With circleMarginTop 105, stepSize is 10 by integer division,
     * so it sends 105, 95, ..., 15 and then jumps to 0.
     */
    private class MarginAnimator implements Runnable {
        private final int steps = 10;
        private final int stepSize;
        /**
         * running is checked once, before the loop, so stopping it does not interrupt a run
         * already in progress.
         */
        private volatile boolean running;

        public MarginAnimator() {
            stepSize = circleMarginTop / steps;
        }

        public synchronized void stop() {
            this.running = false;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            if (running) {
                int topMargin;
                for (int i = 0; i <= steps; i++) {
                    if (i == steps) {
                        topMargin = 0;
                    } else {
                        topMargin = circleMarginTop - stepSize * i;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }

                    Message message = Message.obtain();
                    message.what = CIRCLE_ANIMATION;
                    message.arg1 = topMargin;
                    uiHandler.sendMessage(message);
                }
            }

        }
    }


    /**
     * The host must forward its activity results here so the picker receives the image picked in
     * its chooser.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
    }


    //修改群徽标以后广播的接收者.
    private EditAvatarReceiver editAvatarReceiver;

    /**
     * Registers at most once, with LocalBroadcastManager, so only broadcasts sent inside this app
     * process reach EditAvatarReceiver.
     */
    private void registerAvatarReceiver() {
        if (editAvatarReceiver == null) {
            editAvatarReceiver = new EditAvatarReceiver();
            IntentFilter filter = new IntentFilter("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");
            LocalBroadcastManager.getInstance(context).registerReceiver(editAvatarReceiver, filter);
        }
    }

    /**
     * Builds the picker lazily, with this view as both the path and upload listener. setup must
     * have supplied the fragment first, since its activity is used.
     */
    public ImagePicker getChangeAvatarUtil() {
        if (changeAvatarUtil == null) {
            changeAvatarUtil = new ImagePicker(fragment.getActivity(), fragment, this,
                    this);
            changeAvatarUtil.setOutputSize(64, 45);
        }
        return changeAvatarUtil;
    }


    private void unregisterAvatarReceiver() {
        if (editAvatarReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(editAvatarReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_icon:
                onGroupIconClick();
                break;
        }
    }

    /**
     * Does nothing without group info. When isNormalType returns false, it opens a one-image
     * viewer with saving enabled: an empty SN shows a default cover chosen from the type, and any
     * other SN is loaded as a remote URI. When isNormalType returns true and storage is available,
     * the picker's chooser opens to change the cover.
     */
    public void onGroupIconClick() {
        if (groupInfo != null) {
            if (!ContentQueries.GroupMember.isNormalType(context, groupInfo.getNumber(), groupId, groupId)) {
                ViewImage viewImage = new ViewImage();
                if(groupInfo == null) {
                    viewImage.setDrawableResId(R.drawable.bg_default_group_cover_image);
                }else if (StringUtils.isEmpty(groupInfo.getSN())) {
                    String content = groupInfo.getType();
                    int resId = R.drawable.bg_default_group_cover_image;
                    // Here only 8, 9 and 20 choose the subscriber cover, a shorter list than in
                    // loadCoverImage.
                    if ("8".equals(content) || "9".equals(content) || "20".equals(content)) {
                        resId = R.drawable.bg_default_subscriber_cover_image;
                    } else if ("5".equals(content)) {
                        resId = R.drawable.bg_default_school_cover_image;
                    } else if (GROUP_CLASS.equals(content)) {
                        resId = R.drawable.bg_default_class_cover_image;
                    }else if("23".equals(content)) {// 课群
                        resId = R.drawable.bg_default_course_group_cover_image;
                    }
                    viewImage.setDrawableResId(resId);
                } else {
                    viewImage.setRemoteUri(groupInfo.getSN());
                }

                ArrayList<ViewImage> viewImages = new ArrayList<>();
                viewImages.add(viewImage);
                Intent intent = ViewImages.createImageListIntent(getContext(), viewImages, 0);
                ViewImages.putSaveEnabled(intent,true);
                fragment.startActivity(intent);

            } else if (Utility.checkSdcardAvailable(context)) {
                getChangeAvatarUtil().showChooser();
            }
        }
    }
    /**
     * Skips dismissal once the fragment is detached.
     */
    protected void hideProgress() {
        if (fragment.isAdded()) {
            fragment.dismissProgress();
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (ImageView) findViewById(R.id.progress);
        groupIcon = (ScaleFixedImageView) findViewById(R.id.group_icon);
        groupIcon.setHeightScale(MGApp.getInstance().getImageScale());
        groupIcon.setOnClickListener(this);
        // Records the first positive measured height, then removes itself so later frames skip it;
        // returning true lets each frame draw.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (getMeasuredHeight() > 0) {
                            measuredHeight = getMeasuredHeight();
                            getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
        scrollState = 0;
        animationState = 0;
        firstVisibleItem = 0;
        // Must be set before any BOOMERANG message, since MarginAnimator takes its step size from
        // it when first created.
        circleMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.circle_margin_top);
        registerAvatarReceiver();
    }

    @Override
    public void onResponse(Response response) {
        Handler rh = responseHandler;
        if (rh != null) {
            rh.obtainMessage(0, response).sendToTarget();
        }
    }

    protected void setCircleMargin(int margin) {
        MarginLayoutParams margin2 = (MarginLayoutParams) progressView.getLayoutParams();
        margin2.topMargin = margin;
        progressView.setLayoutParams(margin2);
    }
    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;

    }
    /**
     * Releases the picker and drops it, so a later use builds a new one; also unregisters the
     * broadcast receiver.
     */
    public void release() {
        if (changeAvatarUtil != null) {
            changeAvatarUtil.release();
            changeAvatarUtil = null;
        }
        unregisterAvatarReceiver();
    }
    /**
     * Replaces this view as the icon's click listener, so taps no longer reach onGroupIconClick; a
     * null listener is ignored.
     */
    public void setImageListener(OnClickListener listener) {
        if (groupIcon != null && listener != null) {
            groupIcon.setOnClickListener(listener);
        }
    }
    public void setPullEventListener(PullEventListener pullEventListener) {
        this.pullEventListener = pullEventListener;
    }
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Acts only while the fragment is attached, or when none was supplied, and only for this
     * group's broadcast; the file_id extra becomes the new cover path, and groupType chooses the
     * default.
     */
    public class EditAvatarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment == null || fragment.isAdded()) {
                String groupId = intent.getStringExtra("group_number");
                // The broadcast's group_number is compared with getNumber(), the same value
                // onGroupIconClick passes to isNormalType.
                if (groupInfo != null && StringUtils.nullSafeEquals(groupId, groupInfo.getNumber())) {
                    String avatar = intent.getStringExtra("file_id");
                    loadCoverImage(avatar,groupType);
                }
            }
        }
    }
    public String getAvatar() {
        return avatar;
    }
    public ContentQueries.GroupInfo2 getGroupInfo() {
        return groupInfo;
    }
}
