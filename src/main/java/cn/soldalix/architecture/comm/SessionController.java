/*
 * Keeps a process-wide, in-memory map from group number to that group's recent apps. recordApp
 * fills the map and getRecentApps reads it. recordApp removes older entries with the same app
 * type, caps each list at MAX_RECENT and then pushes a copy to every listener still alive. The
 * enabled flag gates only recordApp. groupNumber is only stored and returned; this class never
 * uses it itself.
 */
package cn.soldalix.architecture.comm;

import cn.soldalix.groups.logic.content.ChatContentStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The app session of the group screens: the group in view, the apps recently opened in each group
 * (newest first) and whether opening an app is recorded at all (screens that list the apps
 * themselves, such as the app panel and the search, turn recording off while they are open).
 * Listeners hear when a group's recent apps change.
 */
public class SessionController {

    /** Hears that the recent apps of the group in view changed. */
    public interface Listener {
        /**
         * One copy is shared by all listeners in a single call, so a listener that changes the
         * list changes what the later listeners see.
         */
        void onRecentAppsChanged(LinkedList<ChatContentStore.SearchResultItem> list);
    }

    /** How many recent apps a group keeps. */
    private static final int MAX_RECENT = 4;

    /**
     * Created lazily under the class lock in getInstance; nothing is saved to disk, so the recent
     * apps start empty in each process.
     */
    private static SessionController instance;

    /**
     * Keyed by group number; each list holds at most MAX_RECENT items, newest first, with at most
     * one item per app type.
     */
    private final HashMap<String, LinkedList<ChatContentStore.SearchResultItem>> recentApps =
            new HashMap<String, LinkedList<ChatContentStore.SearchResultItem>>();
    private final List<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    private String groupNumber;
    /**
     * Starts true; while it is false, recordApp drops every call without telling any listener.
     */
    private boolean enabled = true;

    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Adds a listener once; it is held weakly, so a screen that goes away drops out by itself. */
    public void addListener(Listener listener) {
        // The scan prunes references whose listener has been collected, and it stops on the
        // identical listener, so adding the same one twice keeps one entry.
        Iterator<WeakReference<Listener>> it = listeners.iterator();
        while (it.hasNext()) {
            Listener l = it.next().get();
            if (l == null) {
                it.remove();
            } else if (l == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<Listener>(listener));
    }

    /** The apps recently opened in the group, newest first; empty when none. */
    public List<ChatContentStore.SearchResultItem> getRecentApps(String groupNumber) {
        LinkedList<ChatContentStore.SearchResultItem> list = recentApps.get(groupNumber);
        // An unknown group, null included, gets a new empty list instead of null, and a known
        // group gets a copy that callers may change freely.
        return list == null ? new LinkedList<ChatContentStore.SearchResultItem>()
                : new LinkedList<ChatContentStore.SearchResultItem>(list);
    }

    /**
     * Records that the app was opened in the group: it moves to the front of the group's recent
     * apps and the listeners hear the new list. Nothing is recorded while recording is off.
     */
    public void recordApp(String groupNumber, ChatContentStore.SearchResultItem item) {
        // An item with a null app type is refused, because entries are matched by app type.
        if (!enabled || groupNumber == null || item == null || item.getAppType() == null) {
            return;
        }
        LinkedList<ChatContentStore.SearchResultItem> list = recentApps.get(groupNumber);
        if (list == null) {
            list = new LinkedList<ChatContentStore.SearchResultItem>();
            recentApps.put(groupNumber, list);
        }
        Iterator<ChatContentStore.SearchResultItem> it = list.iterator();
        while (it.hasNext()) {
            // Any older entry with the same app type is removed before the new item goes in front;
            // for example, [A,B,C] with B opened again gives [B,A,C].
            if (item.getAppType().equals(it.next().getAppType())) {
                it.remove();
            }
        }
        list.addFirst(item);
        // For example, with [A,B,C,D] held, opening a fifth app E gives [E,A,B,C] and D falls off.
        while (list.size() > MAX_RECENT) {
            list.removeLast();
        }
        LinkedList<ChatContentStore.SearchResultItem> copy = new LinkedList<ChatContentStore.SearchResultItem>(list);
        // Listeners hear every group that is recorded, not only groupNumber. A snapshot is
        // iterated so that a callback may call addListener safely. Cleared references are skipped
        // here and stay in the list until the next addListener.
        for (WeakReference<Listener> ref : new ArrayList<WeakReference<Listener>>(listeners)) {
            Listener l = ref.get();
            if (l != null) {
                l.onRecentAppsChanged(copy);
            }
        }
    }
}
