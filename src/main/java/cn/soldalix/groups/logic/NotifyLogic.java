/*
 * Keeps, per user, a map from group id to that group's latest message as one JSON string in a
 * private SharedPreferences file, keyed by user id. saveLatestMessages reads the whole map,
 * overwrites the entries for the groups in its list and writes the map back. loadNotifyData
 * resolves a group number to its id through ChatContentStore and looks that id up in the same map.
 * Messages of either accepted type are first turned into a MessageContent by toContent.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContents;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * The latest message of each group, kept per user so the home page can show it under the group.
 */
public class NotifyLogic {
    private static final String PREFS = "latest_messages";

    /** A group's latest message as kept. */
    public static class LatestMessage {
        public String groupId;
        public String content;
        public String createTime;
        /** Where it came from: 1 a pushed or fetched message. */
        public int source;
    }

    /** The notice state of a group for the user: the group and its kept latest message (null when none). */
    public static class NotifyData {
        public String groupNumber;
        public String groupId;
        public LatestMessage latestMessage;
    }

    /** The notice state of the user's group with this number, from the kept latest messages. */
    public static NotifyData loadNotifyData(Context context, String groupNumber, String userId) {
        NotifyData data = new NotifyData();
        data.groupNumber = groupNumber;
        // groupId stays null when the number has no known group; then no map is read and
        // latestMessage stays null.
        data.groupId = cn.soldalix.groups.logic.content.ChatContentStore.GroupEntity.getGroupId(context, groupNumber);
        if (data.groupId != null) {
            // A new NotifyLogic is made on each call, and it reads the user's whole map just to
            // pick one group.
            data.latestMessage = new NotifyLogic(context).loadLatestMessages(userId).get(data.groupId);
        }
        return data;
    }

    private final Context context;

    public NotifyLogic(Context context) {
        // Only the application context is kept, so an activity passed in is not held by this
        // object.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The kept latest messages of the user, by group id; empty when none. */
    public HashMap<String, LatestMessage> loadLatestMessages(String userId) {
        // String.valueOf turns a null userId into the key "null", so every null user shares one
        // entry.
        String json = prefs().getString(String.valueOf(userId), null);
        HashMap<String, LatestMessage> map = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic map type, so Gson builds
                // LatestMessage values rather than plain maps.
                map = GsonUtil.getGson().fromJson(json, new TypeToken<HashMap<String, LatestMessage>>() {
                }.getType());
            } catch (Exception e) {
                // Unreadable JSON is logged and treated as if no messages were saved.
                e.printStackTrace();
            }
        }
        // Gson can also return null, for example for the text "null", so this fallback means
        // callers never get null.
        return map != null ? map : new HashMap<String, LatestMessage>();
    }

    /**
     * Keeps each message as its group's latest (a later one in the list wins). The list holds
     * MessageContents.MessageContent items or messages as the server sends them.
     */
    public void saveLatestMessages(List<?> messages, String userId, int source) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // This is a read-modify-write of the whole map, so entries for groups not in the list are
        // kept.
        HashMap<String, LatestMessage> map = loadLatestMessages(userId);
        for (Object o : messages) {
            MessageContents.MessageContent m = toContent(o);
            if (m == null || StringUtils.isEmpty(m.groupId)) {
                continue;
            }
            LatestMessage latest = new LatestMessage();
            latest.groupId = m.groupId;
            latest.content = m.content;
            latest.createTime = m.createTime;
            latest.source = source;
            // A later item for the same group replaces the earlier one. Example: the list [g1
            // "hi", g2 "yo", g1 "bye"] leaves g1 → "bye" and g2 → "yo".
            map.put(m.groupId, latest);
        }
        // The whole map is written back as a single JSON string under the user's key.
        prefs().edit().putString(String.valueOf(userId), GsonUtil.getGson().toJson(map)).apply();
    }

    /**
     * Items of any other type give null, and the caller skips them.
     */
    private static MessageContents.MessageContent toContent(Object o) {
        if (o instanceof MessageContents.MessageContent) {
            return (MessageContents.MessageContent) o;
        }
        if (o instanceof Message) {
            Message m = (Message) o;
            MessageContents.MessageContent c = new MessageContents.MessageContent();
            c.groupId = m.getGroupId();
            c.content = m.getContent();
            c.createTime = m.getCreateTime();
            return c;
        }
        return null;
    }
}
