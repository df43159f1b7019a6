/*
 * Schedules one-shot RTC_WAKEUP alarms that broadcast a reconnect action after reconnectInterval
 * seconds. A receiver registered in the constructor runs mqttManager.checkConnection on a new
 * thread when the alarm fires and the connect status is 0. When the manager's status is 1, the
 * interval becomes 6 seconds and the VC action and request code 1 are used instead. The interval
 * is static and stays at 6 once set.
 */
package cn.soldalix.groups.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;

import java.util.Calendar;

/**
 * MQTT重新连接调度器
 */
public class ReconnectScheduler {
    /// 重连周期（秒）
    public static int reconnectInterval = 30;

    /// 安排消息
    private PendingIntent alarmIntent;

    private Context context;

    private MqttManager mqttManager;

    private ReconnectReceiver receiver;

    public ReconnectScheduler(Context context, MqttManager mqttManager) {
        this.context = context;
        this.mqttManager = mqttManager;
        // The receiver is registered for the lifetime of this context; nothing in this class
        // unregisters it.
        registerReceiver();
    }

    /**
     * 安排Receiver接收
     */
    private void registerReceiver() {
        receiver = new ReconnectReceiver();
        IntentFilter filter = new IntentFilter(getReconnectAction());
        filter.addAction("cn.soldalix.yjl.ly.action.SCHEDULE_RE_CONNECT");
        filter.addAction("cn.soldalix.yjl.ly.action.SCHEDULE_RE_CONNECT_VC");
        // The filter takes both actions, so an alarm set under either status is received.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Reading this also sets the shared reconnectInterval to 6 when the status is 1.
     */
    private String getReconnectAction() {
        String action = "cn.soldalix.yjl.ly.action.SCHEDULE_RE_CONNECT";
        if (mqttManager != null && mqttManager.getStatus() == 1) {
            reconnectInterval = 6;
            action = "cn.soldalix.yjl.ly.action.SCHEDULE_RE_CONNECT_VC";
        }
        return action;
    }

    /**
     * 安排一个连接
     */
    public synchronized void scheduleReconnect() {
        // Request codes 0 and 1 keep the normal and VC alarms as separate PendingIntents;
        // rescheduling with the same code replaces that alarm.
        int requestCode = 0;
        if (mqttManager != null && mqttManager.getStatus() == 1) {
            reconnectInterval = 6;
            requestCode = 1;
        }

        FileLogger.logDebug("MqttEvent", "scheduleNextReConnect time:" + reconnectInterval);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.SECOND, reconnectInterval);
        Intent i = new Intent(getReconnectAction());
        alarmIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time, so the alarm can wake the device, e.g. 30 seconds from
        // now by default.
        scheduler.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
    }

    /**
     * 停止安排
     */
    public synchronized void cancelSchedule() {
        FileLogger.logDebug("MqttEvent", "stopSchedule");
        // Only the most recently scheduled PendingIntent is cancelled; an alarm under the other
        // request code stays pending.
        if (alarmIntent != null) {
            AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            scheduler.cancel(alarmIntent);
        }
    }

    private class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLogger.logDebug("MqttEvent", "Schedule time is over. ReConnect:" + reconnectInterval + " action:" + action);
            int connectStatus = mqttManager.getConnectStatus();
            FileLogger.logDebug("MqttEvent", "connectStatus:" + connectStatus);
            // Only status 0 triggers a check; the check runs on a new thread because onReceive
            // runs on the main thread.
            if (connectStatus == 0) {
                new Thread() {
                    @Override
                    public void run() {
                        mqttManager.checkConnection();
                    }
                }.start();
            }
        }
    }
}
