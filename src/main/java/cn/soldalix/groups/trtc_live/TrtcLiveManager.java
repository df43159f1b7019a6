/*
 * Contract for one live video room session. init joins a room and destroy leaves it. Callers send
 * text or custom commands, bind local or remote preview views and look up member profiles.
 */
package cn.soldalix.groups.trtc_live;

import android.view.View;

import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;

public interface TrtcLiveManager {

    void destroy();

    void init(int roomId,int scene);

    void sendMessage(String message, String messageId);

    void sendCustomCmd(int cmdId, String message);

    <T extends View> void stopLocalView(T localView);

    <T extends View> void startLocalView(T view, int fillMode);

    <T extends View>  void startRemoteView(T view, String userId);

    ModifyMobileRequest.BodyInfo getRoomInfo(String userId);
}
