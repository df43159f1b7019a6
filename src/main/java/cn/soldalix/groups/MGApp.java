/*
 * Sets up the application process and serves as its shared hub. onCreate works out which kind of
 * process it runs in, binds the core service through CoreServiceConnection, registers receivers
 * and starts background setup, while static helpers build HTTP headers, the user agent, the client
 * id and storage directories. The service calls back through MainServiceCallback: its intents fan
 * out to the IntentHandlers registered for each action, and its byte counts go through
 * postProgress to a HandlerThread that calls the ProgressListeners in handleMessage. The static
 * helpers read the instance stored by the constructor, so they work only after the platform has
 * created the application. The login state moves from 0 to 1 in checkUserStatus, then to 2 or back
 * to 0 in onResponse, onLoginSuccess and on a kick-out.
 */
package cn.soldalix.groups;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.soldalix.architecture.comm.PlatformCompat;
import cn.soldalix.groups.live.CallEngine;
import cn.soldalix.groups.cache.impl.DataCacheImpl;
import cn.soldalix.groups.config.AppConfig;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.http.concrete.RetrofitEngineProxy;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.services.ICoreService;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.VideoChat;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.CrashLogHandler;
import cn.soldalix.groups.utils.DexLoader;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.locale.LocaleUtils;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.groups.utils.BackgroundTask;
import cn.soldalix.umeng.IUMengAgent;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Application subclass that is its own Handler.Callback, for progress messages on the progress
 * thread, and its own ResponseListener, for the user-status request sent from checkUserStatus.
 */
public class MGApp extends Application implements Handler.Callback, Response.ResponseListener {

    /**
     * Set in the constructor. Every static helper that calls into the application goes through it,
     * so those helpers need the application object to exist first.
     */
    private static MGApp instance;
    /**
     * Filled lazily by getClientId under the class lock and kept for the life of the process.
     */
    private static String clientId;
    /**
     * Stays null while the package lookup in buildUserAgent fails, so the next call to
     * getUserAgent tries again.
     */
    private static String userAgent;
    private static File appFilesDir;
    private static File externalAppDir;
    /**
     * Weak so that keeping track of the top screen does not keep a finished activity in memory;
     * get() returns null once it has been collected.
     */
    private static WeakReference<Activity> topActivity;

    /**
     * Only stored and handed back here; no method in this class applies it to a time.
     */
    private static long serverTimeOffset;
    /**
     * Built on first use by getRetrofitEngine through the overridable createRetrofitEngine.
     */
    private static IRetrofitEngineProxy retrofitEngine;
    /**
     * Null until the background task in onCreate has loaded it, and it stays null if analytics is
     * disabled or loading fails, so callers of getUMengAgent must handle null.
     */
    private static IUMengAgent umengAgent;

    /**
     * Two separate monitors, one guarding the intent listener maps and one guarding the progress
     * listener list. Dispatch and registration of one kind therefore never block the other kind; a
     * fresh UUID object serves only as a unique lock.
     */
    private final static Object intentListenerLock = UUID.randomUUID();
    private final static Object progressListenerLock = UUID.randomUUID();

    private String userId;
    /**
     * Language code of the locale last applied by initLanguage or noticed by refreshLanguage.
     */
    private String language;
    /**
     * Starts true so that the first initLanguage call really computes and applies the locale
     * instead of returning the cached null.
     */
    private boolean languageChanged = true;

    /**
     * Either "en" or "zh-hant", chosen in initLanguage and sent as the "lang" header by
     * buildHeaders.
     */
    private String langTag;

    // 0:未检查; 1:请求中; 2:已确认
    private int loginState;
    /**
     * Only computed when analytics is enabled, and it is written from a background task after
     * onCreate returns, so it can still be null when the first headers are built.
     */
    private String sessionKey; // 会话密钥，由后台任务计算

    public PenStrokeRenderer penStrokeRenderer = null;

    /**
     * The platform creates the Application before any activity or service of the process, so
     * instance is set before components can reach the static helpers.
     */
    public MGApp() {
        instance = this;
    }

    /**
     * True only when the top activity is still alive, is one of the two base screen classes and
     * reports itself started. Any other activity type counts as not in front.
     */
    public static boolean isTopActivityFront() {
        if (topActivity == null) {
            return false;
        }
        Context context = topActivity.get();
        if (context == null) {
            return false;
        }
        if (context instanceof MGBaseActivity) {
            MGBaseActivity activity = (MGBaseActivity) context;
            return activity.isStarted();
        } else if (context instanceof MGBaseFragmentActivity) {
            MGBaseFragmentActivity activity = (MGBaseFragmentActivity) context;
            return activity.isStarted();
        }
        return false;
    }

    /**
     * 获取顶端Activity的状态
     *
     * @return 0 不存在, 1 在前台, 2 可见, 3 不可见
     */
    public static int getTopActivityState() {
        // A resumed screen gives 1 before the started check is made. A collected reference, or an
        // activity that is not one of the two base classes, gives 0, the same as having no top
        // activity.
        if (topActivity == null) {
            return 0;
        }
        Context context = topActivity.get();
        if (context == null) {
            return 0;
        }
        if (context instanceof MGBaseActivity) {
            MGBaseActivity activity = (MGBaseActivity) context;
            if (activity.isActivityResumed()) {
                return 1;
            } else {
                if (activity.isStarted()) {
                    return 2;
                } else {
                    return 3;
                }
            }
        } else if (context instanceof MGBaseFragmentActivity) {
            MGBaseFragmentActivity activity = (MGBaseFragmentActivity) context;
            if (activity.isActivityResumed()) {
                return 1;
            } else {
                if (activity.isStarted()) {
                    return 2;
                } else {
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Called first in onCreate, so AsyncTaskManager is set up before onCreate queues its
     * BackgroundTasks on it.
     */
    private void initLibraries() {
        AsyncTaskManager.init(this);

        // Passes the package of the generated R class, so resources are looked up in that package.
        AppResources.init(this, R.class.getPackage().getName());
    }

    private void postLibraryInit() {
    }

    /**
     * Overridable hook. It runs right after initLibraries and before the job service, the file
     * logger and the process check.
     */
    protected void onPreInit() {
    }

    /**
     * 获取程序主目录
     *
     * @return Externals 目录
     */
    private static File getAppFilesDir() {
        // Builds <external storage>/Android/data/<package>/files and creates it if missing. The
        // path is cached even when mkdirs fails, so later calls return the same File without
        // checking it again.
        if (appFilesDir == null) {
            synchronized (MGApp.class) {
                if (appFilesDir == null) {
                    File root = Environment.getExternalStorageDirectory();
                    File androidData = new File(root, "Android/data");
                    File appDir = new File(androidData, instance.getPackageName());
                    File filesDir = new File(appDir, "files");
                    if (!filesDir.exists()) {
                        filesDir.mkdirs();
                    }
                    appFilesDir = filesDir;
                }
            }
        }

        return appFilesDir;
    }

    private static File getExternalAppDir() {
        if (externalAppDir == null) {
            synchronized (MGApp.class) {
                // Only cached while external storage is mounted. Otherwise the field stays null,
                // this call returns null, and the next call checks the storage again.
                if ((externalAppDir == null) && FileUtil.isExternalStorageMounted()) {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root, "cn.soldalix.yjl.ly");
                    dir.mkdirs();
                    externalAppDir = dir;
                }
            }
        }
        return externalAppDir;
    }

    private void logSystemInfo() {
        String systemInfo = buildSystemInfo(this);
        Log.i("SystemInfo", systemInfo);
    }

    /**
     * Binding is asynchronous: when the service is not bound yet, this starts binding and returns
     * null. coreService is only set later in onServiceConnected.
     */
    private synchronized ICoreService getOrStartCoreService() {
        if (coreService == null) {
            startCoreService();
        }
        return coreService;
    }

    /**
     * The context is not used; the id comes from buildClientIdTag on the application instance.
     */
    public static synchronized String getClientId(Context context) {
        if (clientId == null) {
            clientId = instance.buildClientIdTag();
        }
        return clientId;
    }

    public static Map<String, String> buildTokenHeaders(Context context, String token) {
        Map<String, String> result = buildCommonHeaders(context);
        // The tokenId header is added only for a non-empty token. Without one, the header map is
        // left as buildCommonHeaders made it, which may still hold a tokenId taken from the user
        // alias.
        if (!StringUtils.isEmpty(token)) {
            result.put("tokenId", token);
        }
        return result;
    }

    /**
     * Both values are put even when null, which overwrites any entry of the same name from the
     * common headers.
     */
    public static Map<String, String> buildAccountHeaders(Context context, String account, String accessToken) {
        Map<String, String> result = buildCommonHeaders(context);
        result.put("accessToken", accessToken);
        result.put("account", account);
        return result;
    }

    public static Map<String, String> buildRequestHeaders(Context context, String date, String authorization, String openId, String accessToken, String appId) {
        Map<String, String> result = buildCommonHeaders(context);
        if (null != authorization) {
            result.put("Authorization", authorization);
        }
        // A non-null date is sent twice, under "Date" and "MFDate". The requestType header below
        // is added only together with a non-blank openId.
        if (null != date) {
            result.put("Date", date);
            result.put("MFDate", date);
        }
        if (StringUtils.isNotBlank(openId)) {
            result.put("openId", openId);
            result.put("requestType", "mobileApp");
        }
        if (StringUtils.isNotBlank(accessToken)) {
            result.put("AccessToken", accessToken);
        }
        if (StringUtils.isNotBlank(appId)) {
            result.put("appId", appId);
        }

        return result;
    }

    /**
     * 设置时间偏移
     *
     * @param timeOffset 时间偏移
     */
    public static void setServerTimeOffset(long timeOffset) {
        serverTimeOffset = timeOffset;
    }

    /**
     * Uses the reverse map to find every action the handler was registered for and removes the
     * handler from each action's list. A handler added twice for one action has that action listed
     * twice, so both entries are removed.
     */
    public static synchronized void removeIntentListener(IntentHandler handler) {
        synchronized (intentListenerLock) {
            Map<IntentHandler, List<String>> listenerActions = instance.listenerActions;
            if (listenerActions != null) {
                List<String> actions = listenerActions.get(handler);
                listenerActions.remove(handler);
                if (actions != null && !actions.isEmpty()) {
                    Map<String, List<IntentHandler>> intentListeners = instance.intentListeners;
                    if (intentListeners == null) {
                        return;
                    }
                    for (String action : actions) {
                        List<IntentHandler> handlerList = intentListeners.get(action);
                        if (handlerList != null) {
                            handlerList.remove(handler);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both maps are created on first use. No duplicate check is made, so registering the same
     * handler for the same action twice makes dispatchIntent call it twice for that action.
     */
    public static synchronized void addIntentListener(IntentHandler handler, String action) {
        synchronized (intentListenerLock) {
            Map<String, List<IntentHandler>> intentListeners = instance.intentListeners;
            if (null == intentListeners) {
                intentListeners = new HashMap<String, List<IntentHandler>>();
                instance.intentListeners = (HashMap<String, List<IntentHandler>>) intentListeners;
            }

            Map<IntentHandler, List<String>> listenerActions = instance.listenerActions;
            if (null == listenerActions) {
                listenerActions = new HashMap<IntentHandler, List<String>>();
                instance.listenerActions = (HashMap<IntentHandler, List<String>>) listenerActions;
            }

            List<IntentHandler> handlerList = intentListeners.get(action);
            if (null == handlerList) {
                handlerList = new ArrayList<IntentHandler>();
                intentListeners.put(action, handlerList);
            }
            handlerList.add(handler);

            List<String> actionList = listenerActions.get(handler);
            if (actionList == null) {
                actionList = new ArrayList<String>();
                listenerActions.put(handler, actionList);
            }
            actionList.add(action);
        }
    }

    /**
     * Duplicates are skipped through contains, which compares with equals, so each listener
     * receives each progress report at most once.
     */
    public static synchronized void addProgressListener(ProgressListener listener) {
        synchronized (progressListenerLock) {
            ArrayList<ProgressListener> progressListeners = instance.progressListeners;
            if (null == progressListeners) {
                progressListeners = new ArrayList<ProgressListener>();
                instance.progressListeners = progressListeners;
            }
            if (!progressListeners.contains(listener)) {
                progressListeners.add(listener);
            }
        }
    }

    /**
     * 提交一个Runnable到UI线程上执行
     *
     * @param runnable 需要执行的Runnable
     */
    public static void postToMainThread(Runnable runnable) {
        // mainHandler is only created in onCreate after the remote-process check, and onCreate
        // runs on the main thread, so posted runnables run on the UI thread.
        instance.mainHandler.post(runnable);
    }

    public static boolean isRepeatedChars(String s) {
        // True when the whole string is one character from the class repeated, for example "0000"
        // or "aaa". "0012" gives false because a second, different character breaks the
        // back-reference.
        return Pattern.matches("([a-zA-z0-9])(\\1)*", s);
    }

    public static synchronized String getUserAgent(Context context) {
        if (userAgent == null) {
            try {
                userAgent = instance.buildUserAgent(context);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return userAgent;
    }

    /**
     * Handlers for the intent's action run in registration order while intentListenerLock is held,
     * so registrations from other threads wait until dispatch ends. Intents without an action, or
     * with no handlers for it, are dropped.
     */
    private void dispatchIntent(Intent intent) {
        Map<String, List<IntentHandler>> intentListeners = this.intentListeners;
        if (intentListeners == null || intentListeners.isEmpty()) {
            return;
        }
        String action = intent.getAction();
        if (null != action) {
            synchronized (intentListenerLock) {
                List<IntentHandler> intentListenerList = intentListeners.get(action);
                if (intentListenerList != null && !intentListenerList.isEmpty()) {
                    for (IntentHandler handler : intentListenerList) {
                        handler.handleIntent(intent);
                    }
                }
            }
        }
    }

    /**
     * 移除进度变化监听器。
     *
     * @param listener 需要移除的监听器
     */
    public static synchronized void removeProgressListener(ProgressListener listener) {
        // Removing a listener that was never added, or removing before any was added, does
        // nothing.
        synchronized (progressListenerLock) {
            ArrayList<ProgressListener> progressListeners = instance.progressListeners;
            if (progressListeners != null) {
                progressListeners.remove(listener);
            }
        }
    }

    public static IUMengAgent getUMengAgent() {
        return umengAgent;
    }

    /**
     * From API 8 on, the platform's per-app external files directory for the given name is used,
     * which is null when shared storage is unavailable. Older systems get a subfolder of
     * getAppFilesDir. The folder is created if needed and marked through
     * FileUtil.createNoMediaFile before it is returned.
     */
    private static File getMediaDir(String dir) {
        File result = null;
        if (Build.VERSION.SDK_INT >= 8) {
            File file = instance.getExternalFilesDir(dir);
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                FileUtil.createNoMediaFile(file);
                result = file;
            }
        } else {
            File file = getAppFilesDir();
            if (file == null) {
                FileLogger.logWarnText("MGApp", "external files dir is Null.");
            } else {
                File temp = new File(file, dir);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                FileUtil.createNoMediaFile(temp);
                result = temp;
            }
        }
        return result;
    }

    /**
     * Prefers the telephony device id, but drops ids longer than two characters made of one
     * repeated character, such as "000000000000000", and then falls back to the Android ID. Both
     * sources can fail, so the result can be null.
     */
    public static String resolveClientId(Context context) {
        String clientId = null;
        String deviceId = getDeviceId(context);
        FileLogger.logDebug("MGApp", "findClientId DeviceId: " + deviceId);
        if (deviceId != null) {
            if (deviceId.length() > 2 && isRepeatedChars(deviceId)) {
                deviceId = null;
            }
        }
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
        }
        clientId = deviceId;
        FileLogger.logDebug("MGApp", "ClientId: " + clientId);
        return clientId;
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception from the telephony call, such as a SecurityException when the
            // phone-state permission is missing, is logged and yields null.
            deviceId = telManager.getDeviceId();
        } catch (Exception ex) {
            FileLogger.logError("MGApp", "getDeviceId error", ex);
        }

        return deviceId;
    }

    public static void setTopActivity(Activity activity) {
        // A new weak reference is made only when the activity differs from the one already held,
        // so registering the same screen again changes nothing.
        if (null == topActivity) {
            topActivity = new WeakReference<Activity>(activity);
        } else {
            WeakReference<Activity> ref = topActivity;
            if (ref.get() != activity) {
                topActivity = new WeakReference<Activity>(activity);
            }
        }
    }

    public static String getAndroidId(Context context) {
        String aID = null;
        try {
            // Failures are logged and give null, which resolveClientId then passes on as the
            // client id.
            aID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            FileLogger.logError("MGApp", "getAndroidId error", ex);
        }
        return aID;
    }

    /**
     * Makes sure the application a screen runs in is set up: its core service is bound, as
     * onCreate does for the main process, so screens opened from outside can reach it.
     */
    public static void initialize(Context context) {
        MGApp app = (MGApp) context.getApplicationContext();
        // The binding finishes asynchronously, so the service may still be unavailable when this
        // returns.
        app.getOrStartCoreService();
    }

    public static synchronized MGApp getInstance() {
        return instance;
    }

    public static Map<String, String> buildCommonHeaders(Context context) {
        // Goes through the overridable buildHeaders on the instance, so a subclass can change the
        // common header set for every builder below.
        return instance.buildHeaders(context);
    }

    public static Map<String, String> buildUserAgentHeaders(Context context) {
        Map<String, String> result = buildCommonHeaders(context);
        // The user agent gets ";patch=" appended with an empty value and replaces both user-agent
        // entries that buildHeaders put earlier; a null agent becomes "null;patch=".
        String value = getUserAgent(MGApp.getInstance()) + ";patch=";
        result.put("User-Agent", value);
        result.put("MFUser-Agent", value);
        return result;
    }

    public static synchronized IRetrofitEngineProxy getRetrofitEngine(Context context) {
        if (retrofitEngine == null) {
            retrofitEngine = instance.createRetrofitEngine(context);
        }
        // Debug output off and file logging on are applied again on every call, including to the
        // cached engine, which resets any change a caller made.
        if (retrofitEngine != null) {
            retrofitEngine.setDebug(false);
            retrofitEngine.writeLogFileEnable(true);
        }
        return retrofitEngine;
    }

    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public static void initBaiduMap(Context context) {
        // Uses the application context, so the map SDK does not hold on to an activity.
        SDKInitializer.initialize(context.getApplicationContext());
    }

    /**
     * 获取手机型号
     *
     * @return 返回手机型号
     */
    protected static String getDeviceModel() {
        // A model name whose UTF-8 byte count differs from its character count holds non-ASCII
        // characters and is passed through toSafeAscii. For example, a one-character CJK name is 3
        // bytes long and gets converted.
        String result = Build.MODEL;
        if (result != null && result.length() > 0) {
            if (result.length() != result.getBytes().length) {
                result = StringUtils.toSafeAscii(result);
            }
            return result;
        }
        return result;
    }

    /**
     * 获取操作系统信息
     *
     * @param context 上下文
     * @return 操作系统信息
     */
    private static String buildSystemInfo(Context context) {
        // Produces one line such as "SDK=..., Release=..., Density=..., ..., DensityDpi=...",
        // which logSystemInfo writes at startup.
        StringBuilder buffer = new StringBuilder();
        buffer.append("SDK=").append(Build.VERSION.SDK_INT).append(", ");
        buffer.append("Release=").append(Build.VERSION.RELEASE).append(", ");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        buffer.append("Density=").append(metrics.density).append(", ");
        buffer.append("Width=").append(metrics.widthPixels).append(", ");
        buffer.append("Height=").append(metrics.heightPixels).append(", ");
        buffer.append("ScaledDensity=").append(metrics.scaledDensity).append(", ");
        buffer.append("xdpi=").append(metrics.xdpi).append(", ");
        buffer.append("ydpi=").append(metrics.ydpi).append(", ");
        buffer.append("DensityDpi=").append(metrics.densityDpi);
        return buffer.toString();
    }

    /**
     * 获取图片缓存目录
     *
     * @return 图片缓存目录
     */
    public static File getImageDir() {
        // Like the other media directory getters, this relies on getMediaDir and can return null
        // when external storage is unavailable.
        return getMediaDir("image");
    }

    /**
     * 获取音频缓存目录
     *
     * @return 音频缓存目录
     */
    public static File getAudioDir() {
        return getMediaDir("audio");
    }

    /**
     * 获取欢迎封面的图片缓存目录
     *
     * @return 图片缓存目录
     */
    public static File getWelcomeCoverDir() {
        return getMediaDir("welcomeCover");
    }

    /**
     * 获取分享资源缓存目录
     *
     * @return 分享资源缓存目录
     */
    public static File getShareDir() {
        return getMediaDir("share");
    }

    /**
     * 获取视频缓存目录
     *
     * @return 视频缓存目录
     */
    public static File getVideoDir() {
        return getMediaDir("video");
    }

    /**
     * 获取文件缓存目录
     *
     * @return 文件缓存目录
     */
    public static File getFileDir() {
        return getMediaDir("file");
    }

    /** Cache directory of video thumbnails. */
    public static File getThumbnailDir() {
        return getMediaDir("thumbnail");
    }

    /** Cache directory of voice recordings. */
    public static File getRecordDir() {
        return getMediaDir("record");
    }

    /**
     * 获取外部存储上的公有目录
     *
     * @return 外部存储上的公有目录
     */
    public static File getPublicDir() {
        // Can be null while external storage is not mounted; once a folder has been cached, it is
        // returned even if storage is later removed.
        return getExternalAppDir();
    }


    /**
     * 获取图片的相册目录
     *
     * @return 公共目录
     */
    public static File getImagesAlbumDir() {
        File result;
        // Null whenever the public folder is unavailable. Otherwise the album folder below it is
        // created on demand.
        File root = getExternalAppDir();
        if (root == null) {
            result = null;
        } else {
            result = new File(root, "Xiaolaba-Images");
            if (!result.exists()) {
                result.mkdirs();
            }
        }
        return result;
    }

    public static ICoreService getCoreService() {
        // Returns null, and starts binding, while no service is connected. Callers must check for
        // null and retry later, for example after the bind-changed broadcast.
        return instance.getOrStartCoreService();
    }

    public float getImageScale() {
        return 0.625f;
    }

    private CallEngine dataCache;

    /**
     * 获取数据缓存
     *
     * @return 数据缓存
     */
    public CallEngine getDataCache() {
        // Created on first call, so nothing is allocated for processes that never use the cache.
        if (dataCache == null) {
            dataCache = new DataCacheImpl();
        }
        return dataCache;
    }

    /**
     * 是否为脱机模式
     *
     * @return true: 脱机模式, false: 联机模式
     */
    public boolean isOfflineMode() {
        // Fixed to false in this class. It is a public method, so a subclass may turn the mode on.
        return false;
    }

    /**
     * 是否为在线视频模式 (remote videos open in the web player instead of the app's own player)
     *
     * @return true: 在线视频模式, false: 普通模式
     */
    public boolean isOnlineVideoMode() {
        return false;
    }

    /**
     * 是否为受限模式
     *
     * @return true: 受限模式, false: 正常模式
     */
    public boolean isRestrictedMode() {
        return false;
    }


    /**
     * 刷新语言设置。
     *
     * @return true: 语言发生变化， false: 语言未变化
     */
    public boolean refreshLanguage() {
        // Only records that the stored language differs from the current one, by setting
        // languageChanged. The locale itself is applied by the next initLanguage call.
        Locale locale = LocaleUtils.toLocale(AppPreferences.getLanguage(this));
        if (StringUtils.nullSafeEquals(locale.getLanguage(), language)) {
            return false;
        }
        languageChanged = true;
        language = locale.getLanguage();

        return true;
    }

    public String initLanguage() {
        // Returns the cached code until refreshLanguage or the locale receiver sets
        // languageChanged.
        if (!languageChanged) {
            return language;
        }
        languageChanged = false;
        Locale defLocale = LocaleUtils.toLocale(AppPreferences.getLanguage(this));
        language = defLocale.getLanguage();
        // Only "en" maps to the "en" tag; every other language, "zh" included, is sent as
        // "zh-hant".
        if ("en".equals(language)) {
            langTag = "en";
        } else {
            langTag = "zh-hant";
        }
        // Before API 24 the locale is forced into the base context's resource configuration. From
        // API 24 on, only the language fields change here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Configuration conf = getResources().getConfiguration();
            conf.locale = defLocale;
            getBaseContext().getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        return language;
    }

    /**
     * 获取当前语言
     *
     * @return 当前语言
     */
    public String getLanguage() {
        // Null in processes that never ran initLanguage, since onCreate calls it only in the main
        // process.
        return language;
    }

    public String getLangTag() {
        return langTag;
    }

    public void checkUserStatus() {
        // Only state 0 sends a request. Setting 1 before the call keeps repeated calls from
        // sending duplicates until onResponse moves the state to 2 or back to 0. Without a user
        // name and user id, the state stays 0.
        int state = loginState;
        if (state != 0) {
            return;
        }
        String userName = UserInfo.getInstance().getName();
        if (userName != null) {
            String userId = UserInfo.getInstance().getUserId();
            if (userId != null) {
                loginState = 1;
                GroupManager gm = new GroupManager(getApplicationContext());
                gm.getForbidImData(userId, this);
            }
        }
    }

    public void resetLoginState() {
        // Allows the next checkUserStatus call to send the status request again.
        loginState = 0;
    }

    // 启动并绑定蓝牙服务
    public void startBleIfNeeded() {
        // isMainProcessFlag is set in onCreate before this is called, so helper processes never
        // start or bind the BLE service.
        if (!isMainProcessFlag) {
            return;
        }

        startBleService();

        bleConnection = new BleServiceConnection();

        bindBleService(bleConnection);
    }

    public void startBleService() {
        Intent service = new Intent(this, BLEServices.class);
        // The service is started in the foreground form when PlatformCompat asks for it, and with
        // a plain startService otherwise.
        if (PlatformCompat.shouldStartForeground()) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * Local binding to the BLE service: the binder is cast to BLEServices.BleBinder to reach the
     * service object. Its manager is then initialized with the application context so no activity
     * is held. A disconnect leaves bleService set.
     */
    public class BleServiceConnection implements ServiceConnection {

        private BleServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BLEServices.BleBinder binder = (BLEServices.BleBinder) service;
            bleService = binder.getService();

            bleService.initBleManager(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Both fields are public and filled asynchronously; bleService stays null until the BLE
     * binding connects.
     */
    public BleServiceConnection bleConnection;
    public BLEServices bleService;

    /*
     * 是否启用统计
     */
    public boolean isAnalyticsEnabled() {
        return true;
    }

    /**
     * 最大缓存空间
     *
     * @return 字节为单位
     */
    public long getMaxCacheBytes() {
        // 5 × 1024 × 1024 = 5,242,880 bytes.
        return 5 * 1024 * 1024;
    }

    /**
     * 创建视频通话接收的Intent
     *
     * @param context 上下文
     * @param msg     消息体
     * @return Intent对象
     */
    public Intent buildVideoChatIntent(Context context, Message msg) {
        Intent intent = VideoChat.createIntent(context, msg);
        // NEW_TASK allows starting from a non-activity context such as the application, and
        // SINGLE_TOP reuses a call screen that is already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * 创建聊天界面的Intent
     *
     * @param context     上下文
     * @param groupId     组ID
     * @param groupNumber 组Number
     * @param groupName   组名称
     * @return Intent对象
     */
    public Intent buildChatIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = Chat.newDetailIntent(context, "0", "1", groupId, groupNumber, null, groupName, true);
        // Marks the chat intent as opened from the list.
        Chat.putFromList(intent, true);
        return intent;
    }

    /**
     * 创建主界面的Intent
     *
     * @param context 上下文
     * @return Intent对象
     */
    public Intent buildMainIntent(Context context, boolean clearTop) {
        return Main.createIntent(context, clearTop);
    }

    /** An intent waiting to be opened once the main screen is up (null: none). */
    private Intent pendingIntent;

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        this.pendingIntent = intent;
    }

    /**
     * 创建登录界面的Intent
     *
     * @param context 上下文
     * @return Intent对象
     */
    public Intent buildLoginIntent(Context context, boolean noValidate) {
        return Login.createIntent(context);
    }

    public Intent buildLoginEntryIntent(Context context) {
        return Login.createClearTopIntent(context);
    }

    /**
     * 调整默认资源。
     *
     * @param res 默认系统资源
     * @return 自定义资源
     */
    public Resources adjustResources(Resources res) {
        // Returns the given resources unchanged; subclasses can return their own.
        return res;
    }

    public void registerActivity(Activity a) {
        // The screen becomes the top activity in any case. The service is told about the component
        // only when it is already bound, and any error from that call is ignored.
        setTopActivity(a);
        ICoreService service = instance.coreService;
        if (service != null) {
            try {
                service.setServiceComponent(a.getComponentName());
            } catch (Exception ignored) {
            }
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    /** A login just succeeded: the user's status counts as confirmed (loginState 2). */
    public void onLoginSuccess() {
        loginState = 2;
    }

    public void clearNotifications(Activity activity) {
        MessageNotifier.clearAllNotifications(activity);
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    /**
     * 绑定Service
     *
     * @param intent 用于绑定Service的Intent
     */
    public synchronized void bindCoreService(Intent intent) {
        if (intent == null) {
            intent = buildCoreServiceIntent();
        }

        // Starting the service as well as binding it keeps it running after the binding goes away,
        // since a started service outlives its bindings.
        if (shouldStartService()) {
            // 先启动Service
            startService(intent);
        }
        // Only the main process binds. The connection is kept only when bindService accepts it,
        // and the serviceBound check in onServiceConnected keeps a second connection from
        // registering the callback twice.
        if (isMainProcessFlag) {
            // 再绑定Service
            CoreServiceConnection connection = new CoreServiceConnection();
            if (bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                coreServiceConnection = connection;
            }
            if (isMainProcessFlag) {
                // The progress thread is created once and reused by later binds; its handler sends
                // messages to handleMessage on that thread.
                if (progressHandler == null) {
                    progressThread = new HandlerThread("ProgressHandlerThread");
                    progressThread.start();
                    progressHandler = new Handler(progressThread.getLooper(), this);
                }
            }
        }
    }

    public void bindBleService(BleServiceConnection connection) {
        Intent service = new Intent(this, BLEServices.class);
        // The result of bindService is not checked; bleService simply stays null if binding fails.
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    public void handleHttpRequest(String userId, int reqId, Bundle bundle) {
        // Called from the service through sendBundle. Request 0x103 refreshes the group list
        // without a listener, 0x40a queries the message named by the "parent_id" and
        // "group_number" bundle entries, and any other id is ignored.
        switch (reqId) {
            case 0x103: {
                GroupManager gm = new GroupManager(this);
                gm.getGroupList(userId, (Long) null, (Response.ResponseListener) null);
            }
            break;
            case 0x40a: {
                String chatId = bundle.getString("parent_id");
                String groupNumber = bundle.getString("group_number");
                MessageManager.getInstance(this).queryMessageById(chatId, groupNumber, userId, null);
            }
            break;
        }
    }

    public void postProgress(final String url, final long readed, final long contentLength, final long doneTime) {
        // The four values are boxed into one array under message code 0 and handled by
        // handleMessage on the progress thread. progressHandler exists only after bindCoreService
        // has run in the main process.
        final Object[] obj = {url, readed, contentLength, doneTime};
        progressHandler.obtainMessage(0, obj).sendToTarget();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from the secondary dex files can be loaded during
        // application setup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Order: libraries, the subclass hook, the job service, then the file logger. Helper
        // processes named ":remote", ":fix" or ":update" stop there, without a main handler, a
        // service binding or the crash handler.
        super.onCreate();

        initLibraries();
        onPreInit();
        if (Build.VERSION.SDK_INT >= 21) {
            startJobService();
        }
        FileLogger.setContext(this);
        FileLogger.initLogFile();
        FileLogger.logDebug("MGAppEvent", "onCreate()");
        if (isRemoteProcess()) {
            return;
        }
        // Created here, on the main thread, so its runnables run on the main looper.
        mainHandler = new Handler();

        long t1 = SystemClock.uptimeMillis();
        // Must be set before the BLE start and initCoreService below, because both read it.
        isMainProcessFlag = isMainProcess();
        if (AppConfig.isBleEnabled()) {
            startBleIfNeeded();
        }

        initCoreService();

        CrashLogHandler crashHandler = new CrashLogHandler(this, "cn.soldalix.yjl.ly");
        // Replaces the default uncaught-exception handler for every thread in this process.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        mediaReceiver = new MediaScanReceiver();
        mediaReceiver.register(this);

        if (isMainProcessFlag) {
            // Fills language and langTag before any request headers are built in the main process.
            initLanguage();
            UserManager.restoreLoginInfo(this);
            logSystemInfo();

            PackageManager packageManager = getPackageManager();
            try {
                final PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
                // Logs the version name and version code separated by a space.
                FileLogger.logDebug("VersionInfo", String.format("%1$s %2$d", info.versionName, info.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
            }

            // LocaleReceiver
            localeReceiver = new LocaleChangeReceiver();
            // Registered with the application context and only in the main process; onTerminate
            // unregisters it.
            registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

            // UMeng Analysis
            if (AppConfig.isUmengEnabled()) {
                AsyncTaskManager.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        try {
                            // Waits one second before loading the agent class from "umeng.dex".
                            // Any error is logged and leaves getUMengAgent returning null.
                            SystemClock.sleep(1000L);
                            umengAgent = (IUMengAgent) DexLoader.createInstance(
                                    DexLoader.loadDexClassLoader(MGApp.this.getApplicationContext(), "umeng.dex"),
                                    "cn.soldalix.umeng.concrete.UMengAgent");
                        } catch (Exception e) {
                            FileLogger.logError("UMengAgent", "newInstance error", e);
                        }
                    }
                });
                AsyncTaskManager.getInstance().execute(new BackgroundTask() {

                    @Override
                    protected void doInBackground() {
                        // Runs in its own background task, so sessionKey fills in after onCreate
                        // has returned.
                        sessionKey = Utility.getApkSha1(MGApp.getInstance());
                    }
                });
            }

            // SDK初始化
            SpeechUtility.createUtility(MGApp.this, "appid=YOUR_IFLYTEK_APP_ID");

        } else {

            AsyncTaskManager.getInstance().execute(new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    // Non-main processes that passed the remote check do their own setup in the
                    // background instead of the main-process steps.
                    Utility.initForSubProcess(instance);
                }
            });

        }

        postLibraryInit();
    }

    /**
     * 初始化CoreService
     */
    protected void initCoreService() {
        // Overridable hook; the default starts and binds the service.
        startCoreService();
    }

    /**
     * Looks up this process's own pid among the running processes and compares its name with the
     * three helper names. If the pid is not listed, the process counts as not remote.
     */
    protected boolean isRemoteProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        int pid = android.os.Process.myPid();
        String packageName = getPackageName();
        String remoteProcessName = packageName + ":remote";
        String fixProcessName = packageName + ":fix";
        String updateProcessName = packageName + ":update";
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                String processName = appProcess.processName;
                return StringUtils.nullSafeEquals(processName, remoteProcessName)
                        || StringUtils.nullSafeEquals(processName, fixProcessName)
                        || StringUtils.nullSafeEquals(processName, updateProcessName);
            }
        }
        return false;
    }

    protected void startJobService() {
        // A plain startService call on the token refresh service; onCreate calls it only on API 21
        // and higher.
        Intent i = new Intent(getApplicationContext(), MGTokenRefreshJobServer.class);
        startService(i);
    }

    protected String buildClientIdTag() {
        String p = getPackageName();
        int i = p.indexOf('.');
        ++i;
        String tag = p.substring(i, p.length());
        // Returns "A-" followed by the resolved id; for example, an id of "abc123" gives
        // "A-abc123", and a null id gives "A-null".
        return String.format("A-%s", resolveClientId(this));
    }

    protected String buildUserAgent(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        String version = info.versionName;
        // The version name is cut at the first space, so "abc def" becomes "abc". Names that are
        // still non-ASCII are converted so the header stays plain ASCII.
        int index = version.indexOf(' ');
        if (index > -1) {
            version = version.substring(0, index);
        }
        if (version.length() != version.getBytes().length) {
            version = StringUtils.toSafeAscii(version);
        }
        String deviceInfo = getDeviceModel();
        if (deviceInfo == null) {
            deviceInfo = "";
        }

        // Example shape:
        // version=[TAG(abc_12)/Android(release)];screen=[w:1080,h:1920];info=[identify:<package>];model=[<model>].
        return String.format("version=[%s(%s_%d)/Android(%s)];screen=[w:%d,h:%d];info=[identify:%s];model=[%s]",
                AppConfig.getAppTag(), version, info.versionCode, Build.VERSION.RELEASE,
                metrics.widthPixels, metrics.heightPixels, info.packageName, deviceInfo);
    }

    public ImageLoaderConfiguration.Builder createImageLoaderConfig() {
        // 使用应用内存等级的1/8作为内存缓存，最少4MB
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // For example, a memory class of 256 MB gives 32 MB of memory cache, and one of 24 MB
        // gives 3, which is raised to the 4 MB minimum.
        memoryClass = memoryClass / 8;
        int memoryCacheSize = memoryClass < 4 ? 4 * 1024 * 1024 : memoryClass * 1024 * 1024;
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCacheSize))
                .threadPoolSize(4)
                .threadPriority(3);
        // Connect and read timeouts are 12 s and 30 s. The disk cache under the image dir is
        // capped at 500 MB; where it can't be opened the library's default disk cache is used.
        builder.imageDownloader(new FileServerDownloadUtil.FileServerImageDownloader(this, getUserAgent(this), 12000, 30000));
        // Images without their own display options use the transparent preset.
        builder.defaultDisplayImageOptions(ImageDisplayUtils.transparentOptions);
        try {
        builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(getImageDir(),
                new FileServerDownloadUtil.FileServerImageNameGenerator(), 500 * 1024 * 1024));
        } catch (java.io.IOException | IllegalArgumentException e) {
            Log.w("MGApp", "image disk cache", e);
        }
        return builder;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Runs on ProgressHandlerThread. Listeners are called under progressListenerLock, so
        // adding or removing a listener from another thread waits until the round ends. Every
        // message is reported as handled by returning true.
        switch (msg.what) {
            case 0: {
                Object[] obj = (Object[]) msg.obj;
                final String url = (String) obj[0];
                final long bytesRead = (Long) obj[1];
                final long contentLength = (Long) obj[2];
                final long doneTime = (Long) obj[3];

                synchronized (progressListenerLock) {
                    ArrayList<ProgressListener> progressListeners = this.progressListeners;
                    if (progressListeners != null && !progressListeners.isEmpty()) {
                        for (ProgressListener listener : progressListeners) {
                            listener.onProgress(url, bytesRead, contentLength, doneTime);
                        }
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * 是否需要启动Service
     *
     * @return true: 一定需要启动， false: 可能启动
     */
    protected boolean shouldStartService() {
        // Fixed to true, so bindCoreService always starts the service before binding it.
        return true;
    }

    @Override
    public void onResponse(Response response) {
        // Only request 0x12e changes the state: a response with code 1 confirms it (2), while a
        // null response or any other code resets it to 0, so checkUserStatus can ask again.
        switch (response.getRequestInfo().getRequestId()) {
            case 0x12e: {
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loginState = 2;
                } else {
                    loginState = 0;
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onTerminate() {
        // The platform documents that onTerminate is only called in emulated process environments,
        // so on devices this cleanup does not run.
        super.onTerminate();
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        if (coreServiceConnection != null) {
            unbindService(coreServiceConnection);
            coreServiceConnection = null;
        }
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache; the disk cache is untouched.
        Glide.get(this).clearMemory();
    }

    /**
     * 返回当前用户ID
     */
    public String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /** The logged-in user's id. */
    public static String getUserId(Context context) {
        return UserInfo.getInstance().getUserId();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // When the UI is hidden the whole memory cache is cleared. The level is then also passed
        // to Glide, which trims by that level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }

        Glide.get(this).trimMemory(level);
    }

    public final boolean isMainProcess() {
        // Only an exact match with the package name counts, so processes such as
        // "<package>:remote" are not the main process.
        return isProcessNamed(getPackageName());
    }

    protected boolean isProcessNamed(String name) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        int pid = android.os.Process.myPid();
        // Compares the name of the running process with this pid; false when the pid is not
        // listed.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return StringUtils.nullSafeEquals(appProcess.processName, name);
            }
        }
        return false;
    }

    public synchronized void ensureCoreService() {
        // The same check as getOrStartCoreService, without returning the service.
        if (coreService == null) {
            startCoreService();
        }
    }

    /**
     * The last connection accepted by bindService, replaced on each rebind; onTerminate unbinds
     * it.
     */
    private CoreServiceConnection coreServiceConnection;

    private class CoreServiceConnection implements ServiceConnection {

        private void notifyBindChanged() {
            // The same action is sent on both bind and unbind, so receivers must call
            // getCoreService to find out which happened.
            Intent bindChangedIntent =
                    new Intent("cn.soldalix.yjl.ly.action.SERVICE_BIND_CHANGED");
            LocalBroadcastManager.getInstance(MGApp.this).sendBroadcast(bindChangedIntent);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLogger.logDebug("MGAppEvent", "onServiceConnected()");
            synchronized (MGApp.this) {
                // Under the application monitor, the same one the synchronized methods use. The
                // serviceBound flag makes only the first connection link the death watcher, store
                // the service and register the callback.
                if (!serviceBound) {
                    // 监听服务死亡
                    try {
                        deathRecipient = new ServiceDeathRecipient();
                        service.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    serviceBound = true;
                    ICoreService coreService = ICoreService.CoreServiceStub.asInterface(service);
                    MGApp.this.coreService = coreService;

                    // 设置Service回调
                    if (serviceCallback == null) {
                        serviceCallback = new MainServiceCallback();
                    }
                    try {
                        // A failed callback registration is only logged; the service still counts
                        // as bound.
                        coreService.registerCallback3(serviceCallback);
                    } catch (Exception e) {
                        FileLogger.logError("MGAppEvent", "setServiceCallback error.", e);
                    }
                    // 并发送服务绑定成功的消息
                    notifyBindChanged();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FileLogger.logDebug("MGAppEvent", "onServiceDisconnected()");
            synchronized (MGApp.this) {
                // Clears the service but keeps the binding. With BIND_AUTO_CREATE the platform
                // reconnects when the service comes back, which runs onServiceConnected again.
                if (serviceBound) {
                    serviceBound = false;
                    coreService = null;
                    // 并发送服务被解绑的消息
                    notifyBindChanged();
                }
            }
        }
    }

    private class ServiceDeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            // Unlinks from the dead binder, clears the service and binds again with a new
            // connection, which becomes the one onTerminate unbinds.
            ICoreService service = coreService;
            if (service != null) {
                IBinder binder = service.asBinder();
                binder.unlinkToDeath(deathRecipient, 0);
                coreService = null;
                CoreServiceConnection connection = new CoreServiceConnection();
                if (bindService(buildCoreServiceIntent(), connection, Context.BIND_AUTO_CREATE)) {
                    coreServiceConnection = connection;
                }
            }
        }
    }

    protected IRetrofitEngineProxy createRetrofitEngine(Context context) {
        // Overridable factory called once by getRetrofitEngine.
        return new RetrofitEngineProxy();
    }

    protected Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();

        // Example result: both user-agent entries, a JSON content type, tokenId from the user
        // alias when set, clientId, lang when the tag is known, then the version entries.
        String value = getUserAgent(context);
        headers.put("User-Agent", value);
        headers.put("MFUser-Agent", value);

        headers.put("Content-type", "application/json;charset=UTF-8");

        value = UserInfo.getInstance().getAlias();
        if (value != null) {
            headers.put("tokenId", value);
        }

        headers.put("clientId", getClientId(context));

        value = MGApp.getInstance().getLangTag();
        if (value != null) {
            headers.put("lang", value);
        }

        // 应用版本
        if (commonHeaders == null) {
            // The version entries are read once and cached. They are merged last, so they replace
            // any earlier header with the same name.
            commonHeaders = Utility.getAppVersionInfo(context);
        }
        headers.putAll(commonHeaders);

        // 会话SessionKey
        if (StringUtils.isNotBlank(sessionKey)) {
        }

        return headers;
    }

    private Map<String, String> commonHeaders;

    public Intent buildCoreServiceIntent() {
        return new Intent(this, CoreService.class);
    }

    public boolean isLanguageChanged(String tag) {
        // Compares the given code with the current language code, not with langTag: "en" against
        // "en" gives false, while "zh-hant" against "zh" gives true.
        return !StringUtils.nullSafeEquals(tag, language);
    }

    public synchronized void startCoreService() {
        // Always goes through bindCoreService with the default service intent.
        bindCoreService(null);
    }

    private class MediaScanReceiver extends BroadcastReceiver {

        MediaScanReceiver() {
        }

        public void register(Context c) {
            IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            f.addAction(Intent.ACTION_MEDIA_REMOVED);
            f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            f.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file URI, so without the file data scheme this filter would
            // match none of them.
            f.addDataScheme("file");
            c.registerReceiver(this, f);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Mount and scanner events reopen the log file. Non-main processes also log the
            // version and the card state. The removal actions are registered but only reach this
            // check and do nothing.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                FileLogger.initLogFile();
                if (!isMainProcessFlag) {
                    FileLogger.logVersionInfo();
                    FileLogger.logSdCardState();
                }
            }
        }
    }

    /**
     * Receives the service's calls back into this process and forwards each kind to the matching
     * part of the application.
     */
    private class MainServiceCallback extends ServiceCallback.Stub {

        @Override
        public void sendIntent(Intent intent) {
            // A kick-out clears the cached user and resets the login state before the intent is
            // dispatched, so handlers already see the logged-out state.
            if ("cn.soldalix.yjl.ly.action.KICK_OUT".equals(intent.getAction())) {
                UserManager.clearCachedUserInfo();
                MGApp.this.loginState = 0;
            }
            MGApp.this.dispatchIntent(intent);
        }

        @Override
        public void sendBundle(String userId, int reqId, Bundle bundle) {
            // Requests meant for another user are ignored. Errors from handling, such as a missing
            // bundle for request 0x40a, are only logged.
            if (StringUtils.nullSafeEquals(userId, UserInfo.getInstance().getUserId())) {
                try {
                    MGApp.instance.handleHttpRequest(userId, reqId, bundle);
                } catch (Exception e) {
                    FileLogger.logError("MGApp", "callHttpRequestFromService error", e);
                }
            }
        }

        @Override
        public void sendLongs(String url, long bytesRead, long contentLength, long doneTime) {
            MGApp.this.postProgress(url, bytesRead, contentLength, doneTime);
        }

        @Override
        public boolean isActive() {
            return MGApp.isTopActivityFront();
        }

        @Override
        public int getVersion() {
            // Reports the top activity state, 0 to 3, as described at getTopActivityState.
            return MGApp.getTopActivityState();
        }
    }

    /**
     * Created once and reused, so a reconnect registers the same callback object again.
     */
    private ServiceCallback serviceCallback;


    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stored "zh" or "en" choice is left alone. Any other stored value marks the
            // language for recomputation on the next initLanguage call.
            String lang = AppPreferences.getLanguage(context);
            if (!"zh".equals(lang) && !"en".equals(lang)) {
                languageChanged = true;
            }
        }
    }

    /**
     * Set in onServiceConnected and cleared on disconnect or binder death. registerActivity and
     * binderDied read it without taking the lock.
     */
    private ICoreService coreService;
    private boolean serviceBound;

    private LocaleChangeReceiver localeReceiver;
    private MediaScanReceiver mediaReceiver;
    /**
     * False until onCreate sets it, and it stays false in helper processes, because onCreate
     * returns before the assignment there.
     */
    private boolean isMainProcessFlag;

    private ServiceDeathRecipient deathRecipient;

    private Handler mainHandler;

    private HandlerThread progressThread;
    private Handler progressHandler;

    private ArrayList<ProgressListener> progressListeners;
    /**
     * Maps each action to the handlers registered for it. listenerActions below is the reverse
     * map, from handler to its actions, used by removeIntentListener.
     */
    private HashMap<String, List<IntentHandler>> intentListeners;
    private HashMap<IntentHandler, List<String>> listenerActions;

}
