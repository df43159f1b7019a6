/*
 * Shows up to three avatars of a group's managers in a horizontal row. loadManagers first draws
 * the cached list, then requests fresh data, passing the cached timestamp or 0. It also registers
 * a receiver for manager broadcasts. Network responses reach onResponse through a weak-reference
 * listener and are posted to a Handler, which applies them on that handler's thread. Broadcasts
 * for the current group redraw from the cache only. destroy sets a flag that makes later responses
 * and broadcasts do nothing and unregisters the receiver.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理员头像排布条
 *
 */
public class ManagerAvatarsBar extends LinearLayout implements Response.ResponseListener {

    /**
     * Pool of avatar views removed on redraw, reused by addAvatarView before inflating new ones.
     */
    private ArrayList<View> avatarViews;
    private LayoutInflater inflater;
    private Handler handler;
    private BroadcastReceiver receiver;
    /**
     * Once set by destroy, responses and broadcasts are ignored.
     */
    private boolean destroyed;
    /**
     * Group whose managers are shown; the receiver compares incoming broadcasts against it.
     */
    private String groupNumber;

    public ManagerAvatarsBar(Context context) {
        super(context);
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private synchronized void showManagers(GroupResp resp, String userId) {
        // Moves every current child into the pool before adding new ones, so a repeated load
        // reuses views instead of inflating.
        while (getChildCount() > 0) {
            if (avatarViews == null) {
                avatarViews = new ArrayList<View>();
            }
            View view = getChildAt(0);
            avatarViews.add(view);
            removeView(view);
        }
        List<GroupRelationInfo> list = resp.getRelations();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (GroupRelationInfo info : list) {
            String avatar = info.getAvatarUrl();
            addAvatarView(avatar);

            // Stops after three avatars; e.g. five managers show only the first three in list
            // order.
            if (getChildCount() >= 3) {
                break;
            }
        }
    }

    private void addAvatarView(String url) {
        ImageView avatar;
        // reuse a previously removed avatar view when one is available
        if (avatarViews != null && !avatarViews.isEmpty()) {
            avatar = (ImageView) avatarViews.remove(0);
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            avatar = (ImageView)inflater.inflate(R.layout.manage_avatars_bar_item, this, false);
        }

        ImageDisplayUtils.displayAvatar(avatar, url);

        addView(avatar);
    }

    public void destroy() {
        destroyed = true;
        // Unregistered once and nulled, so a later loadManagers would register a fresh receiver.
        if (receiver != null) {
            GroupManager.unregisterReceiver3(getContext(), receiver);
            receiver = null;
        }
        if (avatarViews != null) {
            avatarViews.clear();
        }
    }

    protected void onManagersLoaded(Response response) {
        if (destroyed) {
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        // Only a response with code 1 redraws; anything else leaves the current avatars.
        if (resp != null && resp.getCode() == 1) {
            GroupManager.RequestParams p = (GroupManager.RequestParams) response.getRequestInfo().getData();
            showManagers(resp, p.getUserId());
        }
    }

    public void loadCachedManagers(String groupNumber, String userId) {
        this.groupNumber = groupNumber;
        String key = GroupManager.buildFileGroupKey(userId, "managers", groupNumber, (String) null);
        GroupResp resp = Utility.loadCacheJson(getContext(), userId, key, GroupResp.class);
        if (resp != null) {
            showManagers(resp, userId);
        }
    }

    public void loadManagers(String groupNumber, String userId) {
        this.groupNumber = groupNumber;
        String key = GroupManager.buildFileGroupKey(userId, "managers", groupNumber, (String) null);
        GroupResp resp = Utility.loadCacheJson(getContext(), userId, key, GroupResp.class);
        // Stays 0 when there is no cache or the cache has no timestamp; otherwise the cached ts is
        // sent with the request.
        long ts = 0;
        if (resp != null) {
            showManagers(resp, userId);
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
        }
        if (handler == null) {
            // Handler(Callback) binds to the looper of the thread calling loadManagers, and
            // onResponse posts every response to it.
            handler = new Handler(new ResponseHandler());
        }

        if (receiver == null) {
            receiver = new ManagersReceiver();
            GroupManager.registerReceiver3(getContext(), receiver,
                    new IntentFilter("cn.soldalix.yjl.ly.action.GET_MANAGERS"));
        }
        new GroupManager(getContext().getApplicationContext()).getGroupManagers(userId,
                groupNumber, "managers", true, ts, new WeakRefResponseListener(this));
    }

    @Override
    public void onResponse(Response response) {
        // Responses arriving before loadManagers has created the handler are dropped.
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    private class ManagersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return;
            }
            final String groupNumber = intent.getStringExtra("group_number");
            if (StringUtils.nullSafeEquals(groupNumber, ManagerAvatarsBar.this.groupNumber)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked inside the posted task because the view may be destroyed, or
                        // switched to another group, between the broadcast and the run.
                        if (destroyed || !StringUtils.nullSafeEquals(groupNumber, ManagerAvatarsBar.this.groupNumber)) {
                            return;
                        }
                        // Redraws from the cache for the current user without a new request.
                        loadCachedManagers(groupNumber, UserInfo.getInstance().getUserId());
                    }
                });
            }
        }
    }

    private class ResponseHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            onManagersLoaded(response);
            return true;
        }
    }
}
