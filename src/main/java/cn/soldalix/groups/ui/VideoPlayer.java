package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoPlayerFragment;

/**
 * 视频观看界面
 */
public class VideoPlayer extends MGBaseFragmentActivity {

    /**
     * 构造打开VideoPlayer的意图
     *
     * @param context         上下文对象
     * @param attachmentUri   附件的URI
     * @param appType         应用类型
     * @param path            视频
     * @param title           视频的标题
     * @param attachmentId    视频的附件ID
     * @param isSyncPlayTime  是否加载同步时间
     * @return                Intent对象
     */
    public static Intent createIntent(Context context, Uri attachmentUri, String appType, String path, String title, String attachmentId, boolean isSyncPlayTime) {
        Intent i = new Intent(context, VideoPlayer.class);
        i.putExtra("path", path);
        i.putExtra("title", title);
        i.putExtra("attachment_id", attachmentId);
        i.putExtra("sync_play_time", isSyncPlayTime);
        i.putExtra("attachment_uri", attachmentUri);
        i.putExtra("appType", appType);
        return i;
    }

    /**
     * 构造打开VideoPlayer的意图
     *
     * @param context         上下文对象
     * @param attachmentUri   附件的URI
     * @param appType         应用类型
     * @param path            视频
     * @param title           视频的标题
     * @param attachmentId    视频的附件ID
     * @param isSyncPlayTime  是否加载同步时间
     * @param fileId          视频的文件ID
     * @return    意图
     */
    public static Intent createIntentWithFileId(Context context, Uri attachmentUri, String appType, String path, String title, String attachmentId, boolean isSyncPlayTime, String fileId) {
        // Same extras as createIntent, with file_id added.
        Intent i = createIntent(context, attachmentUri, appType, path, title, attachmentId, isSyncPlayTime);
        i.putExtra("file_id", fileId);
        return i;
    }

    /**
     * NEW_TASK lets this be started from a non-activity context. Only path and title are set, so
     * there is no attachment or sync info.
     */
    public static Intent createLocalFileIntent(Context context, String localUri, String title) {
        Intent i = new Intent(context, VideoPlayer.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("path", localUri);
        i.putExtra("title", title);
        return i;
    }

    /**
     * Each put helper writes a single extra, read by VideoPlayerFragment, onto an existing intent.
     */

    /** A local or remote video by its path, with its title. */
    public static Intent createIntent(Context context, String path, String title) {
        Intent i = new Intent(context, VideoPlayer.class);
        i.putExtra("path", path);
        i.putExtra("title", title);
        return i;
    }

    public static Intent putLandscape(Intent i, boolean landscape) {
        return i.putExtra("landscape", landscape);
    }

    public static VideoPlayerFragment getFragment(Intent intent) {
        return createFragment(VideoPlayerFragment.class, intent);
    }

    public static void putUrl(Intent i, String url) {
        i.putExtra("extra_url", url);
    }

    /** The watch-time report path the fragment posts playback progress to ("extra_url"). */
    public static Intent setWatchTimeUrl(Intent i, String url) {
        return i.putExtra("extra_url", url);
    }

    public static Intent setShowMoreMenu(Intent i, boolean show) {
        return i.putExtra("show_more_menu", show);
    }

    public static Intent setShowDownload(Intent i, boolean show) {
        return i.putExtra("show_download", show);
    }

    public static Intent setAutoPlay(Intent i, boolean autoPlay) {
        return i.putExtra("auto_play", autoPlay);
    }

    public static Intent setPreviewMode(Intent i, boolean preview) {
        return i.putExtra("preview_mode", preview);
    }

    public static Intent putSyncPlayTime(Intent i, boolean syncPlayTime) {
        return i.putExtra("sync_play_time", syncPlayTime);
    }

    /**
     * 构造Fragment对象
     *
     * @return   Fragment对象
     */
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    /**
     * Video playback opens without requiring a login.
     */
    @Override
    protected boolean isLoginExempt() {
        return true;
    }
}
