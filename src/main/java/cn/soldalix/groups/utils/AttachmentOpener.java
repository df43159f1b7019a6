package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewFile;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

import java.io.File;

/**
 * 附件查看方式
 *
 */
public class AttachmentOpener {
    /**
     * 查看文件
     * @param context Context
     * @param fileUri 附件资源URI
     * @param excludeId 排除的目录ID
     * @param fileUrl 附件原始路径(可以是内部路径, 也可以是网络路径)
     * @param filePath 附件在APP中的路径
     * @param fileName 附件名称
     * @param fileSize 附件大小
     * @param isOpen 本地打开, 不进项目录
     */
    public static void openFile(Context context, Uri fileUri, String excludeId, String fileUrl, String filePath,
                                String fileName, long fileSize, boolean isOpen) {
        // The local copy is used only when it is a regular file whose length equals a positive
        // fileSize. A partial download or an unknown size of 0 goes to the download viewer
        // instead.
        File localFile = StringUtils.isEmpty(filePath) ? null : new File(filePath);
        if (localFile != null && localFile.exists() && localFile.isFile() && fileSize > 0 && fileSize == localFile.length()) {
            // Fall back to the name on disk so a MIME type can still be derived from the
            // extension.
            if (StringUtils.isEmpty(fileName)) {
                fileName = localFile.getName();
            }

            String mimeType = FileOpenHelper.getMimeType(fileName);
            boolean successs = FileOpenHelper.openFile(context, localFile, mimeType, false);
            // If no local open succeeds, control falls through to the viewer below, which can
            // fetch the file from fileUrl.
            if (successs) {
                return;
            }
        }

        // Reached when there is no matching local copy or the local open failed.
        Intent intent = ViewFile.createIntentWithDownload(context, fileUri, excludeId, fileUrl, filePath, fileName, fileSize);
        ViewFile.putFixLocalStatus(intent, isOpen);
        context.startActivity(intent);
    }

    /**
     * 查看文件
     * @param fragment {@link BaseResponseFragment}
     * @param fileUri 附件资源URI
     * @param excludeId 排除的目录ID
     * @param fileUrl 附件原始路径(可以是内部路径, 也可以是网络路径)
     * @param filePath 附件在APP中的路径
     * @param fileName 附件名称
     * @param fileSize 附件大小
     * @param isOpen 本地打开, 不进项目录
     * @param requestCode 请求码
     */
    public static void openFileForResult(BaseResponseFragment fragment, Uri fileUri, String excludeId, String fileUrl,
                                         String filePath, String fileName, long fileSize, boolean isOpen, int requestCode) {

        File localFile = StringUtils.isEmpty(filePath) ? null : new File(filePath);
        // Same size check as openFile. When the file opens locally, nothing is started for
        // requestCode, so no result comes back to the fragment.
        if (localFile != null && localFile.exists() && localFile.isFile() && fileSize > 0 && fileSize == localFile.length()) {
            FragmentActivity activity = fragment.getActivity();
            if (StringUtils.isEmpty(fileName)) {
                fileName = localFile.getName();
            }

            String mimeType = FileOpenHelper.getMimeType(fileName);
            boolean successs = FileOpenHelper.openFile(activity, localFile, mimeType, false);
            if (successs) {
                return;
            }
        }

        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), fileUri, excludeId, fileUrl,
                filePath, fileName, fileSize);
        ViewFile.putFixLocalStatus(intent, isOpen);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 查看文件
     * @param fragment {@link BaseResponseFragment}
     * @param fileUri 附件资源URI
     * @param excludeId 排除的目录ID
     * @param fileUrl 附件原始路径(可以是内部路径, 也可以是网络路径)
     * @param filePath 附件在APP中的路径
     * @param fileName 附件名称
     * @param fileSize 附件大小
     * @param isOpen 本地打开, 不进项目录
     * @param requestCode 请求码
     * @param isFrom 是否是vs版本
     */
    public static void openFileForResultWithMode(BaseResponseFragment fragment, Uri fileUri, String excludeId, String fileUrl,
                                         String filePath, String fileName, long fileSize, boolean isOpen, int requestCode, boolean isFrom) {

        File localFile = StringUtils.isEmpty(filePath) ? null : new File(filePath);
        // Same as openFileForResult, except that isFrom is also passed on to the viewer.
        if (localFile != null && localFile.exists() && localFile.isFile() && fileSize > 0 && fileSize == localFile.length()) {
            FragmentActivity activity = fragment.getActivity();
            if (StringUtils.isEmpty(fileName)) {
                fileName = localFile.getName();
            }

            String mimeType = FileOpenHelper.getMimeType(fileName);
            boolean successs = FileOpenHelper.openFile(activity, localFile, mimeType, false);
            if (successs) {
                return;
            }
        }

        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), fileUri, excludeId, fileUrl,
                filePath, fileName, fileSize);
        ViewFile.putFromVs(intent, isFrom);
        ViewFile.putFixLocalStatus(intent, isOpen);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 查看多媒体文件(视频和音频)或其他文件
     * @param fragment {@link BaseResponseFragment}
     * @param fileUri {@link Uri}
     * @param excludeId 排除的目录ID
     * @param fileUrl 附件原始路径(可以是内部路径, 也可以是网络路径)
     * @param filePath 附件在APP中的路径
     * @param fileName 附件名称
     * @param fileSize 附件大小
     * @param correctPlayer 本地打开
     * @param appType 应用类型
     * @param syncPlayTime 点播时是否同步播放进度
     * @param playerNotUsed 为true时不使用播放器
     * @param requestCode 请求码
     */
    public static void openMediaOrFile(BaseResponseFragment fragment, Uri fileUri, String excludeId, String fileUrl,
                                       String filePath, String fileName, long fileSize, boolean correctPlayer, String appType,
                                       boolean syncPlayTime, boolean playerNotUsed, int requestCode) {
        File localFile = StringUtils.isEmpty(filePath) ? null : new File(filePath);
        FragmentActivity activity = fragment.getActivity();

        // playerNotUsed skips both the local shortcut and the video player, so every such file
        // goes to the viewer.
        if (!playerNotUsed && localFile != null && localFile.exists() && localFile.isFile() && fileSize > 0 && fileSize == localFile.length()) {
            if (StringUtils.isEmpty(fileName)) {
                fileName = localFile.getName();
            }

            // A local video opens in VideoPlayer with its file path. It is started without
            // requestCode, so no result is returned.
            if (!StringUtils.isEmpty(fileName) && Utility.isVideoFile(fileName)) {
                fragment.startActivity(VideoPlayer.createIntent(activity, fileUri, appType,
                        filePath, fileName, excludeId, syncPlayTime));
                return;
            }

            String mimeType = FileOpenHelper.getMimeType(fileName);
            boolean successs = FileOpenHelper.openFile(activity, localFile, mimeType, false);
            if (successs) {
                return;
            }
        }

        // A remote video is played straight from fileUrl. A non-video whose local open failed
        // lands in the viewer branch.
        if (!playerNotUsed && !StringUtils.isEmpty(fileUrl) && Utility.isVideoFile(fileName)) {
            fragment.startActivity(VideoPlayer.createIntent(activity, fileUri, appType,
                    fileUrl, fileName, excludeId, syncPlayTime));
        } else {
            Intent intent = ViewFile.createIntentWithDownload(activity, fileUri, excludeId, fileUrl,
                    filePath, fileName, fileSize);
            // correctPlayer is stored as the viewer's fix-local status, the same flag that isOpen
            // sets in the other methods.
            ViewFile.putFixLocalStatus(intent, correctPlayer);
            ViewFile.putAppType(intent, appType);
            ViewFile.putSyncPlayTime(intent, syncPlayTime);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
