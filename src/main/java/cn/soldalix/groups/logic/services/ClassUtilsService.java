/*
 * Runs classroom interaction as a bound service. It listens for UDP broadcasts and opens a TCP
 * link to the announcing host when the group exists locally. It turns TCP commands into calls on a
 * bound client, or into activity launches when no client is bound. onCreate makes this instance
 * the callback of both the UdpManager and TcpManager singletons, and onDestroy releases both and
 * clears the shared group id. While a TCP connection state other than 0 is in effect, further UDP
 * broadcasts are ignored; praxis type 4 instead fetches a message over HTTP, and its response
 * opens the message screen.
 */
package cn.soldalix.groups.logic.services;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.architecture.class_util.ClassUtilActivity;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ClassUtilData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.UdpResponse;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.classutil.TcpManager;
import cn.soldalix.groups.utils.classutil.UdpManager;

import java.util.List;

/**
 * 课堂互动
 */

public class ClassUtilsService extends Service implements UdpManager.UdpCallback, TcpManager.TcpCallback,
        Response.ResponseListener {

    /**
     * Holds the UdpManager singleton despite its name; it is started in onCreate and delivers
     * onUdpResponse.
     */
    private UdpManager tcpManager;
    /**
     * Holds the TcpManager singleton despite its name; onUdpResponse connects it and LocalBinder
     * sends answers through it.
     */
    private TcpManager udpManager;
    /**
     * Cleared in onDestroy so that HTTP responses arriving after destruction are dropped by
     * onResponse.
     */
    private boolean running;
    boolean tcpConnecting; //TCP连接建立后忽略UDP广播
    private ServiceCallback callback;
    /**
     * Static so getGroupId works without a binding; it holds the group of the latest UDP broadcast
     * that was not ignored, and onDestroy resets it to null.
     */
    private static String groupId;

    /**
     * Implemented by the bound client; while it is set, TCP commands go here instead of launching
     * ClassUtilActivity.
     */
    public interface ServiceCallback {
        void onStatus(String action, Long userId);

        void onPraxisType(int praxisType);

        void finish();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        FileLogger.logDebug("ClassUtilsService", "Service onBind");
        // Each bind gets a new binder, but every binder writes the same callback field on this
        // service.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

        public void setCallback(ServiceCallback serviceCallback) {
            callback = serviceCallback;
        }

        public void submitAnswer(String answer) {
            FileLogger.logDebug("ClassUtilsService", "Service SubmitAnswer:" + answer);
            // Sends the answer over the TCP manager obtained in onCreate.
            udpManager.sendAnswer(answer);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileLogger.logDebug("ClassUtilsService", "Service onCreate");
        // The UDP side starts listening at once; the TCP side only gets its callback here and
        // connects later from onUdpResponse.
        tcpManager = UdpManager.getInstance();
        tcpManager.setCallback(this);
        tcpManager.start();
        udpManager = TcpManager.getInstance();
        udpManager.setCallback(this);
        running = true;
    }

    @Override
    public void onResponse(Response response) {
        if (response == null || !running) {
            return;
        }
        Request request = response.getRequestInfo();
        Object data = response.getData();
        if(data == null)
            return;

        // Every response is first cast to CommonResp, so only results with code 1 reach the
        // switch.
        if(((CommonResp) data).getCode() != 1)
            return;

        int reqId = request.getRequestId();


        switch (reqId) {
            // Only request id 1034 is handled; it expects the request data to be a
            // MessageManager.MessageRequest carrying the fetched message.
            case 1034:
                TemplateListResp resp = (TemplateListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                MessageManager.MessageRequest content = (MessageManager.MessageRequest) request.getData();
                Message message = content.getMessage();

                String msgId = String.valueOf(message.getId());
                String groupType = MessageManager.getMessagesUri(message.getGroupId());
                String categoryId = String.valueOf(message.getCategoryId());

                // Looks up the stored message by its group's messages URI, id and category; with
                // no local row nothing is opened.
                ChatContentStore.MessageEntity messageEntity =
                        ChatContentStore.MessageEntity.query(getBaseContext(),groupType, msgId, categoryId);
                if(messageEntity==null)
                    return;
                String gId = message.getGroupId();

                // The group row supplies the id, name and type that are passed to the message
                // screen.
                ChatContentStore.GroupEntity entity =
                        ChatContentStore.GroupEntity.query(getBaseContext(),
                                ProviderUris.Group2.uri, gId, String.valueOf(message.getCategoryId()));

                Intent intent = NormalActivity.createIntent(getBaseContext(), messageEntity.getMsgId(),
                        messageEntity.getMsgType(), false,
                        messageEntity.getTitle(), messageEntity.getSummary(), messageEntity.getCreateTime(), 11,
                        entity.getGroupId(), entity.getGroupName(),
                        entity.getGroupType(), null, "1073");

                // Needed because the activity is started from a service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileLogger.logDebug("ClassUtilsService", "Service UnbindService");
        // With the callback dropped, later TCP commands launch ClassUtilActivity instead; the TCP
        // link is closed once the last client unbinds.
        callback = null;
        if (null != TcpManager.instance)
            TcpManager.instance.disconnect();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.logDebug("ClassUtilsService", "Service onDestroy");
        running = false;
        UdpManager.release();
        TcpManager.release();
        groupId = null;
    }

    @Override
    public void onUdpResponse(@NonNull UdpResponse udpResponse) {
        FileLogger.logDebug("ClassUtilsService", "Udp OnResponse :" + udpResponse.describe());
        if (tcpConnecting) {
            FileLogger.logDebug("ClassUtilsService", "Tcp Connecting,Ignore This Response");
            return;
        }
        // Recorded before the local-group check, so getGroupId reports this broadcast's group even
        // when no TCP link follows.
        groupId = udpResponse.groupId;

        // The broadcast is acted on only when a local group row exists for this group id and the
        // current account.
        if(ChatContentStore.GroupEntity.query(getBaseContext(),
                ProviderUris.Group2.uri,  groupId, UserInfo.getInstance().getAccountId()) == null)//本地没有该群
            return;

        FileLogger.logDebug("ClassUtilsService", "Udp response Start Connect Tcp");
        udpManager.connect(udpResponse.ip, udpResponse.port);
    }

    @Override
    public void onTcpResponse(List<ClassUtilData.TcpResponse> responses) {
        // At most one activity is launched per batch: without a callback, the last non-4 praxis
        // type decides the intent, which is started after the loop.
        Intent intent = null;
        for (ClassUtilData.TcpResponse tcpResponse : responses) {
            switch (tcpResponse.cmd) {
                case 0:
                    // Praxis type 4 opens nothing directly; it fetches the message named by msgId,
                    // and onResponse opens it when the reply arrives.
                    if (4 == tcpResponse.praxisType) {
                        ClassUtilData.TcpData data = tcpResponse.data;
                        Long msgId = data.msgId;
                        if(msgId != null){
                            // The reply comes back through onResponse on this service; a null
                            // msgId skips the fetch.
                            MessageManager.getInstance(getApplicationContext()).fetchMessage(String.valueOf(msgId), tcpResponse.groupId, UserInfo.getInstance().getAccountId(), new WeakRefResponseListener(this));
                        }
                    } else {
                        if (null != callback) {
                            callback.onPraxisType(tcpResponse.praxisType);
                        } else {
                            intent = new Intent(getBaseContext(), ClassUtilActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("praxis_type", tcpResponse.praxisType);
                            intent.putExtra("group_number", groupId);
                        }
                    }

                    break;
                case 1:
                    // With a bound client, the first status command is reported and the method
                    // returns, skipping later entries and any pending launch. Without a client,
                    // the list [cmd 0 praxis type 2, cmd 1] builds the intent and then attaches
                    // the status entry as the data extra; if cmd 1 came first, its data would be
                    // dropped because no intent exists yet.
                    if (null != callback) {

                        Long userId = tcpResponse.data != null ? tcpResponse.data.userId : null;

                        callback.onStatus(tcpResponse.status, userId);
                        return;
                    }
                    if (null != intent)
                        intent.putExtra("data", tcpResponse);
                    break;
            }
        }
        if (null != intent) {
            getBaseContext().startActivity(intent);
        }

    }

    @Override
    public void onConnectStateChanged(int status) {
        // Status 0 clears the flag so that UDP broadcasts are handled again, and any other value
        // suppresses them; the bound client is told to finish on every state change.
        tcpConnecting = (status != 0);
        if (null != callback) {
            callback.finish();
        }
    }

    /**
     * Returns null before any broadcast has been accepted and after onDestroy.
     */
    public static String getGroupId() {
        return groupId;
    }
}
