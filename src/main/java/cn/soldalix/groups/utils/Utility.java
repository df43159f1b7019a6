/*
 * Static helpers shared across the app's screens and logic. Message conversion runs both ways:
 * fillMessageFromModel and fillMessageFromRecord copy a stored Message2 into a transport Message,
 * and fillModelFromMessage copies the other way, splitting media into audio, photo and file
 * AttachmentRecords and using -888 for any time it cannot parse. Per-user JSON cache files live in
 * a subfolder of the app cache directory named by user id, which falls back to the logged-in
 * UserInfo id, so saveContentToCache and loadCacheJson must be given the same owner and file name
 * to meet. Logout sends the server call on a LogoutThread and then runs local cleanup, including
 * the resetAllIllegalStates batch update, on the Handler of the thread that started it. The input
 * filters and truncateByWidth share one width rule from charWidth: characters 1 to 126 count 1 and
 * every other character counts 2.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.AppFlags;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CatalogUsageManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.logic.SettingsLoader;
import cn.soldalix.groups.logic.SettingsManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ShortcutItem;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.Recipient;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.TopicSpanHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

// CHECKSTYLE:OFF
public class Utility {

    /**
     * 停掉正在执行的 task
     *
     * @param task 要停掉的 task
     */
    public static void cancelIfRunning(AsyncTask task) {
        // Only a task in the RUNNING state is cancelled; a PENDING task that has not started and a
        // FINISHED task are left alone, and a null task is accepted. Passing true lets the
        // platform interrupt the worker thread that is running doInBackground.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * 获取一个将 int 数据转成 , 分隔的字符串
     *
     * @param list 需要转换的列表
     * @return 转换后的字符串
     */
    public static String joinIntegers(List<Integer> list) {
        // Null and empty lists both give "", so a caller cannot tell the two apart from the
        // result.
        if (list == null) {
            return "";
        }
        Iterator<Integer> iterator = list.iterator();
        if (!iterator.hasNext()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // The loop ends only through the return after the last element, and the comma is appended
        // only when another element follows. For example, [3, 7, 9] gives "3,7,9" with no trailing
        // comma, and a null element is appended as the text "null".
        for (; ; ) {
            Integer e = iterator.next();
            builder.append(e);
            if (!iterator.hasNext()) {
                return builder.toString();
            }
            builder.append(',');
        }
    }

    /**
     * 拷贝一个范围内的数据
     *
     * @param original 数据源
     * @param from     起始位置
     * @param to       终点位置
     * @return 需要的数据
     */
    public static int[] copyIntRange(int[] original, int from, int to) {
        // The result always has to - from slots even when to runs past the end of original, and
        // slots past the end stay 0. For example, from 2 and to 5 on a four-element array gives
        // length 3, copies min(4 - 2, 3) = 2 values and returns {a[2], a[3], 0}.
        final int newLength = to - from;
        // The checks run in this order: from greater than to throws IllegalArgumentException
        // first, then from below 0 or past original.length throws ArrayIndexOutOfBoundsException.
        // A from equal to original.length is allowed and gives an array of zeros.
        if (newLength < 0) {
            throw new IllegalArgumentException();
        } else if (from < 0 || from > original.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int[] copy = new int[newLength];
        System.arraycopy(original, from, copy, 0,
                Math.min(original.length - from, newLength));
        return copy;
    }

    /**
     * 生成 JsonRequestBody
     *
     * @param data json 字符串
     * @return 对据的 body
     */
    public static RequestBody buildJsonRequestBody(String data) {
        // The media type is fixed to JSON in UTF-8, and data is sent exactly as given, with no
        // check that it is valid JSON.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), data);
    }

    /**
     * 判断一个 String 字符串是不是数字
     *
     * @param s 需要判断的字符串
     * @return true：是数字 false：不是数字
     */
    public static boolean isAllDigits(String s) {
        // Only the ASCII digits 0 to 9 pass. The empty string fails because + needs at least one
        // character, a sign or decimal point fails, and "007" passes. Length is not limited, so a
        // passing string may still be too long for Integer.parseInt.
        return s != null && s.matches("[0-9]+");
    }

    /**
     * 判断界面是否有数据
     *
     * @param map 需要检测的 map
     * @return true：有值 false：无值
     */
    public static boolean isMapNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * 判断界面是否没有数据
     *
     * @param map 需要检测的 map
     * @return true：无值 false：有值
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断界面是否没有数据
     *
     * @param collection 需要检测的 collection
     * @return true：无值 false：有值
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断界面是否有数据
     *
     * @param collection 需要检测的 collection
     * @return true：有值 false：无值
     */
    public static boolean isNotEmpty(Collection collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * This overload lets callers write isEmpty for both maps and collections with the same rule,
     * where null counts as empty.
     */
    public static boolean isEmpty(Map map) {
        return isMapEmpty(map);
    }

    /**
     * This overload mirrors isNotEmpty(Collection) for maps, so a null map counts as not having
     * entries.
     */
    public static boolean isNotEmpty(Map map) {
        return isMapNotEmpty(map);
    }

    /**
     * 获取视频长度
     * @param duration 时长
     * @param max 视频允许的最长时间
     * @return 返回小于 60 秒的时间
     */
    public static int getDurationSeconds(long duration, int max) {
        // Milliseconds are rounded to the nearest second in float: 1499 ms gives 1 and 1500 ms
        // gives 2 because Math.round rounds 1.5 up.
        int result = Math.round(duration / 1000.0f);

        // Any result below 1 becomes 1, so 0 ms and 400 ms both report one second. A max of 0 or
        // less means no cap. Above a positive max the value returned is 60: for example, 90000 ms
        // with max 30 gives result 90, which is over 30, so the method returns 60.
        return result < 1 ? 1 : (max <= 0 || result <= max) ? result : 60;
    }

    /**
     * 格式化成 x:xx
     *
     * @param duration 时长毫秒值
     * @return 格式后的最长时间
     */
    public static String formatDurationMmSs(long duration) {
        // Zero and negative durations both give "00:00" without any division.
        if (duration <= 0) {
            return "00:00";
        }
        // Integer division drops the part below one second, so 61999 ms gives minute 1 and second
        // 1, which prints as "01:01". Minutes are not carried into hours: 3,600,000 ms prints
        // "60:00", and minutes of three or more digits print in full.
        int minute = (int) (duration / 1000) / 60;
        int second = (int) (duration / 1000) % 60;

        String minuteStr;
        String secondStr;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }
        if (second < 10) {
            secondStr = "0" + String.valueOf(second);
        } else {
            secondStr = String.valueOf(second);
        }

        return String.format("%s:%s", minuteStr, secondStr);
    }

    /**
     * 将视频时长格式化成中文时间: 如 1' 30''
     *
     * @param dur 秒
     * @return 格式后的中文
     */
    public static String formatDurationCn(int dur) {
        // dur is in seconds. For example, 90 gives "1'30''" and 45 gives "45''". Seconds are not
        // zero-padded, so 65 gives "1'5''".
        int min = dur / 60;
        int second = dur % 60;

        return min < 1 ? String.format("%d''", second)
                : String.format("%d'%d''", min, second);
    }

    /**
     * 将文件大小格式化
     *
     * @param fileSize 文件大小，单位:字节
     * @return 格式化后的字符串
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString;
        // The thresholds are powers of 1024, and each unit branch always divides to a value of at
        // least 1. For example, 1536 bytes gives 1.5, which "#.00" renders as "1.50K".
        // DecimalFormat uses the default locale, so the decimal mark may be a comma. A negative
        // size falls into this first branch, for example "-5B".
        if (fileSize < 1024) {
            fileSizeString = fileSize + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = new DecimalFormat("#.00").format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = new DecimalFormat("#.00").format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = new DecimalFormat("#.00").format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 截取屏幕快照
     *
     * @param a 当前页面的 activity
     * @return 当前页面屏幕的快照
     */
    public static Bitmap captureWindowBitmap(Activity a) {
        // The decor view covers the whole window including the status bar area. Its drawing cache
        // is switched on and built so that getDrawingCache returns a bitmap of what is on screen.
        View view = a.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        // No cache (a view not yet drawn): no snapshot, which captureWindowEncoded turns into "".
        if (b1 == null) {
            return null;
        }
        Rect frame = new Rect();

        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height, and that strip is
        // cut off the snapshot.
        int statusBarHeight = frame.top;

        Display display = a.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // The crop starts below the status bar and uses the display's width and height. The
        // rectangle must fit inside the cached bitmap, or createBitmap throws
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
        // The cache is destroyed only after the crop has been taken from it.
        view.destroyDrawingCache();
        return b;
    }

    /**
     * 获取屏幕快照，并构造加密图片字符
     * @param a 需要截图的 activity
     * @return 加密后的字符串
     */
    public static String captureWindowEncoded(Activity a) {
        // Both failure points give "": a view with no drawing cache, and a compressed image that
        // cannot be decoded back.
        Bitmap b = captureWindowBitmap(a);
        if (b == null) {
            return "";
        }
        // The bitmap handed to Base64Utils is the JPEG-decoded copy, so its pixels carry the
        // compression loss, while its width and height stay the same.
        b = compressBitmapToLimit(b);
        if (b == null) {
            return "";
        }
        return Base64Utils.encodeToBase64String(b);
    }

    /**
     * 把 bitmap 压缩成不超过 100K 的 bitmap
     *
     * @param b 需要转换的bitmap
     * @return 新的bitmap
     */
    public static Bitmap compressBitmapToLimit(Bitmap b) {
        // Encoding starts at quality 20 and drops by 10 while the output is over the limit, but
        // only while quality is above 10. That means at most two encodes, at 20 and then 10, and
        // the final result can still be larger than 100 KB.
        int quality = 20;
        int limitWriteSize = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // The size test uses whole kilobytes from integer division, so 103,423 bytes counts as 100
        // KB and passes. 103,424 bytes counts as 101 KB and triggers another pass.
        while (os.toByteArray().length / 1024 > limitWriteSize && quality > 10) {
            os.reset();
            quality -= 10;
            b.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        //把压缩后的数据os存放到ByteArrayInputStream中
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        // The JPEG bytes are decoded back into a new Bitmap, which is null if decoding fails. The
        // input bitmap b is not recycled here.
        return BitmapFactory.decodeStream(is, null, null);
    }

    /**
     * 计算相机预览需要旋转的角度
     *
     * @param activity 当前页面的 activity
     * @param cameraId 相机 id
     * @param mirror   前置摄像头是否需要镜像
     * @return 旋转的角度
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId, boolean mirror) {
        // The display rotation constants map to 0, 90, 180 or 270 degrees, and ROTATION_0 falls to
        // the default branch and keeps 0.
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the sensor angle and display rotation are added. For example,
            // sensor 270 with display 0 gives 270, which mirror turns into (360 - 270) % 360 = 90.
            // Sensor 270 with display 90 gives 0, and mirroring 0 stays 0.
            result = (degrees + info.orientation) % 360;
            if (mirror) {
                result = (360 - result) % 360;
            }
        } else {
            // For the back camera the display rotation is subtracted, and adding 360 keeps the
            // value non-negative before the modulo. For example, sensor 90 with display 270 gives
            // (90 - 270 + 360) % 360 = 180. The mirror flag does not affect the back camera.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 把 message2 的对象转换成 message 的对象
     *
     * @param m        message 对象
     * @param message2 模型对象
     * @param type     消息类型
     * @return 转换后的对象
     */
    public static Message fillMessageFromModel(Message m,
                                                        Message2 message2, String type, String ownerId, String groupId) {
        // Owner, local id, type, content and media are set for every type before the type-specific
        // branches, and m is changed in place and returned.
        m.setOwnerId(ownerId);
        m.setLocalId(message2.getLocalId());
        m.setType(type);
        // The server message id is copied only when the model has one and no draft id, so a draft
        // keeps whatever msgId m already holds. Long.parseLong throws NumberFormatException for a
        // non-numeric id.
        if (message2.getMsgId() != null && StringUtils.isEmpty(message2.getDraftId())) {
            m.setMsgId(Long.parseLong(message2.getMsgId()));
        }
        m.setContent(message2.getContent());
        List<Media> list = message2.getMedias();
        // A null or empty media list leaves m's existing media untouched rather than clearing it.
        if (list != null && !list.isEmpty()) {
            m.setMedias(list);
        }

        // Type codes are compared as strings, and a type not listed here gets only the common
        // fields set above.
        if ("1072".equals(type)) {
            m.setShareUrl(message2.getShareUrl());
        } else if ("1047".equals(type)) {
            m.setExtension(message2.getExtension());
        } else if ("1069".equals(type)) {
            m.setExtension(message2.getExtension());
        } else if ("1002".equals(type)) {
            m.setCreateTime(message2.getCreateTime());
            m.setUserName(message2.getUserName());
            m.setTitle(message2.getTitle());
            m.setSendTime(message2.getCreateTime());
            // Type "1002" gets a fresh client message id on every call, so converting the same
            // model twice gives two different ids.
            m.setClientMsgId(MessageManager.newUuid());
            m.setGroupName(message2.getGroupName());
            m.setGroupId(groupId);
            // The reply id is written only when the model has one, so an existing reply id on m is
            // not wiped by an empty value.
            if (!StringUtils.isEmpty(message2.getReplyId())) {
                m.setReplyId(message2.getReplyId());
            }
            if (!StringUtils.isEmpty(message2.getContent())) {
                m.setContent(message2.getContent());
            }
            m.setMemberName(message2.getMemberName());
            // Long.valueOf throws NumberFormatException when the relation id is not numeric.
            if (message2.getRelationId() != null) {
                m.setRelationId(Long.valueOf(message2.getRelationId()));
            }
        }
        return m;
    }

    /**
     * 生成对应 key 的缓存文件的路径
     *
     * @param context 上下文对象
     * @param ownerId  缓存的 key
     * @param key     缓存的 key
     * @return 文件格式的缓存路径
     */
    public static File getCacheFile(Context context, String ownerId, String key) {
        // Resolving the directory creates it if it is missing, so even a lookup has that side
        // effect on disk.
        File userCacheDir = getUserCacheDir(context, ownerId);

        return new File(userCacheDir, key);
    }

    /**
     * 保存缓存的内容
     *
     * @param context 上下文对象
     * @param ownerId  当前处理的用户的 id
     * @param fileName   缓存文件的名称
     * @param content 需要缓存的内容
     * @return true：保存成功 false：保存失败
     */
    public static boolean saveContentToCache(Context context, String ownerId, String fileName, Object content) {
        // A null or empty file name returns false without touching the disk.
        if (!StringUtils.isEmpty(fileName)) {
            File userCacheDir = Utility.getUserCacheDir(context, ownerId);

            BufferedWriter bw = null;
            boolean ret = false;

            // The JSON goes into "<name>.tmp" first and is then renamed over dest. A reader never
            // sees a half-written cache file, and if writing fails the previous dest is left as it
            // was.
            File dest = new File(userCacheDir, fileName);
            File tempFile = new File(userCacheDir, fileName + ".tmp");
            try {
                // Opening with append false truncates any temp file left over from an earlier
                // failed save. FileWriter uses the platform default charset, which loadCacheJson's
                // InputStreamReader also uses.
                bw = new BufferedWriter(new FileWriter(tempFile, false));
                GsonUtil.getGson().toJson(content, bw);
                bw.flush();
                // The writer is closed before the rename so that all data is on disk under the
                // temp name. The closeQuietly in finally then closes it again, which has no effect
                // on a closed BufferedWriter.
                bw.close();
                // A failed rename is logged and returns false, and the temp file stays in the
                // directory.
                if (tempFile.renameTo(dest)) {
                    ret = true;
                } else {
                    FileLogger.logWarnText("Utility", "saveContentToCacheInJson renameTo failed");
                }
            } catch (Exception e) {
                // Any exception, including one Gson raises while serializing content, is logged
                // and the method returns false.
                FileLogger.logError("Utility", "saveContentToCacheInJson error", e);
            } finally {
                FileUtil.closeQuietly(bw);
            }
            return ret;
        }
        return false;
    }


    /**
     * 比较两个整数的大小
     *
     * @param s  第一个整数
     * @param s2 第二个整数
     * @return -1：小于 0：相等 1：大于
     */
    public static int compareInts(int s, int s2) {
        // The result is exactly -1, 0 or 1, the same contract as Integer.compare.
        return s < s2 ? -1 : s == s2 ? 0 : 1;
    }

    /**
     * 根据 id 删除缓存内容
     *
     * @param context 上下文对象
     * @param ownerId  对应的表示 id
     * @param userId  缓存文件的名称
     * @return true：删除成功 false：删除失败
     */
    public static boolean deleteCacheFile(Context context, String ownerId, String userId) {
        // The result is true once FileUtil.deleteFile has been called, and the return value of
        // that call is not checked.
        boolean ret = false;
        // Deletion happens only when cacheFileExists passes, so a zero-length file is neither
        // deleted nor reported as deleted.
        if (cacheFileExists(context, ownerId, userId)) {
            File userCacheDir = getUserCacheDir(context, ownerId);
            File cFile = new File(userCacheDir, userId);
            FileUtil.deleteFile(cFile);
            ret = true;
        }

        return ret;
    }

    /**
     * 缓存的文件是否存在
     *
     * @param context  上下文对象
     * @param ownerId  用户的 id
     * @param fileName 文件名称
     * @return true：存在 false：不存在
     */
    public static boolean cacheFileExists(Context context, String ownerId, String fileName) {
        File userCacheDir = getUserCacheDir(context, ownerId);

        File cacheFile = new File(userCacheDir, fileName);
        // An empty file counts as absent, so a cache whose write produced zero bytes looks the
        // same as no cache. The user directory is created as a side effect of the lookup.
        return cacheFile.exists() && cacheFile.length() > 0;
    }

    /**
     * 获取用户的缓存路径
     *
     * @param context  上下文对象
     * @param userId 用户 id，为空时使用当前登录用户
     * @return 用户缓存路径
     */
    public static File getUserCacheDir(Context context, String userId) {
        // A null context falls back to the application instance, so the method works from places
        // that have no Context.
        File cacheDir = (context == null ? MGApp.getInstance() : context).getCacheDir();
        // An empty user id uses the logged-in user's id, so each user's cache sits in its own
        // "<cacheDir>/<userId>" folder.
        String dirName = StringUtils.isEmpty(userId) ? UserInfo.getInstance().getUserId() : userId;
        File dir = new File(cacheDir, dirName);
        // The result of mkdirs is ignored, so a folder that cannot be created only shows up later,
        // when a read or write fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * 根据多个 key 读取缓存的内容
     *
     * @param context 上下文对象
     * @param ownerId  当前处理的用户的 id
     * @param clazz   需要解析的对象
     * @param key     缓存的 key
     * @return 缓存的对象
     */
    public static <T> T loadCacheByKeys(Context context, String ownerId, Class<T> clazz, String... key) {
        // A null key array returns null without reading anything.
        T ret = null;
        if (key != null) {
            String fileName;
            StringBuilder sb = new StringBuilder();
            // The file name is "cache_" followed by the keys joined with "_". For example, keys
            // "list" and "5" give "cache_list_5". With an empty key array, deleteCharAt removes
            // the underscore of "cache_" itself and the name becomes "cache".
            sb.append("cache_");
            for (String k : key) {
                sb.append(k);
                sb.append("_");
            }
            sb.deleteCharAt(sb.length() - 1);
            fileName = sb.toString();
            // The read uses the same per-user folder as saveContentToCache, so a save whose file
            // name was built the same way is found here.
            ret = loadCacheJson(context, ownerId, fileName, clazz);
        }

        return ret;
    }

    /**
     * 读取缓存的数据
     *
     * @param context 上下文对象
     * @param userId  用户 id
     * @param key     缓存文件的名称
     * @param clazz   需要解析的对象
     * @return 缓存的对象
     */
    public static <T> T loadCacheJson(Context context, String userId, String key, Class<T> clazz) {
        // A missing file gives null. Read or parse errors are logged and also give null, so
        // callers see a single "no cache" result.
        FileInputStream in = null;
        T ret = null;
        File userCacheDir = getUserCacheDir(context, userId);
        File input = new File(userCacheDir, key);
        if (input.exists()) {
            try {
                in = new FileInputStream(input);
                // The reader uses the platform default charset, which is the same one FileWriter
                // uses when the cache is saved.
                JsonReader read = new JsonReader(new BufferedReader(new InputStreamReader(in)));
                ret = GsonUtil.getGson().fromJson(read, clazz);
            } catch (Exception e) {
                FileLogger.logError("Utility", "getContentFromCacheInJson error", e);
            } finally {
                // Only the FileInputStream is closed. The reader wrappers around it hold no other
                // resources.
                FileUtil.closeQuietly(in);
            }
        }

        return ret;
    }

    /**
     * 获取网络类型
     *
     * @return 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // The result is always one of "gps", "wifi" or "un_known", and "gps" is the label returned
        // for a mobile-data connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A type is reported only when there is an active network that is both available and
        // connected. Otherwise the method goes straight to "un_known".
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {

            NetworkInfo.State mobile = null;
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                mobile = networkInfo.getState();
            }

            NetworkInfo.State wifi = null;
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                wifi = networkInfo.getState();
            }

            // Mobile is checked first, so with both mobile and Wi-Fi up the result is "gps", and a
            // CONNECTING state counts as well. An active network of any other type, such as
            // Ethernet, ends as "un_known".
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return "gps";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return "wifi";
            }
        }

        return "un_known";
    }

    /**
     * 获取应用程序的版本信息
     *
     * @param context 上下文对象
     * @return 版本的相关信息
     */
    public static Map<String, String> getAppVersionInfo(Context context) {
        // Any failure gives null instead of a map. That includes a missing package and a null
        // versionName, which makes contains throw.
        Map<String, String> versionMessage = null;

        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // Only the text after the last space is kept. For example, "beta 3.2.1" gives "3.2.1":
            // substring starts at the space itself, and trim removes it.
            if (versionName.contains(" ")) {
                int index = versionName.lastIndexOf(" ");
                versionName = versionName.substring(index, versionName.length()).trim();
            }

            versionMessage = new HashMap<String, String>();
            versionMessage.put("currentVersion", versionName);
            versionMessage.put("projectName", packageName);
        } catch (Exception e) {
            versionMessage = null;
        }
        return versionMessage;
    }

    public static CharSequence buildLimitedSpannable(Context context, CharSequence text, int limit) {
        // The text is shortened first, then @-mentions are styled, then topics are linked. All
        // spans are built on the shortened text, so none of them points past the limit.
        CharSequence limitedText = SpanFactory.getInstance(context).format(text, 0, limit);
        CharSequence atText = AtMentionSpans.applyMentionSpans(context, limitedText);
        return TopicSpanHelper.linkifyTopics(context, atText);
    }

    public static CharSequence buildMentionSpannable(Context context, CharSequence text, String mentionNames, int limit) {
        // This follows the same order as buildLimitedSpannable. The mention step uses the
        // applyMentionSpansAfter variant and is given the mentionNames string together with offset
        // 0.
        CharSequence limitedText = SpanFactory.getInstance(context).format(text, 0, limit);
        //@高亮处理
        CharSequence atText = AtMentionSpans.applyMentionSpansAfter(context, limitedText, mentionNames, 0);
        return TopicSpanHelper.linkifyTopics(context, atText);
    }

    /**
     * 生成消息的摘要文字，没有文字时按附件类型显示
     *
     * @param context   上下文对象
     * @param mediaType 附件类型
     * @param text      消息文字
     * @param limit     文字长度限制，大于 0 时生效
     * @return 摘要文字
     */
    public static CharSequence buildMediaSummary(Context context, String mediaType, String text, int limit) {
        CharSequence summary;
        // Text wins over the media type, so a message with both text and a photo shows its text.
        // Text containing '@' is first turned into its display form by AtMentionSpans.
        if (!StringUtils.isEmpty(text)) {
            if (text.indexOf('@') > -1) {
                summary = AtMentionSpans.toDisplayText(text);
            } else {
                summary = text;
            }
            // A limit of 0 or less means the text is not shortened.
            if (limit > 0) {
                summary = SpanFactory.getInstance(context).format(summary, 0, limit);
            }
        } else if ("audio".equals(mediaType)) {
            summary = context.getString(R.string.media_audio);
        } else if ("photo".equals(mediaType)) {
            summary = context.getString(R.string.media_image);
        } else if ("video".equals(mediaType)) {
            summary = context.getString(R.string.media_video);
        } else if ("url".equals(mediaType)) {
            summary = context.getString(R.string.media_url);
        } else if (!StringUtils.isEmpty(mediaType)) {
            summary = context.getString(R.string.media_file);
        } else {
            summary = "";
        }
        return summary;
    }

    /**
     * 确保分享文件的缩略图存在
     *
     * @param context 上下文对象
     * @param fileExtension 文件后缀名
     * @return 如果文件已经存在，直接返回，如果没有存在，生成对应的文件图片
     */
    public static String ensureFileThumb(Context context, String fileExtension) {
        // Without a share directory the path is empty and nothing is written.
        String sharePicPath = getSharePicPath(fileExtension);
        if (StringUtils.isEmpty(sharePicPath)) {
            sharePicPath = "";
            return sharePicPath;
        }

        File file = new File(sharePicPath);
        // An existing thumbnail is reused as it is, so a picture written once for an extension is
        // never regenerated by this method.
        if (!file.exists()) {
            // "url" uses the launcher icon, and other extensions go through getFileIconResByExt,
            // where an unknown one gets ic_other_square.
            int drawable = R.drawable.ic_launcher;
            if (!"url".equals(fileExtension)) {
                drawable = Utility.getFileIconResByExt(fileExtension);
            }
            Resources res = context.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores no alpha, so transparent parts of the icon are drawn without
            // transparency in the saved image.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap shareBitmap = BitmapFactory.decodeResource(res, drawable, options);


            FileOutputStream out = null;
            try {
                out = new FileOutputStream(sharePicPath);
                // PNG is lossless, so the quality value 50 has no effect on the written file.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(out);
            }
        }

        return sharePicPath;
    }

    /**
     * 获取文件对应的缓存的路径
     *
     * @param fileExtension 文件后缀名
     * @return 文件对应的缓存路径
     */
    private static String getSharePicPath(String fileExtension) {
        // Without a share directory the path is "", which ensureFileThumb treats as "no
        // thumbnail".
        if (MGApp.getShareDir() == null) {
            return "";
        }

        // The path is "<shareDir>/<ext>_share.png". For example, "pdf" gives ".../pdf_share.png",
        // so every file of one extension shares a single picture.
        return String.format("%s/%s_share.%s", MGApp.getShareDir().getPath(),
                fileExtension, "png");
    }

    public static Uri getFileUri(String path) {
        Uri uri;
        if (AppConfig.isNougatOrLater()) {
            File file = new File(path);
            uri = FileProvider.getUriForFile(MGApp.getInstance(), "cn.soldalix.yjl.ly.fileprovider", file);
        } else {
            uri = Uri.fromFile(new File(path));
        }

        return uri;
    }

    /**
     * 去掉常见的文件后缀名
     *
     * @param name 文件名
     * @return 去掉后缀后的名称
     */
    public static String stripFileExtension(String name) {
        // Each listed extension is removed wherever it occurs, not only at the end, so "a.png.bak"
        // becomes "a.bak". ".docx" is removed before ".doc", because the other order would turn
        // "x.docx" into "xx". Only png and jpg are also matched in upper case.
        if (!StringUtils.isEmpty(name)) {
            if (name.contains(".png")) {
                name = name.replace(".png", "");
            }
            if (name.contains(".PNG")) {
                name = name.replace(".PNG", "");
            }
            if (name.contains(".jpg")) {
                name = name.replace(".jpg", "");
            }
            if (name.contains(".JPG")) {
                name = name.replace(".JPG", "");
            }
            if (name.contains(".docx")) {
                name = name.replace(".docx", "");
            }
            if (name.contains(".doc")) {
                name = name.replace(".doc", "");
            }
            if (name.contains(".mp3")) {
                name = name.replace(".mp3", "");
            }
        }
        return name;
    }

    /**
     * 该课程是不是需要平台规则才能访问
     *
     * @param courseId 课程的 id
     * @return ture：需要 false：不需要
     */
    public static boolean isPlatformCode(String courseId) {
        // This is a plain string comparison against a fixed list of codes. A null id matches none
        // of them and gives false.
        return "1046".equals(courseId) || "1062".equals(courseId) || "1088".equals(courseId)
                || "106501".equals(courseId) || "1078".equals(courseId) || "1079".equals(courseId)
                || "1081".equals(courseId) || "1082".equals(courseId) || "1083".equals(courseId)
                || "1084".equals(courseId) || "108501".equals(courseId) || "1086".equals(courseId)
                || "1087".equals(courseId) || "1088".equals(courseId) || "1093".equals(courseId)
                || "1094".equals(courseId) || "1095".equals(courseId) || "1102".equals(courseId)
                || "1104".equals(courseId) || "1105".equals(courseId) || "1211".equals(courseId)
                || "1224".equals(courseId) || "1225".equals(courseId) || "1118".equals(courseId)
                || "1117".equals(courseId) || "1098".equals(courseId) || "1119".equals(courseId)
                || "1099".equals(courseId);
    }

    /**
     * 限制权限的消息
     *
     * @param catalogId 消息的唯一标识
     * @return ture：不允许 false：允许
     */
    public static boolean isRestrictedCode(String catalogId) {
        // Only these two catalog codes are reported as restricted, and a null id gives false.
        return "1244".equals(catalogId) || "1242".equals(catalogId);
    }

    /**
     * 检测改应用是否有使用次应用的权限
     *
     * @param context  上下文对象
     * @param catalogId 应用的唯一标识
     * @param redirect 没有权限的时候是否需要提示
     * @param fragment 没有权限的时候需要使用到
     * @return ture：允许 false：不允许
     */
    public static boolean checkAppAvailable(Context context, String catalogId, boolean redirect, Fragment fragment) {
        // 1031 / 1013 单独处理错误提示
        if ("1031".equals(catalogId) || "1013".equals(catalogId)) {
            // These two codes always return false after showing the toast, and the allow list
            // below is never consulted for them. The activity's own showToast is used when the
            // context is one of the base activities, and a plain Toast is used otherwise.
            if (context instanceof MGBaseFragmentActivity) {
                ((MGBaseFragmentActivity) context).showToast(R.string.course_new_msg_toast);
            } else if (context instanceof MGBaseActivity) {
                ((MGBaseActivity) context).showToast(R.string.course_new_msg_toast);
            } else {
                Toast.makeText(context, R.string.course_new_msg_toast, Toast.LENGTH_LONG).show();
            }

            return false;
        }
        // An empty id and "0" count as available, as does every code accepted by
        // isSpecialServiceCode.
        boolean ret = StringUtils.isEmpty(catalogId) || "0".equals(catalogId)
                || "1002".equals(catalogId) || "1042".equals(catalogId) || "1004".equals(catalogId)
                || "1006".equals(catalogId) || "1005".equals(catalogId) || "1001".equals(catalogId)
                || "1039".equals(catalogId) || "1007".equals(catalogId) || "1019".equals(catalogId)
                || "1016".equals(catalogId) || "1020".equals(catalogId) || "1011".equals(catalogId)
                || "1033".equals(catalogId) || "1034".equals(catalogId) || "1035".equals(catalogId)
                || "1036".equals(catalogId) || "1037".equals(catalogId) || "1040".equals(catalogId)
                || "1293".equals(catalogId) || "1041".equals(catalogId) || "1012".equals(catalogId)
                || "1029".equals(catalogId) || "1030".equals(catalogId) || "1043".equals(catalogId)
                || "1047".equals(catalogId) || "1048".equals(catalogId) || "1050".equals(catalogId)
                || "1051".equals(catalogId) || "1292".equals(catalogId) || "1049".equals(catalogId)
                || "1021".equals(catalogId) || "1059".equals(catalogId) || "1061".equals(catalogId)
                || "106501".equals(catalogId) || "1068".equals(catalogId) || "1052".equals(catalogId)
                || "1053".equals(catalogId) || "1054".equals(catalogId) || "1072".equals(catalogId)
                || "1017".equals(catalogId) || "1073".equals(catalogId) || "1269".equals(catalogId)
                || "1017".equals(catalogId) || "1074".equals(catalogId) || "1069".equals(catalogId)
                || "1075".equals(catalogId) || "1080".equals(catalogId) || "1079".equals(catalogId)
                || "1081".equals(catalogId) || "1077".equals(catalogId) || "1084".equals(catalogId)
                || "1083".equals(catalogId) || "1078".equals(catalogId) || "108501".equals(catalogId)
                || "1086".equals(catalogId) || "1087".equals(catalogId) || "1089".equals(catalogId)
                || "1141".equals(catalogId) || "1093".equals(catalogId) || "1095".equals(catalogId)
                || "1042".equals(catalogId) || "1098".equals(catalogId) || "1099".equals(catalogId)
                || "1046".equals(catalogId) || "1104".equals(catalogId) || "1105".equals(catalogId)
                || "1102".equals(catalogId) || "1106".equals(catalogId) || "1107".equals(catalogId)
                || "1109".equals(catalogId) || "1111".equals(catalogId) || "1117".equals(catalogId)
                || "1118".equals(catalogId) || "1119".equals(catalogId) || "1120".equals(catalogId)
                || "1125".equals(catalogId)
                || isSpecialServiceCode(catalogId)
                || "1122".equals(catalogId) || "1126".equals(catalogId) || "1128".equals(catalogId)
                || "1129".equals(catalogId) || "1135".equals(catalogId) || "1148".equals(catalogId)
                || "1230".equals(catalogId) || "1151".equals(catalogId) || "1156".equals(catalogId)
                || "1165".equals(catalogId) || "1158".equals(catalogId) || "1160".equals(catalogId)
                || "1162".equals(catalogId) || "1170".equals(catalogId) || "1173".equals(catalogId)
                || "1176".equals(catalogId) || "1169".equals(catalogId) || "1184".equals(catalogId)
                || "1189".equals(catalogId) || "1194".equals(catalogId) || "1197".equals(catalogId)
                || "1237".equals(catalogId) || "1203".equals(catalogId) || "1143".equals(catalogId)
                || "114301".equals(catalogId) || "115002".equals(catalogId) || "1212".equals(catalogId)
                || "1221".equals(catalogId) || "1055".equals(catalogId) || "1228".equals(catalogId)
                || "1144".equals(catalogId) || "114401".equals(catalogId) || "1235".equals(catalogId)
                || "1234".equals(catalogId) || "1248".equals(catalogId) || "1252".equals(catalogId)
                || "1173".equals(catalogId) || "1207".equals(catalogId) || "1276".equals(catalogId)
                || "1283".equals(catalogId) || "1284".equals(catalogId) || "1224".equals(catalogId)
                || "IOT".equals(catalogId);

        // The settings dialog appears only when the caller asked for redirect, the code is not on
        // the list and AppFlags.catalogHandler does not take it. The method returns false in that
        // case even though the dialog is shown.
        if (redirect && !ret && !AppFlags.catalogHandler.isHandled(context, catalogId)) {
            UIAction.createSettingsDialog(context, fragment).show();
        }
        return ret;
    }

    public static boolean isSpecialServiceCode(String catalogId) {
        // These six codes are also accepted by checkAppAvailable through its call to this method.
        return "1112".equals(catalogId) || "1113".equals(catalogId) || "1114".equals(catalogId)
                || "1115".equals(catalogId) || "1116".equals(catalogId) || "1121".equals(catalogId);
    }

    /**
     * 获取文件扩展名
     *
     * @param fileName 文件名
     * @return 文件扩展名
     */
    public static String getFileExtension(String fileName) {
        // The result is the text after the last dot, with its case kept. For example, "a.tar.gz"
        // gives "gz" and ".bashrc" gives "bashrc". The result is null for null, empty, a name
        // without a dot, or a name that ends in a dot such as "file.".
        String ext = null;

        if (fileName != null && fileName.length() > 0) {
            int idx = fileName.lastIndexOf('.');
            int len = fileName.length();

            // idx < len - 1 makes sure at least one character follows the dot, so substring never
            // returns "".
            if ((idx > -1) && (idx < (len - 1))) {
                ext = fileName.substring(idx + 1);
            }
        }

        return ext;
    }

    /**
     * 判断是文档文件
     *
     * @param fileName 文件名
     * @return true：文档文件 false：不是文档文件
     */
    public static boolean isDocumentFile(String fileName) {
        // A null extension fails every equalsIgnoreCase test, so a name without an extension is
        // never a document. txt and html count here but not in isOfficeFile.
        String ext = getFileExtension(fileName);
        return "doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)
                || "ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext)
                || "pdf".equalsIgnoreCase(ext) || "xls".equalsIgnoreCase(ext)
                || "txt".equalsIgnoreCase(ext) || "html".equalsIgnoreCase(ext)
                || "xlsx".equalsIgnoreCase(ext);
    }

    /**
     * 判断文件是 office 文件
     *
     * @param fileName 文件名
     * @return true：office 文件 false：不是 office 文件
     */
    public static boolean isOfficeFile(String fileName) {
        String ext = getFileExtension(fileName);
        // This is the same list as isDocumentFile without txt and html, and pdf counts as an
        // office file.
        return "doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)
                || "ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext)
                || "pdf".equalsIgnoreCase(ext) || "xls".equalsIgnoreCase(ext)
                || "xlsx".equalsIgnoreCase(ext);
    }

    /**
     * 判断是演讲文档
     *
     * @param fileName 文件名
     * @return true：演讲文档 false：不是演讲文档
     */
    public static boolean isPresentationFile(String fileName) {
        String ext = getFileExtension(fileName);
        // pdf counts as a presentation along with ppt and pptx, and case is ignored, so
        // "SLIDES.PDF" passes.
        return "ppt".equalsIgnoreCase(ext)
                || "pdf".equalsIgnoreCase(ext)
                || "pptx".equalsIgnoreCase(ext);
    }

    /**
     * 判断是图片文件
     *
     * @param fileName 文件名
     * @return true：是图片文件 false：不是图片文件
     */
    public static boolean isImageFile(String fileName) {
        String ext = getFileExtension(fileName);
        // gif is not in this list, although getFileIconResByExt has its own gif icon.
        return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)
                || "png".equalsIgnoreCase(ext) || "webp".equalsIgnoreCase(ext);
    }

    /**
     * 判断是视频文件
     *
     * @param fileName 文件名
     * @return true：是视频文件 false：不是视频文件
     */
    public static boolean isVideoFile(String fileName) {
        String ext = getFileExtension(fileName);
        // Only 3gp, mov and mp4 pass, in any case.
        return "3gp".equalsIgnoreCase(ext) || "mov".equalsIgnoreCase(ext)
                || "mp4".equalsIgnoreCase(ext);

    }

    /**
     * 判断是音频文件
     * @param fileName 文件名
     * @return true：音频文件 false：不是音频文件
     */
    public static boolean isAudioFile(String fileName) {
        String ext = getFileExtension(fileName);

        // Four audio extensions pass, in any case; a name without an extension gives false.
        return "mp3".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext)
                || "amr".equalsIgnoreCase(ext) || "aac".equalsIgnoreCase(ext);
    }

    /**
     * 根据用户后缀获取对应的图片展示
     * @param ext 文件后缀名
     * @return 当前文件的图标
     */
    public static int getFileIconResByExt(String ext) {
        // Extensions are compared ignoring case, wav shares the mp3 icon, and null or an unknown
        // extension falls to ic_other_square.
        if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)) {
            return R.drawable.ic_jpg_square;
        } else if ("png".equalsIgnoreCase(ext)) {
            return R.drawable.ic_png_square;
        } else if ("gif".equalsIgnoreCase(ext)) {
            return R.drawable.ic_gif_square;
        } else if ("amr".equalsIgnoreCase(ext)) {
            return R.drawable.ic_amr_square;
        } else if ("mp3".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext)) {
            return R.drawable.ic_mp3_square;
        } else if ("aac".equalsIgnoreCase(ext)) {
            return R.drawable.ic_aac_square;
        } else if ("avi".equalsIgnoreCase(ext)) {
            return R.drawable.ic_avi_square;
        } else if ("mp4".equalsIgnoreCase(ext)) {
            return R.drawable.ic_mp4_square;
        } else if ("3gp".equalsIgnoreCase(ext)) {
            return R.drawable.ic_3gp_square;
        } else if ("pdf".equalsIgnoreCase(ext)) {
            return R.drawable.ic_pdf_square;
        } else if ("txt".equalsIgnoreCase(ext)) {
            return R.drawable.ic_txt_square;
        } else if ("rtf".equalsIgnoreCase(ext)) {
            return R.drawable.ic_rtf_square;
        } else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_doc_square;
        } else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_xls_square;
        } else if ("ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_ppt_square;
        } else if ("zip".equalsIgnoreCase(ext)) {
            return R.drawable.ic_zip_square;
        } else if ("rar".equalsIgnoreCase(ext)) {
            return R.drawable.ic_rar_square;
        } else if ("apk".equalsIgnoreCase(ext)) {
            return R.drawable.ic_apk_square;
        }

        return R.drawable.ic_other_square;
    }


    /**
     * 根据用户后缀获取对应的图片展示
     *
     * @param ext 文件后缀名
     * @return 当前文件的图标
     */
    public static int getFileIconResByExt2(String ext) {
        // This gives the same mapping as getFileIconResByExt, branch for branch.
        if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)) {
            return R.drawable.ic_jpg_square;
        } else if ("png".equalsIgnoreCase(ext)) {
            return R.drawable.ic_png_square;
        } else if ("gif".equalsIgnoreCase(ext)) {
            return R.drawable.ic_gif_square;
        } else if ("amr".equalsIgnoreCase(ext)) {
            return R.drawable.ic_amr_square;
        } else if ("mp3".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext)) {
            return R.drawable.ic_mp3_square;
        } else if ("aac".equalsIgnoreCase(ext)) {
            return R.drawable.ic_aac_square;
        } else if ("avi".equalsIgnoreCase(ext)) {
            return R.drawable.ic_avi_square;
        } else if ("mp4".equalsIgnoreCase(ext)) {
            return R.drawable.ic_mp4_square;
        } else if ("3gp".equalsIgnoreCase(ext)) {
            return R.drawable.ic_3gp_square;
        } else if ("pdf".equalsIgnoreCase(ext)) {
            return R.drawable.ic_pdf_square;
        } else if ("txt".equalsIgnoreCase(ext)) {
            return R.drawable.ic_txt_square;
        } else if ("rtf".equalsIgnoreCase(ext)) {
            return R.drawable.ic_rtf_square;
        } else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_doc_square;
        } else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_xls_square;
        } else if ("ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext)) {
            return R.drawable.ic_ppt_square;
        } else if ("zip".equalsIgnoreCase(ext)) {
            return R.drawable.ic_zip_square;
        } else if ("rar".equalsIgnoreCase(ext)) {
            return R.drawable.ic_rar_square;
        } else if ("apk".equalsIgnoreCase(ext)) {
            return R.drawable.ic_apk_square;
        }

        return R.drawable.ic_other_square;
    }

    /**
     *  发送广播
     *
     * @param context 上下文对象
     * @param action  需要处理的事件id
     */
    public static void sendLocalBroadcast(Context context, String action) {
        // The intent carries only the action and reaches only receivers registered with
        // LocalBroadcastManager in this process.
        Intent intent = new Intent(action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 发送全局广播
     *
     * @param context 上下文对象
     * @param intent  需要发送的广播
     */
    public static void sendBroadcast(Context context, Intent intent) {
        // Unlike sendLocalBroadcast, this goes through the system, so receivers in other apps that
        // match the intent can get it.
        context.sendBroadcast(intent);
    }

    /**
     * 通知搜索消息的内容发生了变化
     *
     * @param context 上下文对象
     */
    public static void notifySearchMessageChanged(Context context) {
        // Receivers must register for this exact action string with LocalBroadcastManager; a
        // receiver registered on the Context will not get it.
        Intent intent = new Intent("cn.soldalix.yjl.ly.action.SEARCH_MESSAGE_CHANGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 获取 apk 对应的 sha1
     *
     * @param context 上下文对象
     * @return apk 对应的 sha1 值
     */
    public static String getApkSha1(Context context) {
        String sapkInHex = null;
        String apkPath = context.getPackageCodePath();
        try {
            // The installed APK at getPackageCodePath is read in 1 KB chunks, and each chunk's
            // bytes are fed into the SHA-1 digest.
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-1");
            byte[] arrayOfByte = new byte[1024];
            FileInputStream fis = new FileInputStream(new File(apkPath));

            for (; ; ) {
                int i = fis.read(arrayOfByte);
                if (i == -1) {
                    break;
                } else {
                    localMessageDigest.update(arrayOfByte, 0, i);
                }
            }

            // Signum 1 makes the digest a positive number. toString(16) then prints it without
            // leading zero digits, so the text has at most 40 hex characters.
            sapkInHex = new BigInteger(1, localMessageDigest.digest()).toString(16);
            fis.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any exception leaves the result null, so callers must handle a missing hash.
        return sapkInHex;
    }

    /**
     * 弹出性别选择的选择页面
     *
     * @param context  上下文对象
     * @param listener 选择对象变化之后的监听
     * @return 性别选择的 dialog 对象
     */
    public static OptionsDialog createSexDialog(Context context, OptionsDialog.OnItemSelectListener listener) {
        // Each item is keyed by the integer value of its gender constant, which is what the
        // listener gets back when the user picks it.
        OptionsDialog sexDialog = new OptionsDialog(context);
        sexDialog.setItemListener(listener);
        sexDialog.addResItem(Constants.Gender.MALE.intValue(), R.string.sex_man);
        sexDialog.addResItem(Constants.Gender.FEMALE.intValue(), R.string.sex_woman);

        return sexDialog;
    }

    /**
     * 检测 Sdcard 是否可用
     *
     * @param context 上下文
     * @return true：可用 false：不可用
     */
    public static boolean checkSdcardAvailable(Context context) {
        // The toast is a side effect, so callers only need to stop when the result is false.
        if (!FileUtil.isExternalStorageMounted()) {
            UIAction.makeToastRes(context, R.string.sdcard_not_found, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 将对象从 json 中返回
     *
     * @param context        上下文对象
     * @param jsonShortcuts json 字符串
     * @return 列表中的第一个对象
     */
    public static ShortcutItem parseShortcutItem(Context context, String jsonShortcuts) {
        // The anonymous TypeToken subclass keeps the generic type List<ShortcutItem>, which a
        // plain List.class could not express to Gson.
        Type type = new TypeToken<List<ShortcutItem>>() {
        }.getType();

        // Malformed JSON makes Gson throw JsonSyntaxException, and it is not caught here. A null
        // string makes Gson return null.
        List<ShortcutItem> shortcutItemList = (List<ShortcutItem>) GsonUtil.getGson().fromJson(jsonShortcuts, type);

        // Only the first item is used. A null or empty list gives null.
        return (shortcutItemList != null && !shortcutItemList.isEmpty()) ? shortcutItemList.get(0) : null;
    }

    /**
     * 打开设置界面
     * @param context 上下文环境
     * @param title 界面的标题
     * @param ownerId 用户 id
     * @param settingKey 需要处理的内容的标识
     * @param catalogName 消息的应用名称
     * @param showUpSettingPageCheckBox true：显示 checkbox false：不显示 checkbox
     */
    public static void sendSettingsBroadcast(Context context, String title, String ownerId,
                                             String settingKey, String catalogName, boolean showUpSettingPageCheckBox) {
        // The checkbox starts as "1" when catalogName equals settingKey, compared null-safe, and
        // "0" otherwise.
        boolean isChecked = StringUtils.nullSafeEquals(catalogName, settingKey);
        String s = isChecked ? "1" : "0";
        // The settings screen is started directly with startActivity, so context must be able to
        // start activities.
        Intent intent = NormalActivity.newSettingIntent(context, title, ownerId, s, showUpSettingPageCheckBox);
        context.startActivity(intent);
    }

    /**
     * 复制到粘贴版
     *
     * @param context 数据对象
     * @param text    需要复制的内容
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence text) {
        // From Honeycomb the content ClipboardManager stores a plain-text clip with an empty
        // label. Older versions use the text-only manager, which comes from the same service name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", text));
        } else {
            android.text.ClipboardManager clipboardManager
                    = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
        }
    }

    /**
     * 退出登录，并且跳转到登录界面
     *
     * @param context 上下文对象
     * @param callback 推出登录完毕后的回调
     */
    public static void logout(final Context context, final LogoutCallback callback) {
        // This is the default logout: go to the login screen, finish the open activities, and pass
        // true to the server step.
        performLogout(context, true, true, null, callback, true);
    }

    /**
     *  退出登录
     * @param context 上下文对象
     * @param jumpToPage true：退出登录之后是否需要跳向登录界面
     * @param finishCurrentPage 当前页面是否需要关闭
     * @param intent 退出登录之后需要跳转的界面
     * @param callback 需要进行的回顾函数
     * @param data 传给服务端退出登录的参数
     */
    public static void performLogout(final Context context, final boolean jumpToPage, final boolean finishCurrentPage,
                                     final Intent intent, final LogoutCallback callback, final boolean data) {
        // The log line marks the start of a logout in the file log, before any state is touched.
        FileLogger.logInfo("Utility", "logoutInUI");

        // The application context is used for the data reset and UserManager.logout. The original
        // context is still used to start the next screen and clear notifications, so it is held
        // until the callback runs.
        final Context appContext = context.getApplicationContext();
        // The Handler binds to the calling thread's Looper, so performLogout must run on a thread
        // that has one, normally the main thread, or the constructor throws. All the cleanup below
        // runs on that thread.
        final Handler handler = new Handler();

        // Notifications are cleared at once, before the server call, so nothing stays on screen
        // while logout is in progress.
        MessageNotifier.clearAllNotifications(context);

        // The server call runs off the calling thread inside LogoutThread, and the callback given
        // here is its only link back to this method.
        Thread logoutThread = new LogoutThread(new LogoutCallback() {
            @Override
            public void onFinished() {
                // postAtFrontOfQueue runs the cleanup ahead of any messages already waiting on
                // that thread.
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Sending states are reset before UserManager.logout clears the user, then
                        // the next screen starts, pages are finished, the app's login state is
                        // reset, and the caller's callback runs last.
                        Utility.resetAllIllegalStates(appContext);
                        UserManager.logout(appContext);
                        if (jumpToPage) {
                            Intent actionIntent = intent;
                            if (actionIntent == null) {
                                // Without an explicit intent, MGApp builds the login screen
                                // intent.
                                actionIntent = MGApp.getInstance().buildLoginIntent(context, true);
                            }
                            // NEW_TASK is needed because context may not be an Activity, and a
                            // non-Activity context cannot start an activity without it.
                            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(actionIntent);
                        } else {
                            // When no screen is opened, notifications are cleared again, which
                            // also removes any that arrived during the server call.
                            MessageNotifier.clearAllNotifications(context);
                        }
                        // The progress indicator is turned off in both branches.
                        ProgressUtils.setShowing(context, false);
                        // finishActivities is called with the original context after the next
                        // screen was started, so the new screen is already on its way when the old
                        // pages close.
                        if (finishCurrentPage) {
                            MGBaseActivity.finishActivities(context);
                        }

                        MGApp app = MGApp.getInstance();
                        // The app-wide login state is reset only after the data reset, user logout
                        // and navigation above have run.
                        app.resetLoginState();

                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        }, data);

        // start returns at once, and everything after the server call happens later on the
        // Handler's thread.
        logoutThread.start();
    }

    /**
     * 把发送中的消息、附件等的状态重置为失败
     *
     * @param context 上下文对象
     */
    public static void resetAllIllegalStates(Context context) {
        // Every update is collected into one list and applied in a single applyBatch at the end.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues values = new ContentValues();
        // Attachment rows whose ls is 1 or 2 get ls -1.
        values.put("ls", -1);

        // The selection matches rows by ls using placeholders, and the two values are passed as
        // strings.
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Attachment.uri)
                .withValues(values)
                .withSelection("ls IN (?,?)",
                        new String[]{String.valueOf(2), String.valueOf(1)})
                .build());

        // Rows in the image attachment table get the same 1 or 2 to -1 change.
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Attachment.imageUri)
                .withValues(values)
                .withSelection("ls IN (?,?)",
                        new String[]{String.valueOf(2), String.valueOf(1)})
                .build());

        // From here on, values holds -14, which every message-like table below uses for rows whose
        // ls is -12 or -13.
        values.clear();
        values.put("ls", -14);

        // Record rows whose ls is -12 or -13 get -14.
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Record.uri)
                .withValues(values)
                .withSelection("ls IN (?,?)",
                        new String[]{String.valueOf(-12), String.valueOf(-13)}).build());

        values.clear();
        values.put("ls", -14);
        // Message2 - PrivateSingle
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Message2.psUri)
                .withValues(values)
                .withSelection("ls IN (?,?)",
                        new String[]{String.valueOf(-12), String.valueOf(-13)}).build());

        // tables stays null unless a table-name query returns rows, and the later loops skip a
        // null or empty list.
        ArrayList<String> tables = null;
        Cursor cursor = null;
        try {
            // The provider lists table names that start with "Message". The text after that prefix
            // identifies each per-table Uri, so "Message_12" gives "_12".
            cursor = context.getContentResolver().query(MGProvider.getTableNamesUri("Message"), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                tables = new ArrayList<String>();
                // The prefix length is used to cut names. A name no longer than "Message", such as
                // "Message" itself, is skipped.
                int messageLength = "Message".length();
                while (cursor.moveToNext()) {
                    String s = cursor.getString(0);
                    // "Message_PS" is skipped because its rows are already covered by the psUri
                    // update added above.
                    if (!"Message_PS".equals(s) && s != null && s.length() > messageLength) {
                        tables.add(s.substring(messageLength));
                    }
                }
            }
        } catch (Exception e) {
            // A failed query is only logged. The fixed updates already added still run in the
            // batch.
            FileLogger.logError("Utility", "resetAllIllegalStates queryMessageTableNames error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Each discovered message table gets one update with the same -12 or -13 to -14 rule.
        if (tables != null && !tables.isEmpty()) {
            for (String tn : tables) {
                // Message - tableName
                operations.add(ContentProviderOperation.newUpdate(MessageManager.getMessagesUri(tn))
                        .withValues(values)
                        .withSelection("ls IN (?,?)",
                                new String[]{String.valueOf(-12), String.valueOf(-13)}).build());
            }
            // Clearing matters because tables is reused below. If the IMMsg query returns no rows,
            // tables still points at this list, and leaving it full would add the Message tables
            // again under IM Uris.
            tables.clear();
        }

        values.clear();
        values.put("ls", -14);
        // InstantMessage
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.InstantMessage.uri)
                .withValues(values)
                .withSelection("ls IN (?,?)",
                        new String[]{String.valueOf(-12), String.valueOf(-13)}).build());

        cursor = null;
        try {
            // This is the same scan for tables named with the "IMMsg" prefix. Here every name
            // longer than the prefix is kept, with no exclusion.
            cursor = context.getContentResolver().query(MGProvider.getTableNamesUri("IMMsg"), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                tables = new ArrayList<String>();
                int messageLength = "IMMsg".length();
                String s;
                while (cursor.moveToNext()) {
                    s = cursor.getString(0);
                    if (s != null && s.length() > messageLength) {
                        tables.add(s.substring(messageLength));
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError("Utility", "resetAllIllegalStates queryIMMsgTableNames error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (tables != null && !tables.isEmpty()) {
            for (String tn : tables) {
                // InstantMessage - tableName
                operations.add(ContentProviderOperation.newUpdate(IMManager.getMessageUri(tn))
                        .withValues(values)
                        .withSelection("ls IN (?,?)",
                                new String[]{String.valueOf(-12), String.valueOf(-13)}).build());
            }
            tables.clear();
        }

        try {
            // The authority string must match the one the provider is registered under, or
            // applyBatch fails and the error is only logged.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);

            // A batch counts as failed when results are missing, their number differs from the
            // operations sent, or MGProvider reports a failed result. This is only logged, with no
            // retry.
            if (null == results || results.length != operations.size()
                    || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("Utility", "resetAllIllegalStates failed.");
            }
        } catch (Exception e) {
            FileLogger.logError("Utility", "resetAllIllegalStates error.", e);
        } finally {
            // The list is cleared in finally so it is emptied on success and on failure alike.
            operations.clear();
        }
    }

    /**
     * 用于处理退出登录的后的回调对象
     */
    public interface LogoutCallback {
        /**
         * Called once when logout has finished. In performLogout it runs on the Handler's thread.
         */
        void onFinished();
    }

    /**
     * 在后台线程通知服务端退出登录
     */
    public static class LogoutThread extends Thread {
        /**
         * The callback runs on this background thread, so an implementation that touches views has
         * to post back to a UI thread, as performLogout does.
         */
        private final LogoutCallback mCallback;
        /**
         * This flag is passed unchanged to ProgressUtils.isRemoteEnabled when the thread runs.
         */
        private final boolean mData;

        /**
         * 构造函数
         *
         * @param callback 退出之后的回调对象
         */
        public LogoutThread(LogoutCallback callback, boolean data) {
            mCallback = callback;
            mData = data;
        }

        @Override
        public void run() {
            // A failure in the server step is logged and swallowed, so local logout still goes
            // ahead when the server call throws.
            try {
                ProgressUtils.isRemoteEnabled(mData);
            } catch (Exception e) {
                FileLogger.logError("Utility", "Service logout error.", e);
            }

            // A null callback is allowed, and then the thread simply ends after the server step.
            if (mCallback != null) {
                mCallback.onFinished();
            }
        }
    }

    public static String buildStyledHtml(String html, String textColor) {
        // The style block comes first, and null html gives just the style. textColor is inserted
        // as-is, so it must be valid CSS colour text such as "#333333".
        return "<style>p{color:" + textColor + ";}</style>" + (html == null ? "" : html);
    }

    /**
     * 加载 css 到 web 界面中
     *
     * @param webView MGWebView
     * @param content   需要加载的内容
     * @param cssUrl    包含 css 的地址
     */
    public static void loadHtmlWithStyle(MGWebView webView, String content, String cssUrl) {
        // The base URL is null, so cssUrl needs to be an absolute address for the stylesheet to
        // load. Null content loads only the link tag.
        webView.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + //
                cssUrl + "\">" + (content == null ? "" : content), "text/html", "utf-8", null);
    }

    public static void loadHtmlContent(final MGWebView webView,
                                       final String content) {
        // This is the same call without a stylesheet, and null content loads an empty page.
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
    }

    /**
     * 配置 web 界面
     *
     * @param webView MGWebView
     * @param context       上下文对象
     */
    public static void configureWebView(final MGWebView webView, final Context context) {
        WebSettings webSettings = webView.getSettings();
        // Zoom is off and the wide viewport is off, so pages lay out at device width. File access
        // is on for local content.
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowFileAccess(true);
        configureWebCache(webView);
        // From KitKat images load automatically. Before that they are not loaded automatically by
        // this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(new MGWebView.PageWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the compatibility mode lets an https page load some http resources
            // instead of blocking every one.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 配置对应的网络信息的缓存
     *
     * @param webView MGWebView
     */
    public static void configureWebCache(final MGWebView webView) {
        // The 48 MB application cache lives in the app's private "cache" directory from getDir,
        // which is separate from the per-user cache folders.
        final int webCacheSize = 48 * 1024 * 1024;
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheMaxSize(webCacheSize);
        webSettings.setAppCachePath(webView.getContext().getApplicationContext().getDir("cache", 0).getPath());
        webSettings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached data according to the HTTP cache headers.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * 创建 JSONObject 查询的属性
     *
     * @param object JSONObject
     * @return 查询的属性
     */
    public static String buildQueryString(JsonObject object) {
        // A null object gives "".
        if (object == null) {
            return "";
        }
        Set<Map.Entry<String, JsonElement>> sets = object.entrySet();

        if (sets != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, JsonElement> set : sets) {
                // Each value goes through getAsString, so it must be a JSON primitive; a JSON null
                // throws. Keys and values are not URL-encoded. For example, {"a":1,"b":"x"} gives
                // "?a=1&b=x".
                sb.append(set.getKey() + "=" + set.getValue().getAsString());
                sb.append("&");
            }

            if (sb.toString().endsWith("&")) {
                sb.deleteCharAt(sb.length() - 1);
            }

            if (!StringUtils.isEmpty(sb.toString())) {
                // The "?" is added only when at least one pair was written, so an empty object
                // gives "".
                sb.insert(0, "?");
            }
            String ret = sb.toString();

            return ret;
        } else {
            return "";
        }
    }

    public static String getJsonString(JsonObject object, String key) {
        // A missing key makes get return null, and getAsString then throws NullPointerException.
        // openShortcut's search and web actions depend on every key they read being present.
        return object.get(key).getAsString();
    }

    public static boolean hasJsonKey(JsonObject object, String key) {
        // Use this before getJsonString when a key may be missing.
        return object.has(key);
    }

    /**
     * 判断是否是手机号
     *
     * @param phoneNumber 需要判断的电话
     * @return 是电话号码的内容
     */
    public static String extractPhoneNumber(String phoneNumber) {
        // The number may carry an optional 86 prefix, itself with an optional "+" or "00",
        // followed by 11 digits that start with 1. A null input makes Pattern.matches throw.
        if (Pattern.matches("^((\\+|00)?86)?1[0-9]{10}$", phoneNumber)) {
            // The last 11 characters are always the 11-digit number, so "+86" followed by a valid
            // number returns just the number.
            return phoneNumber.substring(phoneNumber.length() - 11);
        } else {
            return null;
        }
    }

    /**
     * 判断是否是身份证号
     *
     * @param s 需要判断的字符串
     * @return true：是 false：不是
     */
    public static boolean isIdCardNumber(String s) {
        // 15 digits, 18 digits, or 17 digits followed by X or x pass. Only length and characters
        // are checked, not a check digit.
        return Pattern.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$", s);
    }

    public static void hideTitleBar(View view, FragmentActivity activity) {
        // Either view may be missing from the layout, and a missing one is skipped.
        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }

        View statusView = view.findViewById(R.id.status_view);
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        if (activity != null) {
            // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gets
            // focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    /**
     * 截取字符串 支持中英混合 <p>
     *
     * @param origin 原始字符串 <p>
     * @param startIndex 从该显示宽度之后开始保留
     * @param count  截取几个字符
     * @return 截取后的字符串
     */
    public static String truncateByWidth(String origin, int startIndex, int count) {
        // The string is returned unchanged when it is empty, when count is 0 or less, or when
        // count is wider than the whole string.
        if (StringUtils.isEmpty(origin) || count <= 0 || count > Utility.getByteLength(origin)) {
            return origin;
        }
        char[] ch = origin.toCharArray();
        StringBuilder sb = new StringBuilder();
        int width = 0;
        // count is a width budget: it drops by one for each wide character, so a wide character
        // uses two units of it. Characters are kept once the running width passes startIndex. For
        // example, "ab中文" with count 4 and start 0 keeps a, b and 中 (width 4) and stops.
        for (int i = 0; i < count; i++) {
            char temp = ch[i];
            // The width test uses charWidth, the same rule getByteLength uses in the guard above,
            // so both sides count a wide character as 2.
            if (Utility.charWidth(temp) > 1) {
                count--;
                width += 2;
            } else {
                width++;
            }
            // A wide character that crosses startIndex is kept whole. For example, start 1 on "中a"
            // keeps "中a", because 中 alone already reaches width 2.
            if (width > startIndex) {
                sb.append(temp);
            }

        }
        return sb.toString();
    }

    /**
     * 限制输入框最多输入两位小数
     */
    public static class DecimalInputWatcher extends SimpleTextWatcher {
        /**
         * The watcher writes back into the EditText it watches. setText makes onTextChanged run
         * again on the new text, where these checks find nothing more to change.
         */
        private EditText editText;

        public DecimalInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only text with a decimal point is checked for too many decimal places.
            if (s.toString().contains(".")) {
                // More than two digits after the point are cut and the cursor goes to the end. For
                // example, "3.14159" becomes "3.14".
                if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {

                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }

            // A lone "." becomes "0." with the cursor after the point.
            if (s.toString().trim().equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // A leading zero followed by anything other than '.' is dropped, so "05" becomes "5"
            // while "0.5" stays.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {

                    s = s.toString().substring(1);
                    editText.setText(s);
                    editText.setSelection(editText.getText().length());
                    return;
                }
            }
        }
    }

    /**
     * 是否需要添加沉静景象
     *
     * @return true：需要添加 false：不需要添加
     */
    public static boolean isImmersiveFlagNeeded() {
        // Below KitKat the result is always false.
        boolean needed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Without the restrictImmersive flag every KitKat-or-later device gets true. With it,
            // true needs MiuiUtil to return a null version name or isMiuiVersion to accept that
            // name.
            if (!AppFlags.restrictImmersive) {
                needed = true;
            } else {
                String versionName = MiuiUtil.getMiuiVersionName();
                if (versionName == null || MiuiUtil.isMiuiVersion(versionName)) {
                    needed = true;
                }
            }
        }
        return needed;
    }

    /**
     * 开启硬件加速
     *
     * @param activity activity
     */
    public static void enableHardwareAccelerated(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The window flag switches on hardware acceleration from Honeycomb, and any
                // exception is only logged.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            FileLogger.logError("Utility", "enableHardwareAccelerated error", e);
        }
    }

    /**
     * The width rule is charWidth, so ASCII counts 1 and other characters 2. With the one-argument
     * constructor maxWidth stays 0, which rejects every insertion until setMaxWidth is called.
     */
    public static class ByteLengthFilter implements InputFilter {
        /**
         * One Toast is kept and reused, so repeated overflows update a single toast instead of
         * stacking new ones.
         */
        private Toast toast;
        private String overLimitMessage;
        private Context context;
        private int maxWidth;

        /**
         * This constructor leaves maxWidth at 0, so setMaxWidth must be called before the filter
         * lets any input through.
         */
        public ByteLengthFilter(Context context) {
            this.context = context;
        }

        public ByteLengthFilter(Context context, int maxWidth) {
            this.context = context;
            this.maxWidth = maxWidth;
        }

        private void showToast(Context context, String msg) {
            if (toast == null) {
                toast = UIAction.makeToastText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public void setOverLimitMessage(String overLimitMessage) {
            this.overLimitMessage = overLimitMessage;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Empty source means a deletion, which always passes.
            if (source.length() >= 1) {
                // All existing text except the replaced range is counted, including text after
                // the cursor.
                int dWidth = Utility.getByteLength(dest) - Utility.getByteLength(dest.subSequence(dstart, dend));

                int okCount = 0;
                int width = dWidth;
                int sLen = source.length();
                for (int i = 0; i < sLen; i++) {
                    char c = source.charAt(i);
                    width += Utility.charWidth(c);
                    // Reaching exactly maxWidth keeps that character and stops. For example, with
                    // maxWidth 10 and existing width 8, inserting "中x" keeps "中" (8 + 2 = 10) and
                    // drops "x".
                    if (width < maxWidth) {
                        okCount++;
                    } else if (width == maxWidth) {
                        okCount++;
                        break;
                    } else {
                        break;
                    }
                }

                // The toast shows whenever anything was cut, as long as a message was set.
                if (okCount != sLen && overLimitMessage != null) {
                    showToast(context, overLimitMessage);
                }

                // Returning "" rejects the whole insertion, a prefix keeps the characters that
                // fit, and returning source accepts it unchanged.
                if (okCount < 1) {
                    return "";
                } else if (okCount != sLen) {
                    return source.subSequence(0, okCount);
                } else {
                    return source;
                }
            }
            return source;
        }
    }

    /**
     * This works like ByteLengthFilter but counts every character as 1. maxLength defaults to 0,
     * which rejects all input.
     */
    public static class CharLengthFilter implements InputFilter {
        private Toast toast;
        private String overLimitMessage;
        private Context context;
        private int maxLength;

        public CharLengthFilter(Context context) {
            this.context = context;
        }

        public CharLengthFilter(Context context, int maxLength) {
            this(context);
            this.maxLength = maxLength;
        }

        private void showToast(Context context, String msg) {
            if (toast == null) {
                toast = UIAction.makeToastText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() >= 1) {
                // The existing length minus the range being replaced, so replacing a selection
                // frees up its length.
                int dWidth = dest.length() - (dend - dstart);

                int okCount = 0;
                int width = dWidth;
                int sLen = source.length();
                for (int i = 0; i < sLen; i++) {
                    // Every character adds 1, so the loop keeps maxLength - dWidth characters. For
                    // example, with 18 existing and a max of 20, pasting "abc" keeps "ab".
                    width += 1;
                    if (width < maxLength) {
                        okCount++;
                    } else if (width == maxLength) {
                        okCount++;
                        break;
                    } else {
                        break;
                    }
                }

                if (okCount != sLen && overLimitMessage != null) {
                    showToast(context, overLimitMessage);
                }

                if (okCount < 1) {
                    return "";
                } else if (okCount != sLen) {
                    return source.subSequence(0, okCount);
                } else {
                    return source;
                }
            }
            return source;
        }
    }

    /**
     * The test covers the whole inserted text, so pasting "12a" is rejected entirely instead of
     * keeping "12".
     */
    private static class DigitsOnlyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source matches [0-9]* and passes, so deletions are not blocked.
            if (!Pattern.matches("[0-9]*", source.toString())) {
                return "";
            }
            return source;
        }
    }

    /**
     * 把数值变成对应的颜色字符串
     *
     * @param trend 颜色值
     * @return 对应的颜色
     */
    public static String formatColorHex(long trend) {

        // Masking keeps the low 24 bits, dropping alpha and anything above it. For example,
        // 0xFF336699 gives "336699". The masked value is never negative, so there is no minus
        // sign.
        String hex = Long.toString(trend & 0x00ffffff, 16);
        // Short values are left-padded with zeros to six digits, so 0xFF gives "0000ff".
        if (hex.length() < 6) {
            String prefix = "";
            int number = 6 - hex.length();
            for (int i = 0; i < number; i++) {
                prefix = prefix + "0";
            }
            hex = prefix + hex;
        }

        // A char plus a String gives string concatenation, so the result is "#" followed by six
        // lowercase hex digits.
        return '#' + hex.toLowerCase();
    }

    public static void setSearchTypeCode(SearchMessageFragment.SearchOptions searchOptions, String type) {
        String newType = type;
        // Some type codes are replaced by a more specific search code before they are stored, and
        // every other type is passed through unchanged.
        if ("1213".equals(type)) {
            newType = "121301";
        } else if ("1201".equals(type)) {
            newType = "120101";
        } else if ("1049".equals(type)) {
            newType = "104901";
        } else if ("1158".equals(type)) {
            newType = "1159";
        } else if ("1209".equals(type)) {
            newType = "120901";
        } else if ("1143".equals(type)) {
            newType = "114301";
        }
        searchOptions.setType(newType);
    }

    public static long getAvailableBlocksCompat(StatFs fs) {
        // The long getters exist from Android 4.3. Older versions return int, which is widened to
        // long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return fs.getAvailableBlocksLong();
        } else {
            return fs.getAvailableBlocks();
        }
    }

    public static long getBlockSizeCompat(StatFs fs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return fs.getBlockSizeLong();
        } else {
            return fs.getBlockSize();
        }
    }

    public static long getBlockCountCompat(StatFs fs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return fs.getBlockCountLong();
        } else {
            return fs.getBlockCount();
        }
    }

    /**
     * 取得一个字符的显示宽度横线,一般来说英文是半角显示，占一格，中文全角显示，占两格.当然这里只是一个约定，
     * 我们认为码点大于127就是中文显示，不过对于英文的其他标点符号在有些字体下也可能是全角显示
     * 比如 & # @ 等.
     * 英文为 1 ,中文为2
     */
    public static int charWidth(char c) {
        // Only codes 1 to 126 count 1. NUL, DEL (127) and every non-ASCII character count 2, and
        // each half of a surrogate pair counts 2, so an emoji counts 4.
        return c > 0 && c < 127 ? 1 : 2;
    }

    /**
     * 计算指定字符序列的显示宽度(单位:英文字符个数),如果有中文,一个中文算两个字符
     */
    public static int getByteLength(CharSequence str) {
        // This uses the same rule as charWidth, written inline. For example, "中a" gives 3. Both
        // must stay in step because ByteLengthFilter mixes them.
        int bytelen = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (c > 0 && c < 127) {
                ++bytelen;
            } else {
                bytelen += 2;
            }
        }
        return bytelen;
    }

    public static <T> List<T> parseJsonList(String response, final Class<T> clazz) {
        List<T> list = null;
        try {
            // A TypeToken cannot capture a Class known only at run time, so this hand-built
            // ParameterizedType tells Gson to read ArrayList<clazz>.
            ParameterizedType javaType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[]{clazz};
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }

                @Override
                public Type getRawType() {
                    return ArrayList.class;
                }
            };
            // The assignment inside return hands back the parsed list. Malformed JSON is logged
            // under the class's simple name and gives null.
            return list = GsonUtil.getGson().fromJson(response, javaType);
        } catch (Exception e) {
            FileLogger.logError(clazz.getSimpleName(), " fromJson error", e);
        }
        return list;
    }

    public static Map<String, String> parseJsonToMap(String decodText) {

        // A fresh map is returned even when nothing is added, so a non-object top level gives an
        // empty map, not null.
        HashMap<String, String> map = new HashMap<String, String>();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(decodText);

        // Parse errors from JsonParser are not caught here and reach the caller.
        if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                JsonElement value = entry.getValue();
                String key = entry.getKey();
                // A JSON null value is a JsonNull element, not Java null, so it passes this check,
                // and its getAsString throws. Nested objects also throw there.
                if (value != null) {
                    map.put(key, value.getAsString());
                }
            }
        }
        return map;

    }

    /**
     * The CART_COUNT action is forwarded as an empty message carrying what to handler, and only
     * while the fragment is added. Other actions are ignored.
     */
    public static class CartCountReceiver extends BroadcastReceiver {
        private Handler handler;
        private int what;
        private BaseResponseFragment fragment;

        public CartCountReceiver(Handler handler, int what, BaseResponseFragment fragment) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The isAdded check keeps the message from being sent after the fragment has left its
            // activity.
            if (fragment != null && fragment.isAdded()) {
                String action = intent.getAction();
                if ("cn.soldalix.yjl.ly.action.CART_COUNT".equals(action)) {
                    handler.sendEmptyMessage(what);
                }
            }
        }
    }


    public static void limitPhoneInput(TextView tv) {
        // The digits-only filter runs first and the 11-character limit second, so a non-digit
        // paste is rejected before any truncation.
        tv.setFilters(new InputFilter[]{new DigitsOnlyFilter(), new InputFilter.LengthFilter(11)});
    }

    /**
     * 增加查看文件的标记
     * @param intent intent
     */
    public static void addFileReadFlag(Intent intent) {
        // From Android 7 the receiving app needs this grant to read the content Uri from
        // getFileUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Each relation gives one id, duplicates are kept, and a null or empty list gives an empty
     * list rather than null.
     */
    public static ArrayList<String> collectUserIds(List<GroupRelationInfo> students) {
        ArrayList<String> uIds = new ArrayList<String>();
        if (isNotEmpty(students)) {
            for (GroupRelationInfo s : students) {
                uIds.add(s.getUserId());
            }
        }
        return uIds;
    }


    /**
     * Unlike collectUserIds, a null or empty list gives null here.
     */
    public static ArrayList<String> collectGroupIds(List<GroupInfo> myGroups) {
        ArrayList<String> groupIds = null;
        if (isNotEmpty(myGroups)) {
            groupIds = new ArrayList<String>();
            for (GroupInfo g : myGroups) {
                String gId = String.valueOf(g.getId());
                // Duplicates are dropped and first-seen order is kept. A null id becomes the text
                // "null".
                if (!groupIds.contains(gId)) {
                    groupIds.add(gId);
                }
            }
        }
        return groupIds;
    }

    public static boolean isWifiOrEthernetConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Every known network is scanned, not just the active one, so a connected Wi-Fi counts
            // even when another network is the default.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo ni : info) {
                    // Only Wi-Fi and Ethernet count, and mobile data gives false.
                    if (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI
                            || ni.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        // The active network must be both available and connected. A missing service gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            connected = info != null && info.isAvailable() && info.isConnected();
        }
        return connected;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo result = null;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // This uses the same test as isNetworkConnected, but returns the info object itself,
            // or null.
            result = info == null || !info.isAvailable() || !info.isConnected() ? null : info;
        }
        return result;
    }

    /**
     * Some fields are copied every time, and the rest only when the message has a value, so
     * existing values in message2 are kept for fields the message lacks.
     */
    public static void fillModelFromMessage(Context context, Message2 message2, Message message) {
        // The message id is copied only when present, converted from a number to text.
        if (message.getMsgId() != null) {
            message2.setMsgId(String.valueOf(message.getMsgId()));
        }
        message2.setCategory(message.getCategory());
        message2.setCourseId(message.getCourseId());
        message2.setType(message.getType());
        message2.setTopic(message.getTopic());
        message2.setClientMsgId(message.getClientMsgId());
        message2.setLocalId(message.getLocalId());

        message2.setOwnerId(message.getOwnerId());
        message2.setContent(message.getContent());

        if (!StringUtils.isEmpty(message.getType())) {
            message2.setType(message.getType());
        }
        if (!StringUtils.isEmpty(message.getReplyId())) {
            message2.setReplyId(message.getReplyId());
        }
        // String.valueOf of a non-null number is never empty, so this copies whenever the relation
        // id is non-null.
        if (message.getRelationId() != null && !StringUtils.isEmpty(String.valueOf(message.getRelationId()))) {
            message2.setRelationId(String.valueOf(message.getRelationId()));
        }
        if (!StringUtils.isEmpty(message.getTitle())) {
            message2.setTitle(message.getTitle());
        }
        if (!StringUtils.isEmpty(message.getCreateTime())) {
            message2.setCreateTime(message.getCreateTime());
        }
        if (message.getGroupNumber() != null && !StringUtils.isEmpty(String.valueOf(message.getGroupNumber()))) {
            message2.setGroupNumber(String.valueOf(message.getGroupNumber()));
        }
        if (!StringUtils.isEmpty(message.getMemberName())) {
            message2.setMemberName(message.getMemberName());
        }
        if (!StringUtils.isEmpty(message.getGroupId())) {
            message2.setGroupId(message.getGroupId());
        }
        if (message.getParentMsgId() != null && !StringUtils.isEmpty(String.valueOf(message.getParentMsgId()))) {
            message2.setParentMsgId(String.valueOf(message.getParentMsgId()));
        }
        // String.valueOf(null) is "null", which is not empty, so the extension is copied even when
        // it is null.
        if (!StringUtils.isEmpty(String.valueOf(message.getExtension()))) {
            message2.setExtension(message.getExtension());
        }
        // The same "null" text rule means the user id is copied even when it is null.
        if (!StringUtils.isEmpty(String.valueOf(message.getUserId()))) {
            message2.setUserId(message.getUserId());
        }
        // A missing or unparseable send time is stored as -888. fillMessageFromRecord treats any
        // time of 0 or less as no time.
        String sentTime = message.getSendTime();
        if (sentTime != null) {
            Date date = DateTimeUtil.parseGmtTime(context, sentTime);
            if (date != null) {
                message2.setSendTime(date.getTime());
            } else {
                message2.setSendTime(-888);
            }
        } else {
            message2.setSendTime(-888);
        }

        // A null reply count is stored as 0.
        if (message.getReplyCount() != null) {
            message2.setReplyCount(message.getReplyCount());
        } else {
            message2.setReplyCount(0);
        }
        List<Media> medias = message.getMedias();
        if (medias != null && !medias.isEmpty()) {
            message2.setMedias(message.getMedias());

            ArrayList<ContentQueries.AttachmentRecord> fileAttachments = null;
            ArrayList<ContentQueries.AttachmentRecord> audioAttachments = null;
            ArrayList<ContentQueries.AttachmentRecord> imageAttachments = null;

            // Each media becomes one AttachmentRecord in one of three lists: "audio", "photo", and
            // everything else, including video, as files.
            for (Media m : medias) {
                String mediaType = m.getType();
                ContentQueries.AttachmentRecord mr = new ContentQueries.AttachmentRecord();
                // Each list is created only when its first record arrives, so a list stays null
                // when no media of that kind exists.
                if ("audio".equals(mediaType)) {
                    if (audioAttachments == null) {
                        audioAttachments = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    audioAttachments.add(mr);

                } else if ("photo".equals(mediaType)) {
                    if (imageAttachments == null) {
                        imageAttachments = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    imageAttachments.add(mr);
                } else {
                    if (fileAttachments == null) {
                        fileAttachments = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    fileAttachments.add(mr);
                }
                // The record is filled after it has been added to its list. The list holds the
                // same object, so the filled fields show up there.
                Utility.fillAttachmentRecord(context, m, mr);
            }
            // Each list is set only when non-empty, so message2's existing record lists stay when
            // a kind is absent.
            if (imageAttachments != null && !imageAttachments.isEmpty()) {
                message2.setImageRecords(imageAttachments);
            }
            if (audioAttachments != null && !audioAttachments.isEmpty()) {
                message2.setAudioRecords(audioAttachments);
            }
            if (fileAttachments != null && !fileAttachments.isEmpty()) {
                message2.setFileRecords(fileAttachments);
            }
        }
    }

    /**
     * Every missing or unparseable time and watch value becomes -888, and the other fields are
     * copied straight from the media.
     */
    public static void fillAttachmentRecord(Context context, Media media, ContentQueries.AttachmentRecord mr) {
        mr.setAttachmentId(String.valueOf(media.getId()));
        mr.setName(media.getType());
        mr.setName(media.getName());
        mr.setRemoteUri(media.getUrl());
        mr.setSize(media.getSize());
        mr.setThumbnail(media.getThumbnail());
        mr.setDuration(media.getDuration());
        mr.setExtension(media.getExtension());

        // Create and modify times are parsed as GMT text by DateTimeUtil, the same way
        // fillModelFromMessage parses the send time.
        String time = media.getCreateTime();
        if (time != null) {
            Date date = DateTimeUtil.parseGmtTime(context, time);
            if (date != null) {
                mr.setCTime(date.getTime());
            } else {
                mr.setCTime(-888);
            }
        } else {
            mr.setCTime(-888);
        }
        time = media.getModifyTime();
        if (time != null) {
            Date date = DateTimeUtil.parseGmtTime(context, time);
            if (date != null) {
                mr.setModifiedTime(date.getTime());
            } else {
                mr.setModifiedTime(-888);
            }
        } else {
            mr.setModifiedTime(-888);
        }

        // Watch duration and watch time are copied as numbers, and only a null becomes -888.
        Long watchDuration = media.getWatchDuration();
        if (watchDuration != null) {
            mr.setWatchDuration(watchDuration);
        } else {
            mr.setWatchDuration(-888);
        }

        Long watchTime = media.getWatchTime();
        if (watchTime != null) {
            mr.setWTime(watchTime);
        } else {
            mr.setWTime(-888);
        }
    }

    /**
     * 填充消息的发布者信息
     *
     * @param m       Message
     * @param userId  用户id
     * @param groupId 默认班级
     */
    public static void fillMessageMember(Context context, Message m, String userId, String groupId) {
        // The member is looked up by user and group id, with groupId passed twice. Member name and
        // group name are set only when the member row exists.
        ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(context, userId, groupId, groupId);
        if (gm != null) {
            m.setMemberName(gm.getMemberName());
            // The member row holds no group name; it comes from the group's own row (callers pass
            // the group number first, then the user id).
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                    ProviderUris.Group2.uri, userId, groupId);
            if (group != null) {
                m.setGroupName(group.getName());
            }
        }
    }

    /**
     * 用当前登录用户填充消息的发送者
     *
     * @param message 消息
     */
    public static void fillMessageSender(Message message) {
        UserInfo info = UserInfo.getInstance();
        // Long.parseLong throws NumberFormatException for an empty or non-numeric user id, for
        // example when nobody is logged in.
        message.setUserId(Long.valueOf(Long.parseLong(info.getUserId())));
        message.setUserName(info.getName());
    }

    /**
     * 用当前登录用户填充回复的发送者
     *
     * @param reply 回复
     */
    public static void fillReplySender(Reply reply) {
        UserInfo info = UserInfo.getInstance();
        // This follows the same rule as fillMessageSender, and the parse throws when the current
        // user id is not numeric.
        reply.setUserId(Long.valueOf(Long.parseLong(info.getUserId())));
        reply.setUserName(info.getName());
    }

    public static void fillMessageFromRecord(Message message, Message2 record) {
        // Long.valueOf throws for a null or non-numeric msgId, so the record must already carry a
        // server id.
        message.setMsgId(Long.valueOf(record.getMsgId()));
        message.setContent(record.getContent());
        message.setShareUrl(record.getShareUrl());
        message.setType(record.getType());
        message.setCreateTime(record.getCreateTime());
        message.setLocalId(record.getLocalId());
        message.setOwnerId(record.getOwnerId());
        message.setExtension(record.getExtension());
        if (!StringUtils.isEmpty(record.getType())) {
            message.setType(record.getType());
        }
        if (!StringUtils.isEmpty(record.getReplyId())) {
            message.setReplyId(record.getReplyId());
        }
        if (record.getRelationId() != null && !StringUtils.isEmpty(String.valueOf(record.getRelationId()))) {
            message.setRelationId(Long.valueOf(record.getRelationId()));
        }
        // -888 and 0 mean the row has no send time.
        if (record.getSendTime() > 0) {
            message.setSendTime(record.getSendTime());
        }
        if (!StringUtils.isEmpty(record.getMemberName())) {
            message.setMemberName(record.getMemberName());
        }
        if (record.getUserId() != null && !StringUtils.isEmpty(String.valueOf(record.getUserId()))) {
            message.setUserId(Long.valueOf(record.getUserId()));
        }
        if (!StringUtils.isEmpty(record.getUserName())) {
            message.setUserName(record.getUserName());
        }
        if (!StringUtils.isEmpty(record.getClientMsgId())) {
            message.setClientMsgId(record.getClientMsgId());
        }
        if (record.getParentMsgId() != null && !StringUtils.isEmpty(String.valueOf(record.getParentMsgId()))) {
            message.setParentMsgId(Long.valueOf(record.getParentMsgId()));
        }
        // String.valueOf(null) is "null", so the group name is copied even when it is null.
        if (!StringUtils.isEmpty(String.valueOf(record.getGroupName()))) {
            message.setGroupName(record.getGroupName());
        }
    }

    /**
     * 把选择的成员加到消息的接收者中
     *
     * @param message 消息
     * @param list    选择的成员
     */
    public static void addRecipients(Message message, List<GroupRelationInfo> list) {
        // Recipients are appended to the message's existing list, or to a new one. Each gets
        // status "1" and keeps its own group id, and adding the same member twice gives two
        // recipients.
        if (!isEmpty(list)) {
            List<Recipient> recipients = message.getRecipients();
            if (recipients == null) {
                recipients = new ArrayList<Recipient>();
            }
            for (GroupRelationInfo info : list) {
                Recipient recipient = new Recipient();
                recipient.setName(info.getName());
                recipient.setGroupId(info.getGroupId());
                recipient.setAvatar(info.getAvatar());
                recipient.setStatus("1");
                // Parsing the user id throws NumberFormatException for a non-numeric id, which
                // stops the loop midway through.
                recipient.setUserId(Long.valueOf(Long.parseLong(info.getUserId())));
                recipient.setType(info.getType());
                recipients.add(recipient);
            }
            message.setRecipients(recipients);
        }
    }

    /**
     * 把选择的成员加到消息的接收者中，并使用指定的班级
     *
     * @param message 消息
     * @param list    选择的成员
     * @param groupId 班级 id
     */
    public static void addRecipientsWithGroup(Message message, List<GroupRelationInfo> list, String groupId) {
        // This works like addRecipients, except every recipient takes the given groupId instead of
        // its own.
        if (!isEmpty(list)) {
            List<Recipient> recipients = message.getRecipients();
            if (recipients == null) {
                recipients = new ArrayList<Recipient>();
            }
            for (GroupRelationInfo info : list) {
                Recipient recipient = new Recipient();
                recipient.setName(info.getName());
                recipient.setGroupId(groupId);
                recipient.setAvatar(info.getAvatar());
                recipient.setStatus("1");
                recipient.setUserId(Long.valueOf(Long.parseLong(info.getUserId())));
                recipient.setType(info.getType());
                recipients.add(recipient);
            }
            message.setRecipients(recipients);
        }
    }

    /**
     * 复制消息用于重新发送，练习类消息只保留题目内容
     *
     * @param list 原始消息
     * @return 复制后的消息
     */
    public static List<Message> buildMessageCopies(List<Message> list) {
        // A null or empty input gives null, not an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<Message> result = new ArrayList<Message>();
        for (Message message : list) {
            String type = message.getType();
            Message copy = new Message();
            copy.setType(message.getType());
            copy.setOwnerId(message.getOwnerId());
            copy.setLocalId(message.getLocalId());
            // A type "1047" message is kept only when its content parses to a Question with
            // content. Otherwise it is left out of the result entirely, and its media are never
            // copied.
            if ("1047".equals(type)) {
                String content = message.getContent();
                if (!StringUtils.isEmpty(content)) {
                    Question question = Question.fromJson(content);
                    // The copy holds one new Question with the content, a countdown defaulting to
                    // "0" and points defaulting to "1". It is stored as Praxis JSON in the
                    // extension.
                    if (question != null && question.getContent() != null) {
                        Praxis praxis = new Praxis();
                        Question newQuestion = new Question();
                        newQuestion.setContent(question.getContent());
                        // isNotEmpty keeps an empty countdown from reaching the copy, so it is
                        // always at least "0".
                        newQuestion.countdownTime = StringUtils.isNotEmpty(question.countdownTime)
                                ? question.countdownTime : "0";
                        newQuestion.points = StringUtils.isNotEmpty(question.points) ? question.points : "1";
                        List<Question> questions = new ArrayList<Question>();
                        questions.add(newQuestion);
                        praxis.setQuestions(questions);
                        copy.setExtension(praxis.toJson());
                        result.add(copy);
                    }
                }
                continue;
            }
            // Other types keep type, owner, local id and media. Their content is not copied.
            copy.setMedias(message.getMedias());
            result.add(copy);
        }
        return result;
    }

    /**
     * 读取班级开通的应用，组装成可选择的列表
     *
     * @param context   上下文对象
     * @param groupId   班级 id
     * @param userId    用户 id
     * @param onlyExist true：只加入已开通的应用
     * @return 应用列表
     */
    public static List<GroupRelationInfo> loadGroupCatalogRelations(Context context, String groupId, String userId,
                                                                    boolean onlyExist) {
        // A null or empty query result gives null.
        ArrayList<ContentQueries.GroupAppRecord> catalogs = GroupManager.queryGroupApps(context, groupId, "1", userId);
        if (catalogs == null || catalogs.isEmpty()) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (ContentQueries.GroupAppRecord catalog : catalogs) {
            // A record with both code and name null stops the whole method with null, not just
            // that record.
            if (catalog.getAppCode() == null && catalog.getName() == null) {
                return null;
            }
            // A repeated code keeps the name of the last record with that code.
            map.put(catalog.getAppCode(), catalog.getName());
        }
        if (map.isEmpty()) {
            return null;
        }
        ArrayList<GroupRelationInfo> result = new ArrayList<GroupRelationInfo>();
        // Eight codes are added in this fixed order, whatever order the query returned. When
        // onlyExist is false all eight are added, and codes that are not open get a null name.
        if (!onlyExist || map.containsKey("1043")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1043");
            info.setId(1043L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1151")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1151");
            info.setId(1151L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1047")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1047");
            info.setId(1047L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1069")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1069");
            info.setId(1069L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1074")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1074");
            info.setId(1074L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1072")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1072");
            info.setId(1072L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1002")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1002");
            info.setId(1002L);
            info.setName(name);
            result.add(info);
        }
        if (!onlyExist || map.containsKey("1156")) {
            GroupRelationInfo info = new GroupRelationInfo();
            String name = map.get("1156");
            info.setId(1156L);
            info.setName(name);
            result.add(info);
        }
        return result;
    }

    /**
     * 显示选择的成员，多个成员时显示数量
     */
    public static void showRelationSummary(Context context, TextView view, List<GroupRelationInfo> list, int formatRes) {
        if (isEmpty(list)) {
            view.setText("");
        } else {
            int size = list.size();
            // A single member shows that member's name.
            if (size == 1) {
                view.setText(list.get(0).getName());
            } else {
                // Several members show formatRes filled with the count, so the string needs one
                // integer placeholder. For example, three members give getString(formatRes, 3).
                view.setText(context.getString(formatRes, size));
            }
        }
    }

    public static void addCourseCategoryFooter(Context context, ListView listView, View.OnClickListener listener) {
        // Inflating with the list as parent but attachToRoot false gives the footer the list's
        // layout params without adding it twice.
        View footer = LayoutInflater.from(context).inflate(R.layout.pref_item, listView, false);
        footer.setOnClickListener(listener);
        // The fixed id lets a click or item handler recognise the footer.
        footer.setId(R.id.custom_id);
        ((TextView) footer.findViewById(R.id.key)).setText(R.string.add_category_course_title);
        listView.addFooterView(footer);
    }

    public static void switchFragment(Fragment from, Fragment to, FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The target fragment is added to content_frame on first use and shown afterwards. The
        // source is hidden, not removed, so its state is kept. commit throws when called after the
        // activity has saved its state.
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.content_frame, to).commit();
        } else {
            transaction.hide(from).show(to).commit();
        }
    }

    /**
     * 给链接加上登录用户的参数
     *
     * @param url     链接
     * @param context 上下文对象
     * @return 加上参数后的链接
     */
    public static String appendAuthParams(String url, Context context) {
        // Pairs are always appended with "&", so url must already contain a "?". Values are not
        // URL-encoded, and their order follows HashMap iteration, which is not fixed.
        UserInfo info = UserInfo.getInstance();
        if (info != null) {
            String token = info.getToken();
            String userId = info.getUserId();
            String clientId = MGApp.getClientId(context);
            HashMap<String, String> map = new HashMap<String, String>();
            if (!StringUtils.isEmpty(token)) {
                map.put("tokenId", token);
            }
            if (!StringUtils.isEmpty(userId)) {
                map.put("userId", userId);
            }
            if (!StringUtils.isEmpty(clientId)) {
                // The client id is sent with "android" in front of it.
                map.put("clientId", "android" + clientId);
            }
            if (map != null && !map.isEmpty()) {
                Set<Map.Entry<String, String>> entries = map.entrySet();
                if (entries != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(url);
                    for (Map.Entry<String, String> entry : entries) {
                        // Each pair starts with "&", so the URL's own query part must already
                        // exist for the result to parse.
                        builder.append("&");
                        builder.append(entry.getKey() + "=" + entry.getValue());
                    }
                    if (builder.toString().endsWith("&")) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    url = builder.toString();
                }
            }
        }
        return url;
    }

    public static String appendLocationParams(String url, LocationCallbacks.LocationResult location) {
        String result = url;
        if (location != null) {
            // Location values are appended with "&" and not encoded, so url must already have a
            // query part. A null location returns url unchanged.
            String withLng = url + "&lng=" + location.getLongitude();
            result = withLng + "&lat=" + location.getLatitude();
            String withAddress = result + "&address=" + location.getAddress();
            // The address text is sent twice, once as "address" and once as "addressTitle".
            result = withAddress + "&addressTitle=" + location.getAddress();
        }
        return result;
    }

    /**
     * 替换内容中的表情标记
     */
    public static String replaceEmotionTags(String text, String replacement) {
        // The pattern matches tags such as "{/i_smile}" (letters and digits only) or "{/_l_i_...}"
        // (any non-space text), each ending at the nearest "}". Null text throws.
        return text.replaceAll("(\\{/i_[a-zA-Z0-9]+?\\})|(\\{/_l_i_\\S+?\\})", replacement);
    }

    public static String removeEmotionTags(String text) {
        return replaceEmotionTags(text, "");
    }

    /**
     * 去掉末尾的空段落和换行
     */
    public static String trimTrailingEmptyParagraphs(String html) {
        // Only a run at the very end is removed: "<p></p>", "<p><br></p>", "<p><br/></p>", "<p/>",
        // "<br/>" or "<br />". A bare "<br>" without a slash stays. Null throws.
        return html.replaceAll("(<p>(<br/?>)?</p>|<(p|br)\\s*/>)+$", "");
    }

    public static String removeWhitespace(String s) {
        // Every whitespace character is removed, including inner spaces, and null gives "".
        return s == null ? "" : s.replaceAll("\\s+", "");
    }

    public static String collapseWhitespace(String s) {
        // Each whitespace run becomes one space and the ends are trimmed. For example, "  a \n b "
        // gives "a b", and null gives "".
        return s == null ? "" : s.replaceAll("\\s+", " ").trim();
    }

    public static String ensureHttpPrefix(String url) {
        if (url != null) {
            url = url.trim();
            if (url.length() > 0 && !"http".equalsIgnoreCase(url.substring(0, Math.min(4, url.length())))) {
                url = String.format("http://%s", url);
            }
        }
        return url;
    }

    /**
     * 给链接加上 groupId 参数，相对地址补全为服务器地址
     */
    public static String appendGroupIdToUrl(String url, String groupId) {
        if (!StringUtils.isEmpty(url)) {
            String fullUrl = url.trim();
            // A relative address is completed by ServerUrls before the parameter is added.
            if (!"http".equalsIgnoreCase(fullUrl.substring(0, Math.min(4, fullUrl.length())))) {
                fullUrl = ServerUrls.buildUrl(fullUrl);
            }
            // The separator depends on whether a query part already exists, so groupId is added
            // with "&" or "?". A null groupId is written as "groupId=null".
            if (fullUrl.contains("?")) {
                url = String.format("%s&groupId=%s", fullUrl, groupId);
            } else {
                url = String.format("%s?groupId=%s", fullUrl, groupId);
            }
        }
        return url;
    }

    public static String buildStyledHtmlTagCheck(String s) {
        // The text is returned unchanged.
        return s;
    }

    public static boolean containsHtmlTag(String s) {
        // Any "<...>" with at least one character inside counts. For example, "a<b>c" gives true,
        // while "1 < 2" gives false because no ">" follows.
        return StringUtils.isEmpty(s) ? false : Pattern.compile("<[^>]+>").matcher(s).find();
    }

    /**
     * 取出类型为 4 且有排序关键字的成员，排序后从原列表中移除
     */
    public static List extractSortedContacts(List list) {
        // Type "4" members with a non-empty sort key are collected and sorted with
        // MemberComparator. The input list must accept removal.
        List result = new ArrayList();
        for (Object o : list) {
            if (o instanceof GroupRelationInfo) {
                GroupRelationInfo info = (GroupRelationInfo) o;
                if ("4".equals(info.getType()) && !StringUtils.isEmpty(info.getSortKey())) {
                    result.add(info);
                }
            }
        }
        if (isNotEmpty(result)) {
            // The sort applies only to the returned list and leaves the remaining input order
            // alone.
            Collections.sort(result, new ContactListView.MemberComparator(new ContactListView.SortKeyProvider()));
            // The chosen members are removed from the input, so the caller's list loses them and
            // gets them back only through the result.
            list.removeAll(result);
        }
        return result;
    }

    /**
     * 统计列表开头类型为 2 的成员数量
     */
    public static int countLeadingRelations(List list) {
        int count = 0;
        for (Object o : list) {
            // Items that are not GroupRelationInfo are skipped without ending the count.
            if (!(o instanceof GroupRelationInfo)) {
                continue;
            }
            // The first relation of another type ends the count. For example, types "2", "2", "3",
            // "2" give 2.
            if (!"2".equals(((GroupRelationInfo) o).getType())) {
                break;
            }
            count++;
        }
        return count;
    }

    public static String getSchoolGroupId(Context context, String userId, String groupNumber) {
        // The group is found by its number and user, and its parent number then finds the parent
        // row, with "5" as the extra argument. A missing group passes a null parent number to the
        // second lookup.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                ProviderUris.Group2.uri, groupNumber, userId);
        // getSchoolGroupId, getSchoolGroup and getSchoolGroupParentNumber make the same two
        // lookups and differ only in what they return.
        String parentNumber = group != null ? group.getPId() : null;
        // The second lookup uses the parent's number, so the school found is one level above the
        // group.
        ContentQueries.GroupInfo2 school = ContentQueries.GroupInfo2.updateContent(context,
                ProviderUris.Group2.uri, parentNumber, userId, "5");
        return school != null ? school.getGId() : null;
    }

    public static ContentQueries.GroupInfo2 getSchoolGroup(Context context, String userId, String groupNumber) {
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                ProviderUris.Group2.uri, groupNumber, userId);
        String parentNumber = group != null ? group.getPId() : null;
        ContentQueries.GroupInfo2 school = ContentQueries.GroupInfo2.updateContent(context,
                ProviderUris.Group2.uri, parentNumber, userId, "5");
        return school;
    }

    public static String getSchoolGroupParentNumber(Context context, String userId, String groupNumber) {
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                ProviderUris.Group2.uri, groupNumber, userId);
        String parentNumber = group != null ? group.getPId() : null;
        ContentQueries.GroupInfo2 school = ContentQueries.GroupInfo2.updateContent(context,
                ProviderUris.Group2.uri, parentNumber, userId, "5");
        // This returns the school's own parent number, which is one level above the school.
        return school != null ? school.getPId() : null;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        boolean result = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null && packageName != null && packageName.length() != 0) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    // Only the FLAG_SYSTEM bit is tested. An unknown package prints a stack trace
                    // and gives false.
                    if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        result = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 检查密码是否合法，不合法时提示原因
     *
     * @param password 密码
     * @param fragment 用于提示的界面
     * @return true：合法 false：不合法
     */
    public static boolean checkPassword(String password, BaseResponseFragment fragment) {
        boolean legal = false;
        // The checks run in order: length 8..32, allowed characters, no spaces, no runs of six,
        // not a digit sequence, and both letters and digits. Only the first failure is reported.
        // fragment must be an BaseResponseFragment.
        if (password.length() >= 8 && password.length() <= 32) {
            // hasLettersAndDigits also demands letters and digits only, so any password with a
            // symbol that passes this character check is still rejected later, with the strength
            // hint.
            if (!isLegalPasswordChars(password)) {
                fragment.showShortToastRes(R.string.password_unlegal_string);
            } else if (password.contains(" ")) {
                fragment.showShortToastRes(R.string.password_contain_space);
            } else if (hasRepeatedChars(password)) {
                fragment.showShortToastRes(R.string.password_contain_same_char);
            } else if (isSequentialPassword(password)) {
                fragment.showShortToastRes(R.string.password_common_password);
            } else if (!hasLettersAndDigits(password)) {
                fragment.showShortToastRes(R.string.pwd_strong_hint);
            } else {
                legal = true;
            }
        } else {
            fragment.showShortToastRes(R.string.password_legitimate);
        }
        return legal;
    }

    /**
     * 同时包含字母和数字，并且只有字母和数字
     */
    public static boolean hasLettersAndDigits(String s) {
        // Character.isDigit and isLetter accept non-ASCII too, but the final pattern allows only
        // ASCII letters and digits. For example, "abc123" passes, "abc" fails, and "abc12!" fails.
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(s.charAt(i))) {
                hasLetter = true;
            }
        }
        // All three conditions must hold, so a password made of letters and digits must contain at
        // least one of each.
        return hasDigit && hasLetter && s.matches("^[a-zA-Z0-9]+$");
    }

    public static boolean isLegalPasswordChars(String s) {
        // Inside the brackets, "+-=" is a range from '+' to '=', which also lets in ',', '-', '.',
        // '/', the digits, ':', ';' and '<'. The empty string matches because of *.
        return s.matches("[0-9a-zA-Z~`!@#$%^&*()_+-=;\\\\:\"|,.<>?\\[\\]{}]*");
    }

    /**
     * 是否有同一个字符连续出现 6 次
     */
    public static boolean hasRepeatedChars(String s) {
        // (.)\1{5} finds one character repeated six times in a row. For example, "aaaaaa1x" gives
        // true and five in a row gives false.
        return Pattern.compile("(.)\\1{5}").matcher(s).find();
    }

    /**
     * 是否是连续的数字
     */
    public static boolean isSequentialPassword(String s) {
        // The result is true when s is one unbroken piece of "01234567890". For example,
        // "12345678" gives true, "87654321" gives false, and null gives false.
        return s != null && "01234567890".contains(s);
    }

    public static CharSequence buildAboutMeLabel(Context context) {
        SpannableString label = new SpannableString(context.getString(R.string.im_session_about_me));
        // The warning colour covers the whole label. EXCLUSIVE_INCLUSIVE makes the span grow over
        // text later appended at its end.
        label.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_warn)), 0, label.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return label;
    }

    public static SettingsManager.Settings loadSettings(Context context) {
        // Every call builds and fills a fresh Settings, so nothing is cached between calls.
        SettingsManager.Settings settings = new SettingsManager.Settings();
        SettingsLoader.load(context, settings);
        return settings;
    }

    /**
     * 该包名的应用是否在最前台(任务栈顶)
     */
    public static boolean isTopApp(Context context, String packageName) {
        // Only the top running task is read, and its top activity's package is compared null-safe
        // with packageName.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return isNotEmpty(runningTasks) && runningTasks.get(0).topActivity != null
                && StringUtils.nullSafeEquals(packageName, runningTasks.get(0).topActivity.getPackageName());
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = context.getPackageName();
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String className;
        if (isNotEmpty(runningTasks)) {
            // The top activity's class name is compared as a prefix with the package. For example,
            // a class "a.b.ui.Main" counts for package "a.b".
            className = runningTasks.get(0).topActivity.getClassName();
        } else {
            className = null;
        }
        return packageName != null && className != null && className.startsWith(packageName);
    }

    public static boolean isLargeNumber(String recipientCounts) {
        if (!StringUtils.isEmpty(recipientCounts)) {
            try {
                // The threshold is 10,000,000. A count that is not a number, or is too large for
                // an int, prints a stack trace and gives false.
                if (Integer.parseInt(recipientCounts) >= 10000000) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 最后 5 位中是否有数字 1
     */
    public static boolean hasFlagInLastDigits(String s) {
        if (!StringUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                // At most the last five characters are read, from the end backwards. For example,
                // "10" gives true, because the second character read is 1, while "100000" gives
                // false.
                if (i >= 5) {
                    return false;
                }
                int index = s.length() - i - 1;
                if (index < 0) {
                    return false;
                }
                String digit = s.substring(index, index + 1);
                // Integer.valueOf throws NumberFormatException when one of those last characters
                // is not a digit, and that exception reaches the caller.
                if (!StringUtils.isEmpty(digit) && 1 == Integer.valueOf(digit).intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ping 指定的主机
     *
     * @param host  主机，可带端口
     * @param count ping 的次数
     * @return true：成功 false：失败
     */
    public static boolean ping(String host, int count) {
        boolean success = false;
        Process process = null;
        if (!StringUtils.isEmpty(host) && host.contains(":")) {
            // Only the text before the first colon is kept. For example, "host:8080" gives "host".
            host = host.split(":")[0];
        }
        try {
            // 逐个传入参数，主机名不会被拆成额外的参数
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count),
                    "-i", "0.5", "-W", "1", String.valueOf(host)});
            // The arguments set the count, a 0.5 second interval and a 1 second wait per reply.
            // waitFor blocks the calling thread for the whole run, and exit status 0 means the
            // host answered. IO errors and interrupts leave success false.
            if (process.waitFor() == 0) {
                success = true;
            }
        } catch (IOException | InterruptedException e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // The host used and the result are written to the debug log whatever the outcome.
        FileLogger.logDebug("ping", "ping:" + host + ",isSuccess:" + success);
        return success;
    }

    /**
     * 处理快捷入口的点击
     *
     * @param item        快捷入口
     * @param fragment    当前界面
     * @param groupId     班级 id
     * @param groupNumber 班级编号
     * @param groupName   班级名称
     * @param groupType   班级类型
     */
    public static void openShortcut(ShortcutItem item, Fragment fragment, String groupId, String groupNumber,
                                            String groupName, String groupType) {
        // A null item or an item without an action does nothing.
        if (item == null) {
            return;
        }
        String action = item.getAction();
        if (StringUtils.isEmpty(action)) {
            return;
        }
        // A "message:" action needs a non-empty groupNumber. Without one it matches no branch and
        // nothing happens.
        if (action.startsWith("message:") && !StringUtils.isEmpty(groupNumber)) {
            String catalogId = action.substring("message:".length());
            // Code "1035" needs primitive time and msgId parameters. It opens the publish screen
            // with those values and a weekday title.
            if ("1035".equals(catalogId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("time") && params.has("msgId")) {
                        JsonElement timeElement = params.get("time");
                        JsonElement msgIdElement = params.get("msgId");
                        if (timeElement.isJsonPrimitive() && msgIdElement.isJsonPrimitive()) {
                            Context activity = fragment.getActivity();
                            Intent intent = PublishMessage.buildIntentWithType(fragment.getActivity(), groupId, groupNumber,
                                    groupName, groupType, catalogId);
                            PublishMessage.setData(intent, timeElement.getAsString());
                            PublishMessage.setMsgId(intent, msgIdElement.getAsString());
                            // The time is parsed as GMT text. When parsing fails, the screen opens
                            // without a title.
                            Date date = DateTimeUtil.parseGmtTime(activity, timeElement.getAsString());
                            if (date != null) {
                                String[] weekNames = activity.getResources().getStringArray(R.array.week_array);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting
                                // 2 gives Monday 0 to Saturday 5. Sunday gives -1 and gets no
                                // title. Wednesday (4) picks weekNames[2].
                                int index = calendar.get(Calendar.DAY_OF_WEEK) - 2;
                                if (index >= 0 && index < weekNames.length) {
                                    PublishMessage.setTitle(intent,
                                            activity.getString(R.string.week_log_title_fmt, weekNames[index]));
                                }
                            }
                            fragment.startActivity(intent);
                        }
                    }
                }
            } else if (!StringUtils.isEmpty(catalogId) && !StringUtils.isEmpty(groupNumber)) {
                String userId;
                if (UserInfo.getInstance() == null) {
                    userId = "";
                } else {
                    userId = UserInfo.getInstance().getUserId();
                }
                // The group must have the app, and an app record must exist for the user and code,
                // before any screen opens.
                if (ContentQueries.GroupAppRecord.hasAppForGroup(fragment.getActivity(), groupNumber, catalogId, userId)) {
                    ContentQueries.AppRecord catalog = ContentQueries.AppRecord.findByUserAndType(fragment.getActivity(),
                            userId, catalogId);
                    if (catalog != null) {
                        String catalogUrl = ContentQueries.AppRecord.getWebUrl(fragment.getActivity(), catalogId, userId);
                        // An app with a web address, other than "1042", opens as a web page with
                        // groupId added and is marked visited. Otherwise the native publish screen
                        // opens, if checkAppAvailable allows it, and that check may show a dialog.
                        if (!StringUtils.isEmpty(catalogUrl) && !"1042".equals(catalogId)) {
                            String url = appendGroupIdToUrl(catalogUrl, groupNumber);
                            Intent intent = ViewWebPage.createIntent(fragment.getActivity(), "", url);
                            ViewWebPage.disableShare(intent);
                            ViewWebPage.enableCloseButton(intent);
                            ViewWebPage.putGroupNumber(intent, groupNumber);
                            ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, catalogId);
                            CatalogUsageManager.markVisited(fragment.getActivity(), userId, groupNumber, catalogId);
                            fragment.startActivity(intent);
                        } else if (checkAppAvailable(fragment.getActivity(), catalogId, true, fragment)) {
                            JsonElement element = item.getParams();
                            JsonObject params;
                            String content;
                            // params is assigned inside the condition. Content comes from
                            // params.content when present and is "" otherwise.
                            if (element != null && element.isJsonObject()
                                    && (params = element.getAsJsonObject()).has("content")) {
                                content = params.get("content").getAsString();
                            } else {
                                content = "";
                            }
                            Intent intent = PublishMessage.buildIntentWithType(fragment.getActivity(), groupId, groupNumber,
                                    groupName, groupType, catalogId);
                            if (content != null && content.length() > 0) {
                                PublishMessage.setText(intent, content);
                            }
                            fragment.startActivity(intent);
                        }
                    }
                }
            }
        } else if (action.startsWith("internal:")) {
            String actionId = action.substring("internal:".length());
            // Internal action ids each open one screen. Id "10001" opens a group's detail page.
            if ("10001".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("id") && params.has("groupId") && params.has("name")) {
                        JsonElement idElement = params.get("id");
                        JsonElement groupIdElement = params.get("groupId");
                        JsonElement nameElement = params.get("name");
                        if (idElement.isJsonPrimitive() && groupIdElement.isJsonPrimitive()
                                && nameElement.isJsonPrimitive()) {
                            String id = idElement.getAsString();
                            String targetGroupNumber = groupIdElement.getAsString();
                            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(targetGroupNumber)) {
                                JsonElement typeElement = params.get("type");
                                // When the local group row exists, its name and type replace the
                                // values passed in. When it is missing, the caller's current group
                                // name and type are kept.
                                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(fragment.getActivity(),
                                        ProviderUris.Group2.uri, targetGroupNumber, UserInfo.getInstance().getUserId());
                                if (group != null) {
                                    groupName = group.getName();
                                    groupType = group.getGId();
                                }
                                // The name from the parameters is used only when no group name is
                                // known.
                                String name = StringUtils.isEmpty(groupName) ? nameElement.getAsString() : groupName;
                                // The type from the parameters is used only when no group type is
                                // known and the type is a primitive.
                                String type = StringUtils.isEmpty(groupType) && typeElement != null
                                        && typeElement.isJsonPrimitive()
                                        ? typeElement.getAsString() : groupType;
                                fragment.startActivity(NormalActivity.newGroupDetailIntent(fragment.getActivity(),
                                        id, targetGroupNumber, name, type, null));
                            }
                        }
                    }
                }
            } else if ("10002".equals(actionId)) {
                // Ids "10002" and "10003" need no parameters.
                fragment.startActivity(NormalActivity.newProfileIntent(fragment.getActivity()));
            } else if ("10003".equals(actionId)) {
                fragment.startActivity(ChangePwd.newIntent(fragment.getActivity()));
            } else if ("10004".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    // Ids "10004" and "10005" both open a user card. groupId is checked as
                    // non-empty but not passed on, and the two differ only in "" versus null for
                    // the middle arguments.
                    if (params.has("userId") && params.has("groupId")) {
                        JsonElement groupIdElement = params.get("groupId");
                        JsonElement userIdElement = params.get("userId");
                        if (groupIdElement.isJsonPrimitive() && userIdElement.isJsonPrimitive()) {
                            String userId = userIdElement.getAsString();
                            if (!StringUtils.isEmpty(groupIdElement.getAsString()) && !StringUtils.isEmpty(userId)) {
                                fragment.startActivity(NormalActivity.newUserCardIntent(fragment.getActivity(),
                                        userId, "", "", String.valueOf(Constants.ContactSource.DEFAULT)));
                            }
                        }
                    }
                }
            } else if ("10005".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("userId") && params.has("groupId")) {
                        JsonElement userIdElement = params.get("userId");
                        JsonElement groupIdElement = params.get("groupId");
                        if (userIdElement.isJsonPrimitive() && groupIdElement.isJsonPrimitive()) {
                            String userId = userIdElement.getAsString();
                            if (!StringUtils.isEmpty(groupIdElement.getAsString()) && !StringUtils.isEmpty(userId)) {
                                // This uses the same card as "10004" with null in place of the two
                                // empty strings.
                                fragment.startActivity(NormalActivity.newUserCardIntent(fragment.getActivity(),
                                        userId, null, null, String.valueOf(Constants.ContactSource.DEFAULT)));
                            }
                        }
                    }
                }
            } else if ("10006".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("userId") && params.has("groupId")) {
                        JsonElement userIdElement = params.get("userId");
                        JsonElement groupIdElement = params.get("groupId");
                        if (userIdElement.isJsonPrimitive() && groupIdElement.isJsonPrimitive()) {
                            String userId = userIdElement.getAsString();
                            String targetGroupNumber = groupIdElement.getAsString();
                            if (!StringUtils.isEmpty(targetGroupNumber) && !StringUtils.isEmpty(userId)) {
                                // Id "10006" opens the contact's profile inside the target group,
                                // with false as the last argument.
                                fragment.startActivity(NormalActivity.buildContactProfileIntent(fragment.getActivity(),
                                        userId, targetGroupNumber, null, false));
                            }
                        }
                    }
                }
            } else if ("10007".equals(actionId)) {
                if (!"12".equals(groupType) && !"13".equals(groupType) && !"14".equals(groupType)) {
                    if ("16".equals(groupType)) {
                        fragment.startActivity(GroupMembers.createIntent(fragment.getActivity(),
                                groupId, groupNumber, groupName, groupType));
                    } else {
                        fragment.startActivity(GroupMembers.createIntent(fragment.getActivity(),
                                groupId, groupNumber, groupName, groupType));
                    }
                } else {
                    fragment.startActivity(GroupMembers.createIntent(fragment.getActivity(),
                            groupId, groupNumber, groupName, groupType));
                }
            } else if ("10008".equals(actionId)) {
                // Id "10008" opens the current group's information, with no parameters.
                fragment.startActivity(NormalActivity.newGroupInfoIntent(fragment.getActivity(), groupNumber,
                        groupName, groupType));
            } else if ("10009".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("id") && params.has("name")) {
                        JsonElement idElement = params.get("id");
                        JsonElement nameElement = params.get("name");
                        if (idElement.isJsonPrimitive() && nameElement.isJsonPrimitive()) {
                            String id = idElement.getAsString();
                            String name = nameElement.getAsString();
                            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(name)) {
                                String avatar = null;
                                // The avatar is optional, and a non-primitive avatar is ignored.
                                if (params.has("avatar")) {
                                    JsonElement avatarElement = params.get("avatar");
                                    if (avatarElement.isJsonPrimitive()) {
                                        avatar = avatarElement.getAsString();
                                    }
                                }
                                // Id "10009" opens a chat with "1" and false fixed, in the current
                                // group.
                                fragment.startActivity(Chat.newDetailIntent(fragment.getActivity(), id, "1", name,
                                        avatar, groupNumber, null, false));
                            }
                        }
                    }
                }
            } else if ("10010".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    if (params.has("userId") && params.has("name") && params.has("groupId")) {
                        JsonElement userIdElement = params.get("userId");
                        JsonElement nameElement = params.get("name");
                        JsonElement groupIdElement = params.get("groupId");
                        if (userIdElement.isJsonPrimitive() && nameElement.isJsonPrimitive()
                                && groupIdElement.isJsonPrimitive()) {
                            String userId = userIdElement.getAsString();
                            String name = nameElement.getAsString();
                            String targetGroupNumber = groupIdElement.getAsString();
                            // Id "10010" opens the person's space only when findLs confirms the
                            // target group for the current user.
                            if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(name)
                                    && !StringUtils.isEmpty(targetGroupNumber)
                                    && ContentQueries.GroupInfo2.findLs(fragment.getActivity(),
                                    ProviderUris.Group2.uri, targetGroupNumber, UserInfo.getInstance().getUserId())) {
                                fragment.startActivity(NormalActivity.openPersonSpace(fragment.getActivity(),
                                        userId, targetGroupNumber, null, null, name, null, null));
                            }
                        }
                    }
                }
            } else if ("10011".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    JsonObject params = element.getAsJsonObject();
                    // Id "10011" reads groupId, groupName, userName, userId, startDate, endDate
                    // and timeType through getJsonString, so a missing key throws. Mode 2, source
                    // "history", type "1005" and group type "5" are fixed.
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(null,
                            getJsonString(params, "groupId"), null, getJsonString(params, "groupName"));
                    options.setMode(2);
                    options.setSource("history");
                    options.setType("1005");
                    options.setUserName(getJsonString(params, "userName"));
                    options.setUserId(getJsonString(params, "userId"));
                    options.setStartDate(getJsonString(params, "startDate"));
                    options.setEndDate(getJsonString(params, "endDate"));
                    options.setGroupType("5");
                    options.setTimeType(getJsonString(params, "timeType"));
                    fragment.startActivity(NormalActivity.newSearchResultIntent(fragment.getActivity(), options));
                }
            } else if ("10012".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    // The extensionType value is turned into a server address, and fromUserId is
                    // appended with "&", so that address must already have a query part.
                    String url = ServerUrls.buildUrl(getJsonString(element.getAsJsonObject(),
                            "extensionType")) + "&fromUserId=" + UserInfo.getInstance().getUserId();
                    fragment.startActivity(ViewWebPage.createIntent(fragment.getActivity(), "", url));
                }
            } else if ("10012".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    String targetGroupId = getJsonString(element.getAsJsonObject(), "groupId");
                    if (StringUtils.isNotEmpty(targetGroupId)) {
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_GROUP");
                        intent.putExtra("group_id", targetGroupId);
                        GroupManager.sendBroadcast2(fragment.getActivity(), intent);
                    }
                }
            } else if ("10013".equals(actionId)) {
                JsonElement element = item.getParams();
                if (element != null && element.isJsonObject()) {
                    String targetGroupId = getJsonString(element.getAsJsonObject(), "groupId");
                    if (StringUtils.isNotEmpty(targetGroupId)) {
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_CHANGE_GROUP");
                        intent.putExtra("group_number", targetGroupId);
                        GroupManager.sendBroadcast2(fragment.getActivity(), intent);
                        // The cast throws ClassCastException unless the fragment is a
                        // BaseResponseFragment. The screen then closes with finish set to true.
                        BaseResponseFragment responseFragment = (BaseResponseFragment) fragment;
                        Intent result = new Intent();
                        result.putExtra("finish", true);
                        responseFragment.setResultAndFinish(result);
                    }
                }
            }
        }
    }


    /** Start-up work of a process other than the main one (the core service's): its log file. */
    public static void initForSubProcess(Context context) {
        FileLogger.setContext(context);
        FileLogger.initLogFile();
    }

    /** The list itself when it is an ArrayList, else a copy; null for null. */
    public static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null || list instanceof ArrayList) {
            // An ArrayList is returned as the same instance, so changes through the result reach
            // the caller's list.
            return (ArrayList<T>) list;
        }
        return new ArrayList<T>(list);
    }

    /** The object in the JSON text; null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, clazz);
        } catch (Exception e) {
            FileLogger.logError("Utility", "fromJson error", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        // Gson writes a null object as the text "null".
        return GsonUtil.getGson().toJson(object);
    }

    /** The flag's value, or the default when it is unset. */
    public static boolean toBoolean(Boolean value, boolean defaultValue) {
        // Auto-unboxing happens only after the null check, so a null value never throws.
        return value != null ? value : defaultValue;
    }

    /** A flag sent as text: "1" or "true" is set, other text is not, and empty text is unset. */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** Sends the intent to the app's own receivers. */
    public static void sendBroadcastIntent(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The text with its @-mention markup shown as plain names, as the notifier shows it. */
    public static String filterText(String text) {
        return AtMentionSpans.toDisplayText(text);
    }

    /** The group's category list (/base/category/query.json), with the user's auth parameters. */
    public static String getCategoryListUrl(Context context, String userId, String groupId) {
        // The address already has "?groupId=", so the login pairs that appendAuthParams adds with
        // "&" follow it correctly. A null groupId becomes "".
        String url = ServerUrls.formatUrl("/base/category/query.json?groupId=%1$s", StringUtils.nullToEmpty(groupId));
        return appendAuthParams(url, context);
    }

    /** The user's own cache directory, as a path. */
    public static String getUserDirPath(Context context, String userId) {
        // Getting the path creates the user folder if it is missing.
        return getUserCacheDir(context, userId).getPath();
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            KeyboardUtils.hideSoftInput(activity.getWindow());
        }
    }

    /** The VC screen of the parent message in full screen. */
    public static void startVcFullScreen(Activity activity, String groupNumber, String parentId,
                                         String userId, String ownerId, boolean fullScreen) {
        // Only groupNumber and parentId reach the screen, with "1" and true fixed.
        activity.startActivity(NormalActivity.buildAnswerIntent(activity, groupNumber, parentId, "1", true));
    }

    /** The VC message of the parent message (its course group), for the user. */
    public static void openVcMessage(Activity activity, String groupNumber, String parentId,
                                     String courseNumber, String userId, boolean fromVcList) {
        // parentId is passed twice, in two positions of the intent.
        activity.startActivity(NormalActivity.buildVcMessageIntent(activity, groupNumber, courseNumber,
                parentId, parentId, null, fromVcList, userId, null, null, 0));
    }

    public static void configWebView(MGWebView webView) {
        configureWebView(webView, webView.getContext());
    }

    /** The text with its HTML character entities (&amp;lt; &amp;gt; &amp;quot; &amp;#39; &amp;nbsp; &amp;amp;) turned back into characters. */
    public static String decodeText(String text) {
        if (StringUtils.isEmpty(text) || text.indexOf('&') < 0) {
            return text;
        }
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". Moving it
        // earlier would decode text twice.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** The user's group with this number from the group table, or null. */
    public static cn.soldalix.groups.logic.content.ChatContentStore.GroupEntity getGroup(Context context, String userId, String groupNumber) {
        return cn.soldalix.groups.logic.content.ChatContentStore.GroupEntity.query(context, ProviderUris.Group2.uri, groupNumber, userId);
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank. trim removes every character up to U+0020.
        return s == null || s.trim().length() == 0;
    }

    /** Whether the file chooser's filter (type 1, documents only) hides this file: any non-document. */
    public static boolean isFilteredFile(String path) {
        // A null name or one without an extension is not a document, so it is filtered.
        return !isDocumentFile(path);
    }

    /** The book-category address of the user for this client type, with the login parameters. */
    public static String buildUrl(Context context, String userId, String clientType) {
        // userId and clientType are not encoded. The "?" already in the address lets the login
        // pairs follow with "&".
        return appendAuthParams(cn.soldalix.groups.logic.transport.ServerUrls.getUserBaseUrl()
                + "/business/book/category.json?userId=" + userId + "&clientType=" + clientType, context);
    }

    /** The text a picker screen hands back under "text". */
    public static String getResultText(Intent data) {
        return data == null ? null : data.getStringExtra("text");
    }

    /** Waits on the calling thread; an interrupt ends the wait early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** Draws the view into a JPEG in the album directory; the file's path, or null. */
    public static String saveViewAsImage(Activity activity, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // A view that has not been laid out has width or height 0 and returns null before this
        // point. The bitmap is full ARGB at the view's size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The file is named with the current time in milliseconds and saved at quality 100. A null
        // result means saving failed.
        File file = FileUtil.saveBitmap(bitmap, 100, System.currentTimeMillis() + ".jpg");
        if (file == null) {
            return null;
        }
        // The media scanner is told about the new file so that galleries list it.
        ImageUtil.notifyMediaScanner(activity, file.getPath());
        return file.getPath();
    }
    /**
     * The teacher a teacher-development screen shows, as stored with AppPreferences.saveTeacherInfo:
     * first is the teacher's name, second the teacher's id, third the viewer type ("user_self" when
     * the user looks at their own record).
     */
    public static cn.soldalix.groups.logic.TeacherRequests.RequestOptions getRequestOptions(Context context) {
        cn.soldalix.groups.logic.TeacherManager.TeacherInfo info = new cn.soldalix.groups.logic.TeacherManager.TeacherInfo();
        cn.soldalix.groups.logic.AppPreferences.fillTeacherInfo(context, info);
        cn.soldalix.groups.logic.TeacherRequests.RequestOptions options = new cn.soldalix.groups.logic.TeacherRequests.RequestOptions();
        options.first = info.teacherName;
        options.second = info.teacherId;
        options.third = info.userType;
        return options;
    }

    /** A colour as "#AARRGGBB", the form Color.parseColor reads back. */
    public static String colorToString(int color) {
        // %08X prints a negative int as unsigned hex. For example, 0xFF336699 gives "#FF336699",
        // and 0x80 gives "#00000080".
        return String.format("#%08X", color);
    }
}
