/*
 * Counts the minutes the current user spends while MGApp reports top activity state 1, and opens
 * TimeLockConfirm once the count reaches the configured limit. scheduleJob schedules this job with
 * a one-minute delay, and onStartJob reschedules before doing anything else, so polling continues
 * even when the lock is off. The counter lives in the user's TimeLockInfo, which is loaded from
 * and saved back through TimeLockStore by user id on each counted run. Reaching the limit launches
 * the confirm screen and resets the stored counter to zero.
 */
package cn.soldalix.groups.logic.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.TimeLockConfirm;

/**
 * 定时锁app逻辑
 */

public class TimeLockJobServer extends JobService implements Response.ResponseListener {



    /**
     * 任务调度
     */
    public void scheduleJob() {
        try {
            // Job id derived from this class name, so it stays apart from MGTokenRefreshJobServer's job id 1.
            JobInfo.Builder builder = new JobInfo.Builder(TimeLockJobServer.class.getName().hashCode(),
                    new ComponentName(this.getPackageName(), TimeLockJobServer.class.getName()));

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // always run
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and above a one-shot job is rescheduled by onStartJob each time; below N a
                // periodic job is used.
                builder.setMinimumLatency(60 * 1000);// 每隔1分钟执行一次
            }else {
                builder.setPeriodic(60 * 1000);
            }
            builder.setPersisted(true);// 系统重启后也执行服务

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleJob();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Rescheduling comes first so that every early return below still leaves the next run
        // scheduled.
        scheduleJob();
        String id = UserInfo.getInstance().getUserId();
        TimeLockInfo timeLockInfo = TimeLockStore.getTimeLockInfo(getApplicationContext(), id);
        if (timeLockInfo == null) {
            return false;
        }
        //没有开启定时锁app
        if (!timeLockInfo.isEnabled()) {
            return false;
        }
        //应用状态不为1时不计时
        if (MGApp.getTopActivityState() != 1) {
            return false;
        }
        // Example: minutes 30 and a stored timer of 29 give 30 >= 30, so the screen opens and 0 is
        // saved; a stored 10 saves 11. A limit of 0 or less opens the screen on every counted run.
        int timer = timeLockInfo.getTimer() + 1;
        timeLockInfo.setTimer(timer);
        if (timer >= timeLockInfo.getMinutes()) {
            Intent intent = new Intent(getApplicationContext(), TimeLockConfirm.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
            // context rather than from an activity.
            getApplicationContext().startActivity(intent);

            //重置
            timeLockInfo.setTimer(0);
            TimeLockStore.saveTimeLockInfo(getApplicationContext(), id, timeLockInfo.toJsonString());
        } else {
            TimeLockStore.saveTimeLockInfo(getApplicationContext(), id, timeLockInfo.toJsonString());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopSelf();
        return false;
    }

    @Override
    public void onResponse(Response response) {

    }
}
