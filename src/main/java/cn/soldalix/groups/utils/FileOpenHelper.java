/*
 * Maps a file name's extension to a MIME type, opens a file in another app with an ACTION_VIEW
 * intent, and checks whether a name has an office-document extension. getMimeType can supply the
 * type argument that openFile puts on the intent. On Android N and later the file is passed as a
 * FileProvider content URI; on earlier versions it is passed as a file URI.
 */
package cn.soldalix.groups.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.soldalix.groups.R;

import java.io.File;

/**
 * <p>负责文件打开的工具类</p>
 */
public class FileOpenHelper {

    /**
     * A shared singleton used for every extension lookup.
     */
    public static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    /**
     * Office文件后缀集合
     */
    private static final String[] OFFICE_EXTENSIONS = {
            "doc", "docx", "pdf", "txt", "log", // 文档
            "dot", "dotx",  // Word
            "xls", "xlsx", "csv", "xlt", "xltx", //Excel
            "ppt", "pptx", "pps", "ppsx", "pot", "potx", // PowerPoint
    };

    /**
     * <p>使用{@link android.webkit.MimeTypeMap}获取文件的MimeType </p>
     *
     * @param fileName 文件的名称
     * @return 文件的MineType
     */
    public static String getMimeType(String fileName) {
        // 根据文件的后缀名返回文件的MineType
        String type = "*";
        // Null or empty names, and names without a dot, get "*".
        if (StringUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return type;
        }

        int dotIndex = fileName.lastIndexOf('.');
        // A dot at index 0, as in ".bashrc", is treated as having no extension.
        if (dotIndex < 1) {
            return type;
        }

        // Lowercasing makes "a.PDF" look up "pdf". A trailing dot, as in "a.", leaves an empty
        // extension and returns "*".
        String extension = fileName.substring(dotIndex + 1).toLowerCase();
        if ("".equals(extension)) {
            return type;
        }

        // The lookup can be empty for unknown extensions. Only "flv" gets a substitute value; any
        // other unknown extension returns the lookup result unchanged.
        type = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(type)) {
            if("flv".equalsIgnoreCase(extension)) {
                return "flv-" + "application/octet-stream";
            }
        }
        return type;
    }

    /**
     * 打开文件，需要运行在主线程
     *
     * @param context       上下文
     * @param file          file对象
     * @param type          type
     * @param isShowMessage 显示消息
     */
    public static boolean openFile(Context context, File file, String type, boolean isShowMessage) {
        boolean result = true;
        // For a null or missing file, a not-found toast is shown only if requested, and the method
        // returns true without launching anything.
        if (file == null || !file.exists()) {
            if (isShowMessage) {
                UIAction.makeToastRes(context, R.string.file_not_found, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        Intent intent = new Intent();
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Utility.addFileReadFlag(intent);

        Uri uri;
        // 获取文件对象
        // 7.0及以上版本需要使用File provider
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app manifest; otherwise
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "cn.soldalix.yjl.ly.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, type);
        // Checking for a handler first avoids a launch when no app accepts this type. The catch
        // still covers a handler that disappears before startActivity.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            if (isShowMessage) {
                UIAction.makeToastRes(context, R.string.file_can_not_open, Toast.LENGTH_LONG).show();
            }
            result = false;
        } else {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (isShowMessage) {
                    UIAction.makeToastRes(context, R.string.file_can_not_open, Toast.LENGTH_LONG).show();
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断是否是Office文件, 通过文件扩展名
     *
     * @param context  context
     * @param fileName 文件名
     * @return 如果是返回true
     * 如果不是返回false
     */
    public static boolean isOfficeFile(Context context, String fileName) {
        if (StringUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return false;
        }
        // The extension is taken after the last dot and compared case-insensitively, so "a.DOCX"
        // gives true. Unlike getMimeType, a name such as ".txt" also counts.
        String value = fileName.substring(fileName.lastIndexOf('.') + 1);
        // Office file
        for (String extension : OFFICE_EXTENSIONS) {
            if (extension.equalsIgnoreCase(value)) {
                return true;
            }
        }

        return false;
    }
}
