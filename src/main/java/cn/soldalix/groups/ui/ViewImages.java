/*
 * Full-screen image viewer that hosts ViewImagesFragment built from the launch intent. The three
 * create methods choose the image source: type 1 with a message id and start index, type 2 with
 * session type, user ids and the current message id, and the list variant with the images
 * themselves and no type. Each of them also sets title bar strategy 9. The helpers add display
 * options, and the activity adds its own closing animation and, when analytics is enabled, follows
 * the system auto-rotate setting.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;

import java.util.ArrayList;

/**
 * 显示图片的页面
 */
public class ViewImages extends MGBaseFragmentActivity {

    /**
     * 按消息ID查看大图，构造意图
     */
    public static Intent createImageByMsgIntent(Context context, String msgId, int currIndex) {
        // Type 1 goes with msg_id; curr_index picks the image shown first.
        Intent intent = new Intent(context, ViewImages.class)
                .putExtra("type", 1)
                .putExtra("msg_id", msgId)
                .putExtra("curr_index", currIndex);
        putTitleBarStrategy(intent, 9);
        return intent;
    }

    /**
     * 按聊天会话查看大图，构造意图
     */
    public static Intent createImageBySessionIntent(Context context, String sessionType, String withUserId, String sessionUserId, String messageId) {
        // Type 2 locates the images through the chat session and starts at the given message.
        Intent intent = new Intent(context, ViewImages.class)
                .putExtra("type", 2)
                .putExtra("im_session_type", sessionType)
                .putExtra("with_user_id", withUserId)
                .putExtra("im_session_id", sessionUserId)
                .putExtra("im_curr_msg_id", messageId);
        putTitleBarStrategy(intent, 9);
        return intent;
    }

    /**
     * 从图片列表进入大图
     * @param context 上下文对象
     * @param data 图片数据
     * @param currIndex 当前位置
     * @return 意图
     *
     */
    public static Intent createImageListIntent(Context context, ArrayList<ViewImage> data, int currIndex) {
        // No type extra is written; the images travel as a parcelable list, so their total size is
        // bounded by what an intent can carry.
        Intent intent = new Intent(context, ViewImages.class)
                .putParcelableArrayListExtra("images", data)
                .putExtra("curr_index", currIndex);
        putTitleBarStrategy(intent, 9);
        return intent;
    }

    /**
     * 设置标题栏显示策略
     * @param intent 意图对象
     * @param bit 值
     * @return 意图
     */

    /** Images of a reply rather than of a message. */
    public static Intent setReplyMode(Intent intent, boolean replyMode) {
        return intent.putExtra("reply_mode", replyMode);
    }

    /** Opened from a message card. */
    public static Intent setFromMessage(Intent intent, boolean fromMessage) {
        return intent.putExtra("from_message", fromMessage);
    }

    /** The long-click menu (save, share) on the images. */
    public static Intent setShowMenu(Intent intent, boolean showMenu) {
        return intent.putExtra("long_clickable", showMenu);
    }

    /** One image alone: no index bar. */
    public static Intent setSingleMode(Intent intent, boolean singleMode) {
        // Single mode is the inverse of the index bar: passing true writes show_index_bar=false.
        return putShowIndexBar(intent, !singleMode);
    }

    /**
     * Stores the strategy value as given; every create method in this class passes 9.
     */
    public static Intent putTitleBarStrategy(Intent intent, int bit) {
        return intent.putExtra("title_bar_strategy", bit);
    }

    public static Intent putSaveEnabled(Intent intent, boolean saveEnabled) {
        return intent.putExtra("save_enabled", saveEnabled);
    }

    /**
     * 获取图片详情Fragment
     * @param intent 意图对象
     * @return 图片详情Fragment
     */
    public static ViewImagesFragment getFragment(Intent intent) {
        return createFragment(ViewImagesFragment.class, intent);
    }

    /**
     * 显示索引栏
     * @param intent 意图
     * @param showIndexBar 是否显示
     * @return 意图对象
     */
    public static Intent putShowIndexBar(Intent intent, boolean showIndexBar) {
        return intent.putExtra("show_index_bar", showIndexBar);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isLoginExempt() {
        // Login is waived only while debugging.
        return UserInfo.isDebugging();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish, so every close of this screen uses these exit
        // animations instead of the default one.
        overridePendingTransition(R.anim.view_images_open_exit, R.anim.view_images_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen follows the sensor only when analytics is enabled and the system auto-rotate
        // setting is 1 (on). A missing setting throws, the exception is ignored, and the default
        // orientation stays.
        if (MGApp.getInstance().isAnalyticsEnabled()) {
            try {
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
