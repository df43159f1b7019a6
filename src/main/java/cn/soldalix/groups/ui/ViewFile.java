/*
 * Opens a file viewer by hosting ViewFileFragment, which is built from the launch intent. The
 * static helpers put the attachment, download and display options into that intent, and
 * createContentFragment passes it on, so every option set here reaches the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewFileFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 浏览文件
 */
public class ViewFile extends MGBaseFragmentActivity {

    /**
     * 创建用于浏览文件的Intent对象
     *
     * @param context  上下文
     * @param uri      uri
     * @param fileId   文件ID
     * @return intent对象
     */
    public static Intent createIntent(Context context, Uri uri, String fileId) {
        Intent i = new Intent(context, ViewFile.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is reused after the
        // activities above it are closed, instead of a new viewer being stacked on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null uri or id leaves the extra out entirely rather than storing a null.
        if (uri != null) {
            i.putExtra("attachment_uri", uri);
        }
        if (fileId != null) {
            i.putExtra("attachment_id", fileId);
        }
        return i;
    }

    /**
     * 创建用于浏览文件的Intent对象
     *
     * @param context       上下文
     * @param uri           uri
     * @param fileId        文件ID
     * @param remoteUri     下载地址
     * @param localFilePath 本地文件路径
     * @param title         文件名
     * @param length        长度
     * @return intent对象
     */
    public static Intent createIntentWithDownload(Context context, Uri uri, String fileId, String remoteUri,
                                                  String localFilePath, String title, long length) {
        Intent i = createIntent(context, uri, fileId);
        if (remoteUri != null) {
            i.putExtra("download_uri", remoteUri);
        }
        if (localFilePath != null) {
            i.putExtra("local_uri", localFilePath);
        }
        if (title != null) {
            i.putExtra("filename", title);
        }
        // Unlike the other values, the length is always written, even when the optional strings
        // are null.
        i.putExtra("length", length);
        return i;
    }

    public static Intent putAppType(Intent i, String appType) {
        return i.putExtra("appType", appType);
    }

    public static Intent putFixLocalStatus(Intent i, boolean fixLocalStatus) {
        return i.putExtra("fix_local_status", fixLocalStatus);
    }

    public static ViewFileFragment getFragment(Intent intent) {
        return createFragment(ViewFileFragment.class, intent);
    }

    public static Intent putSyncPlayTime(Intent i, boolean syncPlayTime) {
        return i.putExtra("sync_play_time", syncPlayTime);
    }

    public static Intent putFromVs(Intent i, boolean fromVs) {
        return i.putExtra("from_vs", fromVs);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isLoginExempt() {
        // Login is not required while debugging or when the app runs in offline mode.
        return UserInfo.isDebugging() || MGApp.getInstance().isOfflineMode();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in landscape, so the viewer cannot be left from that orientation with
        // the back key.
        if (UIAction.isLandscape(this)) {
            return;
        }
        super.onBackPressed();
    }
}
