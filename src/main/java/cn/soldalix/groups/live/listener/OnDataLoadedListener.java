/*
 * A single callback that hands freshly loaded or refreshed data of type T to a screen.
 */
package cn.soldalix.groups.live.listener;

/**
 * Told when a live room's data (e.g. its RoomState) has been loaded or refreshed.
 */
public interface OnDataLoadedListener<T> {

    void onDataRefreshed(T data);
}
