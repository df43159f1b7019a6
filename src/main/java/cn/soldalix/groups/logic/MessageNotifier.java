/*
 * Keeps two lists of unread incoming items and turns them into Android notifications: chat entries
 * come from type "1" messages, group entries from type "3003" messages with subtype "1008" or
 * "1009", and type "1000" messages list ids to drop. handleMessages is the entry point. It updates
 * and sorts the lists, picks the newest entry, and hands it to showSingleNotification,
 * showQuietNotification or showGroupedNotification. Each of these builds the notification through
 * buildHolder and buildNotification, then adds ticker, sound, vibration and the LED reminder.
 * lastTicker and nameCache are shared across calls. A broadcast with the delete action clears
 * everything through DeleteReceiver, but only after registerDeleteReceiver has been called.
 */
package cn.soldalix.groups.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.reports.CommRankFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.ReportRequest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.fragment.ClassAndGroupApplyDetailFragment;
import cn.soldalix.groups.ui.fragment.GroupAndClassApplyAuditResultFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.utils.BadgeUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageNotifier {
    /**
     * Ticker text of the most recently posted notification. Quiet updates reuse it, and
     * alternateTicker compares new text against it.
     */
    private String lastTicker;

    /**
     * Pending entries built from type "1" messages, kept in ascending timestamp order by
     * sortEntries so the last element is the newest.
     */
    private ArrayList<NotifyEntry> chatEntries;
    /**
     * Pending entries built from type "3003" messages with subtype "1008" or "1009"; each carries
     * a non-null seqNum because handleMessages skips messages without a parent id.
     */
    private ArrayList<NotifyEntry> groupEntries;
    /**
     * Entries posted under their own numeric message id by showSingleNotification;
     * cancelAllEntries cancels each of these ids and empties the list.
     */
    private ArrayList<NotifyEntry> notifiedEntries;
    /**
     * Created on first use in sortEntries and reused afterwards.
     */
    private EntryComparator comparator;

    private Context context;
    private NotificationManagerCompat notificationManager;
    /**
     * When this is null or its callback count is 1, handleMessages posts nothing; showKickedOut
     * also stops after clearing when the count is 1.
     */
    private CoreService.CallbackInvoker coreState;
    private static MessageNotifier instance;
    /**
     * Raw sound resource, used both for the Oreo channel and for notification.sound when the
     * user's sound setting is on.
     */
    private Uri soundUri;
    /**
     * Non-null only while registered, so register and unregister can each be called repeatedly
     * without double registration.
     */
    private DeleteReceiver deleteReceiver;

    /**
     * A second call while a receiver is already registered does nothing, which keeps the same
     * receiver from being registered twice.
     */
    public void registerDeleteReceiver() {
        if (deleteReceiver == null) {
            deleteReceiver = new DeleteReceiver(context);
            deleteReceiver.register();
        }
    }

    public void unregisterDeleteReceiver() {
        if (deleteReceiver != null) {
            // The field is nulled after unregistering so a later registerDeleteReceiver creates
            // and registers a fresh receiver.
            deleteReceiver.unregister();
            deleteReceiver = null;
        }
    }

    /**
     * Runs once per process through getInstance; the context passed here is kept for the life of
     * the singleton.
     */
    private MessageNotifier(Context context) {
        this.context = context;

        chatEntries = new ArrayList<NotifyEntry>();
        groupEntries = new ArrayList<NotifyEntry>();
        notifiedEntries = new ArrayList<NotifyEntry>();
        coreState = CoreService.getCallbackInvoker();
        notificationManager = NotificationManagerCompat.from(context);

        // Builds an android.resource URI from the package name and the raw resource id so the
        // system can play the bundled sound.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.yjkcb_sms_sound);

        // On Oreo and later, sound, vibration and lights belong to the channel, so a
        // high-importance channel with all three enabled is created here.
        if (AppConfig.isOreoOrLater()) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //得到通道
            NotificationChannel channel = new NotificationChannel("channel_vxiao", "vxiao_push",
                    NotificationManager.IMPORTANCE_HIGH);

            //打开震动
            channel.enableVibration(true);
            //打开指示灯
            channel.enableLights(true);
            channel.setSound(soundUri, null);

            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Maps a group id to a user name taken from type "1008" messages. It is created only when the
     * first such message arrives, so every reader checks for null and falls back to an empty name.
     */
    private HashMap<String, String> nameCache;

    /**
     * Double-checked locking creates at most one instance. Later calls return that instance and
     * ignore their context argument.
     */
    public static MessageNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier(context);
                }
            }
        }

        return instance;
    }

    /**
     * Cancels the summary id 4097, then the LED id 4100 and every individually posted entry. It
     * then broadcasts the delete action so a registered DeleteReceiver also empties the in-memory
     * lists.
     */
    public static void clearAllNotifications(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(4097);
        cancelNotifications(context);

        // Broadcast, send to all app components, including the receiver in this class.
        context.sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.DELETE_NOTIFICATION"));
    }

    private static void cancelNotifications(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Id 4100 holds only the LED reminder posted by notifyLedReminder.
        manager.cancel(4100);
        cancelAllEntries(context, manager);
    }

    /**
     * Reads the list from the singleton, so calling this before any getInstance creates the
     * instance with the given context. An entry whose msgId is not a number is logged and skipped,
     * and the list is cleared afterwards in every case.
     */
    public static void cancelAllEntries(Context context, NotificationManagerCompat manager) {
        ArrayList<NotifyEntry> entries = getInstance(context).notifiedEntries;

        for (NotifyEntry e : entries) {
            try {
                manager.cancel(Integer.parseInt(e.msgId));
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }

        entries.clear();
    }

    /**
     * Used only on the Oreo-or-later path of buildNotification; it starts from a builder already
     * marked ongoing with defaults 8.
     */
    private NotificationCompat.Builder createChannelBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setOngoing(true)
                .setDefaults(8);
        return builder;
    }

    /**
     * Fills a compat builder with ticker, title, text, delete intent and timestamp. The content
     * intent is set only when non-null, so callers can attach a fallback to the returned
     * Notification afterwards.
     */
    private Notification buildNotification(Context context, CharSequence tickerText, int iconId, CharSequence title,
                                           CharSequence content, PendingIntent contentIntent, PendingIntent deleteIntent, long time) {
        NotificationCompat.Builder builder = null;

        if (AppConfig.isOreoOrLater()) {
            builder = createChannelBuilder(context);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setTicker(tickerText);
        builder.setContentTitle(title);
        builder.setContentText(content);
        if (contentIntent != null)
            builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deleteIntent);
        builder.setWhen(time);
        return builder.build();
    }

    /**
     * Posts a bare notification under id 4100 whose only job is the green light: on for 200 ms,
     * off for 2000 ms. Nothing is posted when AppConfig disables the LED reminder.
     */
    private void notifyLedReminder(NotificationManagerCompat manager) {

        if (!AppConfig.isLedReminderDisabled()) {

            Notification notification = new Notification();
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 200;
            notification.ledOffMS = 2000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            manager.notify(4100, notification);
        }
    }

    /**
     * Posts the entry under its own message id, so several such notifications can coexist next to
     * the 4097 summary. The entry is recorded before posting so clearing can find it, and it is
     * taken out again if its id is not numeric.
     */
    private void showSingleNotification(NotifyEntry entry, boolean quiet) {
        notifiedEntries.add(entry);
        NotificationHolder holder = buildHolder(entry, quiet, null, false);

        Notification notification = holder.getNotification();
        // buildHolder leaves the content intent null when buildContentIntent finds no target or
        // the type is unknown, so tapping falls back to the main screen.
        if (notification.contentIntent == null) {
            notification.contentIntent = PendingIntent.getActivity(context, 0, MGApp.getInstance().buildMainIntent(context, false), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String chatName = entry.getChatName();
        // An entry whose chat name is "1004" always opens a chat intent built from the sender name
        // and sequence number, replacing any intent set above.
        if (entry != null && !StringUtils.isEmpty(chatName) && "1004".equals(chatName)) {
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().buildChatIntent(context, entry.senderName, null, String.valueOf(entry.getSeqNum())), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String tickerText = holder.getTicker();
        // Only non-quiet posts get a new, possibly altered ticker. Quiet posts keep the ticker
        // buildHolder copied from lastTicker, so no new ticker appears.
        if (!quiet) {
            tickerText = alternateTicker(tickerText);
            notification.tickerText = tickerText;
        }

        // Stored even for quiet posts, so the next alternateTicker call compares against what is
        // currently shown.
        lastTicker = tickerText;

        // Sound and vibration follow the current user's settings and are skipped entirely for
        // quiet updates.
        if (!quiet) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserSettings.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserSettings.isVibrateOn(context, userId)) {
                vibrate2();
            }
        }

        try {
            // The entry's message id doubles as the notification id, so posting the same entry
            // again replaces its notification.
            notificationManager.notify(Integer.parseInt(entry.msgId), notification);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            notifiedEntries.remove(entry);
        }

        // Cancelling 4100 before re-posting restarts the LED reminder for each new alert.
        if (!quiet) {
            notificationManager.cancel(4100);
            notifyLedReminder(notificationManager);
        }
    }

    /**
     * Posts one summary under id 4097 and picks its title from the list contents. With both lists
     * non-empty, the title and count use the combined size, for example 2 chat plus 3 group gives
     * 5. With only group entries that all share one sequence number, a single-source title names
     * the sender. With group entries on different sequence numbers, a count title is used and
     * count stays 0. With no group entries, the chat count is used.
     */
    private void showGroupedNotification(ArrayList<NotifyEntry> chatEntries,
                                         ArrayList<NotifyEntry> groupEntries,
                                         NotifyEntry entry,
                                         boolean quiet) {
        String contentTitle;
        int count = 0;
        if (groupEntries != null && !groupEntries.isEmpty()) {
            if (chatEntries != null && !chatEntries.isEmpty()) {
                contentTitle = context.getString(R.string.notification_content_title, chatEntries.size() + groupEntries.size());
                count = chatEntries.size() + groupEntries.size();
            } else {
                Long seq = null;
                boolean hasSameSeq = true;
                // Compares each sequence number with the previous one; a single entry leaves
                // hasSameSeq true. Example: 7, 7, 9 turns false on the third entry and stops the
                // loop.
                for (NotifyEntry e : groupEntries) {
                    Long s = e.getSeqNum();
                    if (seq != null) {
                        if (!s.equals(seq)) {
                            hasSameSeq = false;
                            break;
                        }
                    }

                    seq = s;
                }

                if (hasSameSeq) {
                    // The sender shown depends on the newest entry's type. For "1008" the name
                    // comes from nameCache by group id, for "1009" it is the sender name, and in
                    // every other case it is an empty string.
                    String msgType = entry.getMsgType();
                    String sender = null;
                    if ("1008".equals(msgType)) {
                        sender = nameCache != null ? nameCache.get(entry.getTitle()) : null;
                    } else if ("1009".equals(msgType)) {
                        sender = entry.getSenderName();
                    }

                    if (sender == null) {
                        sender = "";
                    }

                    // Single groups.
                    contentTitle = context.getString(R.string.notification_im_content_title_single, sender,
                            groupEntries.size());
                    count = groupEntries.size();
                } else {
                    contentTitle = context.getString(R.string.notification_content_title, groupEntries.size());
                    // Count 0 is passed into the vendor message count below for the mixed-sequence
                    // case.
                    count = 0;
                }
            }
        } else {
            // This branch is reached when groupEntries is null or empty, and it reads chatEntries'
            // size directly.
            count = chatEntries.size();
            contentTitle = context.getString(R.string.notification_notify_content_title, chatEntries.size());
        }

        // The title chosen above is passed in, and multiple is true, so buildHolder wraps the
        // newest entry's text in the "latest" format.
        NotificationHolder holder = buildHolder(entry, quiet, contentTitle, true);

        Notification notification = holder.getNotification();
        if (notification.contentIntent == null) {
            notification.contentIntent = PendingIntent.getActivity(context, 0, MGApp.getInstance().buildMainIntent(context, false), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String chatName = entry.getChatName();
        if (entry != null && !StringUtils.isEmpty(chatName) && "1004".equals(chatName)) {
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().buildChatIntent(context, entry.senderName, null, String.valueOf(entry.getSeqNum())), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String tickerText = holder.getTicker();
        if (!quiet) {
            tickerText = alternateTicker(tickerText);
            notification.tickerText = tickerText;
        }

        lastTicker = tickerText;

        if (!quiet) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserSettings.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserSettings.isVibrateOn(context, userId)) {
                vibrate2();
            }
        }

        // On Xiaomi devices, reflection creates a MiuiNotification, sets its messageCount to count
        // and attaches it through the notification's extraNotification field. If any step fails it
        // is only logged, and the notification is still posted without the count.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                try {
                    Object miuiNotification = miuiNotificationClass.newInstance();
                    Field field = miuiNotification.getClass().getDeclaredField("messageCount");
                    field.setAccessible(true);
                    field.set(miuiNotification, count);
                    field = notification.getClass().getField("extraNotification");
                    field.setAccessible(true);
                    field.set(notification, miuiNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The fixed id makes each grouped post replace the previous summary instead of stacking.
        notificationManager.notify(4097, notification);

        if (!quiet) {
            notificationManager.cancel(4100);
            notifyLedReminder(notificationManager);
        }
    }

    /**
     * 如果新的提示文字和上一次的相同，在结尾增加或去掉一个空格后返回
     */
    private String alternateTicker(String newTicker) {

        // Because lastTicker stores the altered text, identical tickers flip between the two
        // forms. Example: last "Hi", new "Hi" gives "Hi "; next time last "Hi " differs from new
        // "Hi", so "Hi" is returned unchanged. A null or empty last ticker always returns the new
        // text as is.
        if(StringUtils.nullSafeEquals(lastTicker,newTicker) && lastTicker != null && lastTicker.length() > 0) {

            if(lastTicker.charAt(lastTicker.length() - 1) == ' ') { // 结尾有空格的话，去掉这个空格
                // Here newTicker equals lastTicker, so it also ends in a space, and dropping its
                // last character removes exactly that space.
                return newTicker.substring(0,newTicker.length() - 1);
            }

            return newTicker + " "; // 没空格加个空格

        }

        return newTicker; // 否则直接返回

    }

    /**
     * Listens for the delete action, which is sent both by clearAllNotifications and by the delete
     * intent attached to every notification built in buildHolder. Dismissing such a notification
     * therefore resets all pending lists.
     */
    private class DeleteReceiver extends BroadcastReceiver {
        private Context context;

        public DeleteReceiver(Context context) {
            this.context = context;
        }

        public void register() {
            IntentFilter filter = new IntentFilter("cn.soldalix.yjl.ly.action.DELETE_NOTIFICATION");
            context.registerReceiver(this, filter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already restricts it, so only the
            // delete action can reset state.
            if ("cn.soldalix.yjl.ly.action.DELETE_NOTIFICATION".equals(intent.getAction())) {
                // Runs on the receiver's thread but takes the singleton's lock, so it cannot clear
                // the lists while handleMessages is running.
                resetState();
            }
        }
    }

    /**
     * Used when exactly one entry is pending. It follows the same steps as showSingleNotification
     * but posts under the shared summary id 4097 and records nothing in notifiedEntries. Whether
     * it alerts depends only on the quiet argument.
     */
    private void showQuietNotification(NotifyEntry entry, boolean quiet) {
        NotificationHolder holder = buildHolder(entry, quiet, null, false);

        Notification notification = holder.getNotification();
        if (notification.contentIntent == null) {
            notification.contentIntent = PendingIntent.getActivity(context, 0, MGApp.getInstance().buildMainIntent(context, false), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String chatName = entry.getChatName();
        if (entry != null && !StringUtils.isEmpty(chatName) && "1004".equals(chatName)) {
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().buildChatIntent(context, entry.senderName, null, String.valueOf(entry.getSeqNum())), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String tickerText = holder.getTicker();
        if (!quiet) {
            tickerText = alternateTicker(tickerText);
            notification.tickerText = tickerText;
        }

        lastTicker = tickerText;

        if (!quiet) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserSettings.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserSettings.isVibrateOn(context, userId)) {
                vibrate2();
            }
        }

        notificationManager.notify(4097, notification);

        if (!quiet) {
            notificationManager.cancel(4100);
            notifyLedReminder(notificationManager);
        }
    }

    /**
     * The pattern waits 0 ms, vibrates 150 ms, pauses 350 ms and vibrates 150 ms again; -1 plays
     * it once without repeating.
     */
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0L, 150L, 350L, 150L}, -1);
    }

    /**
     * Synchronized with handleMessages and showKickedOut, so a delete broadcast cannot empty the
     * lists in the middle of a batch.
     */
    private synchronized void resetState() {
        cancelNotifications(context);

        chatEntries.clear();
        groupEntries.clear();
        notifiedEntries.clear();
    }

    /**
     * 当发生IM消息时
     */
    public synchronized void handleMessages(ArrayList<Message> list) {
        // Nothing is posted when there is no core callback invoker or its callback count is
        // exactly 1; the lists stay untouched in that case.
        if (coreState == null || coreState.getCallbackCount() == 1) {
            return;
        }

        String userId = UserInfo.getInstance().getUserId();

        // entriesChanged records any add or removal, while dirtyChat and dirtyGroup record
        // additions only. The additions decide both re-sorting and whether the post alerts.
        boolean entriesChanged = false;
        boolean dirtyChat = false;
        boolean dirtyGroup = false;
        // Declared outside the loop and set only when a message has an id. Messages without an id
        // are skipped unless they are type "1000", which reads ids from its title and content
        // instead.
        String msgId = null;

        for (Message m : list) {
            String type = m.getType();

            Long id = m.getId();
            if (id != null) {
                msgId = String.valueOf(id);
            } else {
                if (!"1000".equals(type))
                    continue;
            }

            String dStr = m.getModifyTime();
            if ("1".equals(type)) {
                // Modify time "d" marks a deleted message, which removes its pending entry instead
                // of adding one.
                if ("d".equals(dStr)) {
                    // Message deleted, remove it.
                    if (removeEntry(chatEntries, msgId)) {
                        entriesChanged = true;
                    }
                } else {
                    // A message id already pending is not added again, so re-delivered messages
                    // cause no second alert.
                    if (findEntry(chatEntries, msgId) != null) {
                        continue;
                    }

                    // Messages whose create time does not parse are dropped, because every entry
                    // needs a timestamp for sorting and for picking the newest.
                    Date time = DateTimeUtil.parseGmtTime(context, m.getCreateTime());
                    if (time == null) {
                        continue;
                    }

                    NotifyEntry e = new NotifyEntry();
                    e.setMsgId(msgId);
                    e.setMsgType(type);
                    e.setSenderName(m.getFromUserName());
                    if (m.getFromUserId() != null) {
                        e.senderId = String.valueOf(m.getFromUserId());
                    }
                    e.setTitle(m.getTitle());
                    e.setChatName(m.getExtension());
                    e.sourceType = m.getExtensionType();
                    e.chatId = m.getGroupId();
                    // Mention spans become plain display text, then emotion tags are replaced with
                    // the localized image label.
                    String content = AtMentionSpans.toDisplayText(m.getContent());
                    if (content != null) {
                        content = Utility.replaceEmotionTags(content, context.getString(R.string.media_image));
                    }
                    e.setContent(content);
                    e.setTimestamp(time.getTime());
                    chatEntries.add(e);
                    dirtyChat = true;
                    entriesChanged = true;
                }
            } else if ("1008".equals(type)) {
                String sender = m.getGroupId();
                String name = m.getUserName();
                if (sender != null && name != null) {
                    if (nameCache == null) {
                        nameCache = new HashMap<String, String>();
                    }

                    nameCache.put(sender, name);
                }
            } else if ("3003".equals(type)) {
                Long fromUserId = m.getFromUserId();
                // A group message sent by the current user is ignored, so users are not alerted
                // about their own posts.
                if (fromUserId != null && userId.equals(String.valueOf(fromUserId))) {
                    // My own row change, ignore it.
                    continue;
                }

                if ("d".equals(dStr)) {
                    // Message deleted, remove it.
                    if (removeEntry(groupEntries, msgId)) {
                        entriesChanged = true;
                    }
                } else {
                    String subType = m.getExtensionType();
                    // Only subtypes "1008" and "1009" become group entries. "1008" also needs a
                    // non-empty group id, stored as the title and later used as the nameCache key.
                    if ("1008".equals(subType)
                            || "1009".equals(subType)) {

                        String title = null;
                        if ("1008".equals(subType)) {
                            title = m.getGroupId();
                            if (StringUtils.isEmpty(title)) {
                                continue;
                            }
                        }

                        // The parent id becomes the sequence number that showGroupedNotification
                        // compares; messages without one are skipped.
                        Long seqNumber = m.getParentId();
                        if (seqNumber == null) {
                            continue;
                        }

                        if (findEntry(groupEntries, msgId) != null) {
                            continue;
                        }

                        Date time = DateTimeUtil.parseGmtTime(context, m.getCreateTime());
                        if (time == null) {
                            continue;
                        }

                        NotifyEntry e = new NotifyEntry();
                        e.setMsgId(msgId);
                        e.setSeqNum(seqNumber);
                        e.setMsgType(subType);
                        e.setSenderName(m.getFromUserName());
                        e.setTitle(title);
                        if (m.getExtension() != null) {
                            e.setChatName(m.getExtension());
                        }
                        e.setTimestamp(time.getTime());
                        e.setContent(AtMentionSpans.toDisplayText(m.getContent()));
                        // Only the first attachment's type is kept, in mediaUrl, for
                        // buildMediaSummary to describe.
                        List<Media> medias = m.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            Media media = medias.get(0);
                            if (media != null) {
                                e.setMediaUrl(media.getType());
                            }
                        }

                        groupEntries.add(e);
                        dirtyGroup = true;
                        entriesChanged = true;
                    }
                }
            } else if ("1000".equals(type)) {
                String subType = m.getExtensionType();
                if ("1".equals(subType)
                        || "1008".equals(subType)
                        || "1009".equals(subType)
                        || "3003".equals(subType)) {

                    ArrayList<NotifyEntry> entries = null;
                    if ("1".equals(subType)) {
                        entries = chatEntries;
                    } else {
                        entries = groupEntries;
                    }

                    String readIds = m.getTitle();
                    String receiptIds = m.getContent();

                    if (readIds != null && readIds.length() > 0) {
                        String[] ids = readIds.split(",");
                        if (ids.length > 0) {
                            for (String entryId : ids) {
                                if (removeEntry(entries, entryId)) {
                                    entriesChanged = true;
                                }
                            }
                        }
                    }

                    if (receiptIds != null && receiptIds.length() > 0) {
                        String[] ids = receiptIds.split(",");
                        if (ids.length > 0) {
                            for (String entryId : ids) {
                                if (removeEntry(entries, entryId)) {
                                    entriesChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Batches that neither add nor remove anything leave the current notifications exactly as
        // they are.
        if (entriesChanged) {
            // Only lists that gained entries are re-sorted; removals keep the existing order.
            if (dirtyChat && !chatEntries.isEmpty()) {
                sortEntries(chatEntries);
            }
            if (dirtyGroup && !groupEntries.isEmpty()) {
                sortEntries(groupEntries);
            }

            int chatSize = chatEntries.size();
            int groupSize = groupEntries.size();
            // With nothing left pending, both the summary and the LED reminder are withdrawn.
            if (chatSize < 1 && groupSize < 1) {
                notificationManager.cancel(4097);
                notificationManager.cancel(4100);
            } else {

                // Picks the newest entry across both lists by comparing the last element of each.
                // A strict less-than means a timestamp tie keeps the chat entry; for example chat
                // 100 and group 100 selects chat.
                NotifyEntry latest = null;
                if (chatSize > 0) {
                    latest = chatEntries.get(chatSize - 1);
                }
                if (groupSize > 0) {
                    NotifyEntry groupLast = groupEntries.get(groupSize - 1);
                    if (latest == null || latest.getTimestamp() < groupLast.getTimestamp()) {
                        latest = groupLast;
                    }
                }

                int total = chatSize + groupSize;

                // A batch that only removed entries updates the notification quietly: no new
                // ticker, sound or vibration.
                boolean quiet = !dirtyGroup && !dirtyChat;

                // A "1008" entry whose about-me flag is ON is always posted on its own under its
                // message id, whatever the total count.
                if ("1008".equals(latest.getMsgType()) && Constants.ToggleState.ON.equals(IMManager.getAboutMeFlag(context, latest.getTitle(),
                        userId, latest.getMsgId()))) {

                    showSingleNotification(latest, quiet);

                } else {

                    // A single pending item uses the 4097 slot without the grouped title; two or
                    // more use the grouped summary.
                    if (total == 1) {

                        showQuietNotification(latest, quiet);

                        // The badge is reset and then set to the combined pending count after the
                        // notification is posted.
                        BadgeUtils.resetBadge(context);
                        BadgeUtils.setBadgeCount(context, total); // 在所有提示都设定完成 之后调用
                    } else {

                        showGroupedNotification(chatEntries, groupEntries, latest, quiet);

                        BadgeUtils.resetBadge(context);
                        BadgeUtils.setBadgeCount(context, total); // 在所有提示都设定完成 之后调用
                    }
                }
            }
        }
    }

    /**
     * Carries buildHolder's result; callers read the built notification and its ticker back from
     * it.
     */
    private class NotificationHolder {
        private Notification notification;

        private String ticker;

        private String title;
        private String content;

        public Notification getNotification() {
            return notification;
        }

        public void setNotification(Notification notification) {
            this.notification = notification;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public void setContent(final String content) {
            this.content = content;
        }
    }

    /**
     * Chooses title, text, ticker and tap intent by the entry's message type. A non-null
     * contentTitle overrides the per-type title, and multiple wraps the text in the "latest"
     * format. For a type other than "1", "1008" and "1009", the text and tap intent stay null and
     * the title is contentTitle.
     */
    private NotificationHolder buildHolder(NotifyEntry entry,
                                           boolean quiet,
                                           String contentTitle,
                                           boolean multiple) {

        String tickerText = null;
        // Quiet builds start from lastTicker, so an update without new messages keeps the previous
        // ticker.
        if (quiet) {
            tickerText = lastTicker;
        }

        String msgType = entry.getMsgType();
        PendingIntent contentIntent = null;
        String usedTitle = contentTitle;
        String usedText = null;
        // Chat title is the sender name joined directly to the title, for example "Ann" and
        // "Report" give "AnnReport". In grouped mode that string is also the text; otherwise the
        // message content is used, and empty content becomes null.
        if ("1".equals(msgType)) {
            String sender = StringUtils.nullToEmpty(entry.getSenderName());
            String title = StringUtils.nullToEmpty(entry.getTitle());
            usedTitle = contentTitle != null ? contentTitle : (sender + title);
            if (multiple) {
                usedText = sender + title;
            } else {
                usedText = entry.getContent();
                if (StringUtils.isEmpty(usedText)) {
                    usedText = null;
                }
            }

            if (!quiet) {
                tickerText = sender + title;
            }

            // May return null; the show methods then substitute the main-screen intent.
            contentIntent = buildContentIntent(entry);
        } else if ("1008".equals(msgType)) {
            String sender = StringUtils.nullToEmpty(entry.getSenderName());
            // The group name comes from nameCache keyed by the group id stored in the entry's
            // title, and is empty when no "1008" message has named it yet.
            String title = nameCache != null ? nameCache.get(entry.getTitle()) : null;
            if (title == null) {
                title = "";
            }

            usedTitle = contentTitle != null ? contentTitle : title;

            if (!quiet) {
                tickerText = context.getString(R.string.notification_im_ticker_text_single, title);
            }

            // When the about-me flag is ON, the text uses the about-me format with the sender;
            // otherwise it reads "sender:summary", where the summary describes the media type or
            // the content.
            if (IMManager.getAboutMeFlag(context, entry.getTitle(),
                    UserInfo.getInstance().getUserId(), entry.getMsgId()) == Constants.ToggleState.ON.intValue()) {
                usedText = String.format(context.getString(R.string.notification_im_about_me), sender);
            } else {
                usedText = String.format("%s:%s", sender,
                        Utility.buildMediaSummary(context, entry.getMediaUrl(), entry.getContent(), 0).toString().toString());
            }

            contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().buildMainIntent(context, false), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ("1009".equals(msgType)) {
            String sender = entry.getSenderName();
            if (sender == null) {
                sender = "";
            }

            usedTitle = contentTitle != null ? contentTitle : sender;
            contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().buildMainIntent(context, false), PendingIntent.FLAG_UPDATE_CURRENT);
            // The media summary is cast to String; it is built from the first attachment's type
            // and the content.
            usedText = (String) Utility.buildMediaSummary(context, entry.getMediaUrl(), entry.getContent(), 0);

            if (!quiet) {
                tickerText = context.getString(R.string.notification_im_ticker_text_single, sender);
            }
        }

        // In grouped mode a null text is treated as empty before it is wrapped.
        if (multiple) {
            usedText = context.getString(R.string.notification_content_text_latest, usedText != null ? usedText : "");
        }

        // Every notification shares this broadcast with request code 0 and FLAG_UPDATE_CURRENT, so
        // dismissing any of them triggers DeleteReceiver and resets all pending state.
        Intent deleteIntent = new Intent("cn.soldalix.yjl.ly.action.DELETE_NOTIFICATION");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The entry's creation time becomes the notification's shown time, not the moment of
        // posting.
        Notification notification = buildNotification(context, tickerText, R.drawable.ic_launcher,
                usedTitle, usedText, contentIntent, deletePendingIntent, entry.getTimestamp());

        NotificationHolder holder = new NotificationHolder();
        holder.setNotification(notification);
        holder.setTicker(tickerText);
        holder.setTitle(usedTitle);
        holder.setContent(usedText);

        return holder;
    }

    /**
     * Removes only the first entry with a matching id and reports whether one was found. Stored
     * ids are never null because entries are created only when the message id is present.
     */
    private boolean removeEntry(ArrayList<NotifyEntry> list, String id) {
        Iterator<NotifyEntry> iterator = list.iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getMsgId().equals(id)) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts in ascending timestamp order so the newest entry ends up last. Collections.sort is
     * stable, so entries with equal timestamps keep their arrival order.
     */
    private void sortEntries(ArrayList<NotifyEntry> list) {
        if (comparator == null) {
            comparator = new EntryComparator();
        }
        Collections.sort(list, comparator);
    }

    /**
     * Linear search that returns the first entry with the given id, or null when none matches.
     */
    private NotifyEntry findEntry(ArrayList<NotifyEntry> list, String id) {
        NotifyEntry entry = null;

        for (NotifyEntry e : list) {
            if (e.getMsgId().equals(id)) {
                entry = e;
                break;
            }
        }

        return entry;
    }

    /**
     * 显示被踢下线的通知
     */
    public synchronized void showKickedOut(String alert) {
        // Clear all notifications first.
        clearAllNotifications(context);
        coreState.getCallbackCount();
        if (coreState.getCallbackCount() == 1) {
            return;
        }

        // A null or empty alert is replaced by the default logged-in-elsewhere text.
        if (StringUtils.isEmpty(alert)) {
            alert = context.getString(R.string.notification_login_at_other_place);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, MGApp.getInstance().buildLoginEntryIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        // No delete intent is given, so dismissing the kick-out notice does not reset message
        // state. Its tap leads to the login entry screen.
        Notification notification = buildNotification(context, alert, R.drawable.ic_launcher,
                context.getString(R.string.notification_kick_out), alert, contentIntent, null,
                System.currentTimeMillis());
        // Sound is set here without checking user settings, unlike message notifications.
        notification.sound = soundUri;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(4101, notification);

        notifyLedReminder(notificationManager);
    }

    /**
     * Returns null for a null intent. Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier
     * matching PendingIntent before creating a new one.
     */
    public PendingIntent intentToPendingIntent(Intent intent) {
        return intent != null ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT) : null;
    }

    /**
     * Chooses a tap target from the entry's chat name, which is the message extension. The local
     * variable msgType holds that chat name, not the entry's message type. Returns null whenever a
     * required id or lookup result is missing, and callers then fall back.
     */
    public PendingIntent buildContentIntent(NotifyEntry entry) {
        if (entry == null) {
            return null;
        }

        String msgId = entry.getMsgId();
        String msgType = entry.getChatName();
        String senderId = entry.senderId;
        String sourceType = entry.sourceType;
        String sourceId = entry.chatId;

        Intent intent = null;

        if ("audit".equals(msgType)) {
            intent = NormalActivity.createAuditIntent(context, sourceId, senderId);
        } else if ("approveCourse".equals(msgType)) { // 创建班级-学生提交消息
            if (StringUtils.isEmpty(sourceType)) {
                return null;
            }
            intent = NormalActivity.buildCourseCreateApplyIntent(context, sourceType, senderId);
        } else if ("approveCourseResponse".equals(msgType)) { // 创建班级-审核通过
            if (StringUtils.isEmpty(sourceType)) {
                return null;
            }
            intent = NormalActivity.buildCourseCreateApplyIntent(context, sourceType, senderId);
            intent.putExtra("view_course_detial_info_before_apply_success", true);
        } else if ("approveGroup".equals(msgType)) {
            if (StringUtils.isEmpty(sourceType)) {
                return null;
            }
            String title = entry.getTitle();
            // Keeps only the text after the first full-width colon; for example "Apply：Math"
            // becomes "Math". A title without one is used whole.
            int i = title != null ? title.indexOf("\uff1a") : -1;
            if (i > -1) {
                title = title.substring(i + 1);
            }

            intent = ClassAndGroupApplyDetailFragment.newIntent(context, sourceType, title, entry.getContent());
        } else if ("approveGroupResponse".equals(msgType)) {
            // Looks up group info through the Message2 provider URI; without a result there is no
            // target. The shown text is the title, a blank line, then the content.
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                    ProviderUris.Message2.uri, sourceId, UserInfo.getInstance().getUserId());
            if (info == null) {
                return null;
            }
            String content = entry.getTitle() + '\n' +
                    '\n' +
                    StringUtils.nullToEmpty(entry.getContent());
            intent = GroupAndClassApplyAuditResultFragment.newIntent(context, sourceId, info.getName(), content);
        } else if ("semiOpenApply".equals(msgType)) {
            return intentToPendingIntent(NormalActivity.buildSemiOpenIntent(context, sourceId, senderId, true));
        } else if ("report".equals(msgType)) {
            // For reports, sourceType holds JSON parsed into a ReportRequest. reportType "1" opens
            // the rank view; any other value opens the table view with the group details.
            ReportRequest rr = GsonUtil.getGson().fromJson(sourceType, ReportRequest.class);
            if (rr == null) {
                return null;
            }
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                    ProviderUris.Message2.uri, sourceId, UserInfo.getInstance().getUserId());
            if (info == null) {
                return null;
            }
            if ("1".equals(rr.reportType)) {
                intent = CommRankFragment.buildIntent(context, rr.type, sourceId, sourceType, true, rr.templetId, entry.getTitle());
                intent.putExtra("title", entry.getTitle());
            } else {
                intent = CommonTableFragment.buildIntent(context, rr.type, sourceId, sourceType, true, rr.templetId, info.getType(), info.getGId(), entry.getTitle(), info.getName());
                intent.putExtra("school_has_bind_course", true);
            }
        } else {
            // All other chat names look up the source group through the Group2 URI. Routing then
            // depends on sourceType: reserved numbers, special service or listed codes, "1173",
            // "1255", and everything else, which opens the plain message view.
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                    ProviderUris.Group2.uri, sourceId, UserInfo.getInstance().getUserId());
            if (info == null) {
                return null;
            }
            String groupType = info.getGId();
            String typeExtra = info.getType();
            String sourceName = info.getName();

            Uri data = MessageManager.getMessagesUri(sourceId);

            // Reserved numbers open the official-account view; this check comes first, so it wins
            // over the code checks below.
            if (MessageManager.isReservedNo(sourceType)) {
                intent = ViewOfficalAccountMessage.createIntent(context, groupType, sourceId, typeExtra,
                        sourceName, msgId, data, false);
            } else if (Utility.isSpecialServiceCode(sourceType) ||
                    "1157".equals(sourceType) ||
                    "1161".equals(sourceType) ||
                    "1159".equals(sourceType) ||
                    "1163".equals(sourceType)) {
                intent = NormalActivity.buildGroupContentIntent(context, groupType, sourceId, typeExtra,
                        sourceName, msgId, false, MessageManager.getMessagesUri(sourceId), false);
            } else if ("1173".equals(sourceType)) {
                intent = NormalActivity.buildGroupTypeIntent(context, groupType, sourceId, sourceName, typeExtra, "1132");
            } else if ("1255".equals(sourceType)) {
                ParameterEntity parameterEntity = ParameterEntity.builder().setGroupType(groupType).setGroupNumber(sourceId)
                        .setMessageType(typeExtra).setGroupName(sourceName).setMessageId(msgId).build();
                intent = ClockDetailFragment.createIntent(context, parameterEntity);
            } else {
                intent = ViewMessage.createIntent(context, groupType, sourceId, typeExtra, sourceName, msgId);
                // Force reload is turned off for the plain message view opened from a
                // notification.
                ViewMessage.putForceReload(intent, false);
            }
        }

        return intentToPendingIntent(intent);
    }

    /**
     * One pending item. senderId, sourceType and chatId are set only for chat entries, and seqNum
     * only for group entries.
     */
    class NotifyEntry {
        /**
         * 消息的seq number
         */
        private Long seqNum;

        private String msgId;

        /**
         * 消息类型
         */
        private String msgType;

        private String senderName;

        /**
         * Set for chat entries only when the message has a sender id; passed to the audit, course
         * and semi-open intents.
         */
        public String senderId;

        private String content;

        private String title;

        private String mediaUrl;

        /**
         * Copied from the message's extension type. buildContentIntent treats it as a course id, a
         * code, or report JSON depending on the chat name.
         */
        public String sourceType;

        /**
         * Group id of a chat message, used as the source id for every tap target.
         */
        public String chatId;

        /**
         * Milliseconds parsed from the message's create time; the sole sort key and the
         * notification's shown time.
         */
        private long timestamp;

        /**
         * The message extension. For chat entries it selects the buildContentIntent branch, and
         * the value "1004" makes the show methods open a chat intent.
         */
        private String chatName;

        public String getChatName() {
            return chatName;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setSeqNum(Long seqNum) {
            this.seqNum = seqNum;
        }

        public void setChatName(String chatName) {
            this.chatName = chatName;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public Long getSeqNum() {
            return seqNum;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }

    /**
     * Raw Comparator whose compare casts both arguments, so it works only on lists of NotifyEntry.
     */
    private class EntryComparator implements Comparator {
        /**
         * Uses explicit comparisons rather than subtracting, because the difference of two long
         * timestamps could overflow when narrowed to int.
         */
        public int compareByTimestamp(NotifyEntry ob1, NotifyEntry ob2) {
            long o1 = ob1.getTimestamp();
            long o2 = ob2.getTimestamp();
            if (o1 > o2) {
                return 1;
            } else if (o1 < o2) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {

            return compareByTimestamp((NotifyEntry) lhs, (NotifyEntry) rhs);
        }
    }
}
