/*
 * Runs as a scheduled job that checks the current user's cached token and asks UserManager to
 * refresh it once less than ten minutes of its lifetime remain. scheduleJob registers job id 1
 * with a ten-minute delay, and onCreate plus every exit of onStartJob call it again, so each run
 * arranges the next. onStartJob reads TokenInfo from the cache, compares elapsed seconds against
 * expiresIn and, if the token is due, posts message 1 carrying the new token to the Handler, whose
 * callback calls refreshToken. When CommConfig asks for it, both onCreate and onStartJob briefly
 * enter the foreground and post message 2, which leaves it 200 ms later.
 */
package cn.soldalix.groups.logic.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.TokenInfo;
import cn.soldalix.groups.utils.Utility;

/**
 * 定时检查token，剩余有效时间不足10分钟时刷新token
 */
public class MGTokenRefreshJobServer extends JobService implements Handler.Callback {

    /**
     * Created lazily by getUserManager, so read it only through that method.
     */
    private UserManager userManager;

    /**
     * Built in onCreate with this class as its callback; onStartJob and onCreate post to it, so it
     * must exist before either of them sends a message.
     */
    private Handler handler;

    /**
     * Creates the manager on first use with the application context and reuses that instance
     * afterwards; it is called only from handleMessage.
     */
    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getApplicationContext());
        }
        return userManager;
    }

    /**
     * 任务调度
     */
    public void scheduleJob() {
        try {
            // Fixed job id 1: scheduling again with the same id replaces the pending job instead
            // of adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(this.getPackageName(), MGTokenRefreshJobServer.class.getName()));

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // always run
            // On N and above a one-shot job waits at least ten minutes and depends on onStartJob
            // rescheduling it; below N a periodic job with the same ten-minute interval is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(10 * 60 * 1000);// 每隔10分钟刷新一次
            } else {
                builder.setPeriodic(10 * 60 * 1000);
            }
            // A persisted job needs the RECEIVE_BOOT_COMPLETED permission; if scheduling throws,
            // the catch below only prints the trace and no job stays scheduled.
            builder.setPersisted(true);// 系统重启后也执行服务

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 1 refreshes with msg.obj as the token string; what 2 removes the foreground
        // notification; any other value is ignored.
        switch (msg.what) {
            case 1: {
                getUserManager().refreshToken((String) msg.obj);
            }
            break;
            case 2: {
                stopForeground(true);
            }
            break;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this);
        // Posts an empty notification on a channel named after this class with IMPORTANCE_NONE,
        // then message 2 removes it and leaves the foreground 200 ms later.
        if (CommConfig.shouldStartForeground()) {
            String channel = MGTokenRefreshJobServer.class.getSimpleName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channel).build();
            startForeground(1, notification);
            handler.sendEmptyMessageDelayed(2, 200);
        }
        // Scheduling on every creation makes sure the job exists from the first time the service
        // starts.
        scheduleJob();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (CommConfig.shouldStartForeground()) {
            String channel = MGTokenRefreshJobServer.class.getSimpleName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channel).build();
            startForeground(1, notification);
            handler.sendEmptyMessageDelayed(2, 200);
        }
        // The user id and name select the cached TokenInfo; if none is cached, the job only
        // reschedules and ends.
        String userId = MGApp.getUserId(getApplicationContext());
        String userName = UserManager.getUserName(userId);
        final TokenInfo tokenInfo = Utility.loadCacheJson(getApplicationContext(), userId, userName, TokenInfo.class);
        if (tokenInfo == null) {
            scheduleJob();
            return false;
        }

        final Long tokenSurvivalTime = tokenInfo.getSurvivalTime();
        if (tokenSurvivalTime == null) {
            scheduleJob();
            return false;
        }
        // expiresIn is in seconds and defaults to 7200, i.e. two hours, when the cache has none.
        final int expiresInTime = tokenInfo.getExpiresIn() == null ? 2 * 60 * 60 : tokenInfo.getExpiresIn();
        final String survivalTime = String.valueOf(tokenSurvivalTime);
        final String oldToken = tokenInfo.getOldToken();
        final String newToken = tokenInfo.getNewToken();
        final long createTime = tokenInfo.getCreateTime();

        // 已用时间加10分钟仍未到过期时间则暂不刷新
        int time = (int) ((System.currentTimeMillis() - createTime) / 1000);
        // time is whole seconds since createTime. With the default 7200: 100 minutes gives 6000 +
        // 600 = 6600 < 7200, so no refresh; 110 minutes gives 6600 + 600 = 7200, which is not
        // less, so the refresh runs.
        if (time + 10 * 60 < expiresInTime) {
            scheduleJob();
            return false;
        }

        // Hands the refresh to the Handler with newToken as the token to refresh.
        Message message = new Message();
        message.what = 1;
        message.obj = newToken;
        handler.sendMessage(message);

        scheduleJob();
        // false tells JobScheduler the work is finished; the next run comes from the scheduleJob
        // call above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to retry this interrupted run.
        stopSelf();
        return false;
    }
}
