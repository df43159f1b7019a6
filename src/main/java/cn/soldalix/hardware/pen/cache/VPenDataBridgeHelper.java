/*
 * Bridges pen data to a host on the local network. It listens on a UDP multicast group for
 * announcements, opens a TCP data channel to the announced host and streams encoded dots and raw
 * bytes over it. startUdpReceive parses each datagram with ConnectionInfo and connects for type
 * "1278" announcements that list this user or list no users at all. connectDataChannel then sends
 * a handshake, creates the channel thread and starts a read loop. Work is split between the main
 * looper (status callbacks), a keep-alive HandlerThread (timers), a per-connection channel thread
 * (writes) and a cached pool (blocking loops), and all of them meet in handleMessage. A failed
 * connect, a failed receive, or 15 s without incoming data tears the connection down and goes back
 * to listening.
 */
package cn.soldalix.hardware.pen.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.soldalix.groups.logic.transport.data.ConnectionInfo;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.common.CourseTypeUtils;

import com.midera.tqlpencomm.Dot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class VPenDataBridgeHelper implements Handler.Callback {

    private String userId;
    private ExecutorService executor;

    private Socket dataSocket;
    private StatusListener statusListener;

    private MulticastSocket multicastSocket;
    private InetAddress multicastGroup;

    private Future<?> receiveTask;
    private Future<?> connectTask, readTask;

    /**
     * connecting stays true from the first connect attempt until closeChannel or disconnect clears
     * it, so later announcements are ignored until then. listening is set inside the receive loop
     * and gates startUdpReceive.
     */
    private boolean connected, connecting, listening = false;

    private Handler mainHandler;
    /**
     * The keep-alive thread lives from the constructor until release. The channel thread is
     * created anew for each successful connection.
     */
    private HandlerThread channelThread, keepAliveThread;
    private Handler channelHandler, keepAliveHandler;

    /**
     * The same 15 s delay is used for the idle timeout (679), the listening restart (680) and the
     * reconnect (681).
     */
    private final int keepAliveIntervalMs = 15 * 1000;

    /**
     * The keep-alive thread and the pool start right away, so release must be called to quit the
     * thread and shut down the executor.
     */
    public VPenDataBridgeHelper() {
        mainHandler = new Handler(Looper.getMainLooper(), this);
        keepAliveThread = new HandlerThread("VPenKeepLive");
        keepAliveThread.start();
        keepAliveHandler = new Handler(keepAliveThread.getLooper(), this);
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Posts message 681 with [hostIp, port] after 15 s. handleMessage closes the channel and
     * connects again with those values.
     */
    private void scheduleReconnect(Object connectArgs) {
        if (keepAliveHandler != null) {
            Message msg = Message.obtain();
            msg.what = 681;
            msg.obj = connectArgs;
            keepAliveHandler.sendMessageDelayed(msg, keepAliveIntervalMs);
        }
    }

    /**
     * The synchronized guard together with the connecting flag lets the first announcement win. An
     * empty host is ignored.
     */
    private synchronized void connectDataChannel(String hostIp, int port) {
        if (StringUtils.isEmpty(hostIp) || connecting) {
            return;
        }
        connecting = true;
        if (connectTask != null && !connectTask.isCancelled()) {
            connectTask.cancel(true);
        }
        connectTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                connected = false;
                // A new socket is made for each attempt, with a 10 s connect timeout.
                dataSocket = new Socket();
                try {
                    dataSocket.connect(new InetSocketAddress(hostIp, port), 10 * 1000);
                    // The channel handler is only created after the handshake, so sendBytes and
                    // sendDot drop their messages until this point. That keeps the handshake as
                    // the first bytes written.
                    sendHandshake();
                    connected = true;
                    channelThread = new HandlerThread("VPenChannel");
                    channelThread.start();
                    channelHandler = new Handler(channelThread.getLooper(), VPenDataBridgeHelper.this);
                    // Starts the 15 s idle timer, which the read loop resets whenever data
                    // arrives.
                    resetKeepAlive();
                    readDataChannel(hostIp, port, dataSocket);
                } catch (IOException | JSONException e) {
                    FileLogger.logErrorText("VPenDataBridgeHelper", "startConnectDataChannel error " + e.getMessage());
                    scheduleReconnect(new Object[] {hostIp, port});
                }
            }
        });
    }

    /**
     * Reads up to 1024 bytes at a time and looks for each status marker with contains on that
     * chunk alone. Status 1 and 0 go to the main thread as message 675 with the status in arg1.
     * Status 2 goes to the keep-alive thread as 678.
     */
    private void readDataChannel(String hostIp, int port, Socket socket) {
        if (readTask != null && !readTask.isCancelled()) {
            readTask.cancel(true);
        }
        readTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream;
                try {
                    inputStream = socket.getInputStream();
                    if (inputStream == null) {
                        return;
                    }
                } catch (IOException e) {
                    FileLogger.logErrorText("VPenDataBridgeHelper", "startConnectDataChannel error " + e.getMessage());
                    scheduleReconnect(new Object[] {hostIp, port});
                    return;
                }
                byte[] buffer = new byte[1024];
                int count;
                String result;
                try {
                    while ((count = inputStream.read(buffer)) != -1) {
                        result = new String(buffer, 0, count);
                        resetKeepAlive();
                        if (result.contains("{VPEN}{\"status\":\"1\"}")) {
                            if (mainHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 675;
                                msg.arg1 = 1;
                                mainHandler.sendMessage(msg);
                            }
                        } else if (result.contains("{VPEN}{\"status\":\"0\"}")) {
                            if (mainHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 675;
                                msg.arg1 = 0;
                                mainHandler.sendMessage(msg);
                            }
                        } else if (result.contains("{VPEN}{\"status\":\"2\"}")) {
                            if (keepAliveHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 678;
                                keepAliveHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (IOException e) {
                    FileLogger.logErrorText("VPenDataBridgeHelper", "startConnectDataChannel error " + e.getMessage());
                    if (!socket.isClosed()) {
                        scheduleReconnect(new Object[] {hostIp, port});
                    }
                }
            }
        });
    }

    /**
     * After 15 s, message 680 closes the channel and starts listening again.
     */
    private void scheduleRestart() {
        if (keepAliveHandler != null) {
            keepAliveHandler.sendEmptyMessageDelayed(680, keepAliveIntervalMs);
        }
    }

    /**
     * Removing the pending 679 first means only the latest timer counts. For example, data at 0 s
     * and again at 10 s moves the timeout to 25 s.
     */
    private void resetKeepAlive() {
        if (keepAliveHandler != null) {
            keepAliveHandler.removeMessages(679);
            keepAliveHandler.sendEmptyMessageDelayed(679, keepAliveIntervalMs);
        }
    }

    /**
     * Unlike disconnect, this keeps the multicast socket and readTask, but sets channelHandler to
     * null so that later sends are dropped.
     */
    private void closeChannel() {
        connecting = false;
        connected = false;
        if (connectTask != null && !connectTask.isCancelled()) {
            connectTask.cancel(true);
        }
        if (dataSocket != null && !dataSocket.isClosed()) {
            try {
                dataSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (channelHandler != null) {
            channelHandler.removeCallbacksAndMessages(null);
            channelHandler = null;
        }
        if (channelThread != null) {
            channelThread.quit();
            channelThread = null;
        }
    }

    /**
     * Writes "{VPEN}" followed by JSON holding type "1278" and the user id as a number. Nothing is
     * written when userId is empty.
     */
    private void sendHandshake() throws IOException, JSONException {
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        OutputStream out = dataSocket.getOutputStream();
        JSONObject json = new JSONObject();
        String type = "1278";
        json.put("type", type);
        json.put("userId", Long.valueOf(userId));
        out.write(("{VPEN}" + json.toString()).getBytes());
        out.flush();
    }

    /**
     * An error while leaving the group is ignored. Closing the socket makes a blocked receive
     * throw, which ends the receive loop.
     */
    private void leaveMulticast() {
        listening = false;
        if (receiveTask != null && !receiveTask.isCancelled()) {
            receiveTask.cancel(true);
        }
        if (multicastSocket != null) {
            try {
                multicastSocket.leaveGroup(multicastGroup);
            } catch (Exception e) {
                //ignore
            }
            if (!multicastSocket.isClosed()) {
                multicastSocket.close();
            }
        }
    }

    /**
     * Clearing every keep-alive message first means a queued restart, reconnect or idle timeout
     * cannot fire after listening resumes.
     */
    public void startUdpReceive() {
        if (listening) {
            return;
        }
        if (keepAliveHandler != null) {
            keepAliveHandler.removeCallbacksAndMessages(null);
        }
        try {
            multicastSocket = new MulticastSocket(9127);
            multicastGroup = InetAddress.getByName("239.255.255.251");
            multicastSocket.joinGroup(multicastGroup);
            multicastSocket.setLoopbackMode(false);
            final MulticastSocket socket = multicastSocket;
            if (receiveTask != null && !receiveTask.isCancelled()) {
                receiveTask.cancel(true);
            }
            receiveTask = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] buf = new byte[8192]; //确保空间足够大的
                        DatagramPacket receivedPacket = new DatagramPacket(buf, buf.length);
                        while (true) {
                            listening = true;
                            socket.receive(receivedPacket);
                            String msg = new String(receivedPacket.getData(), 0, receivedPacket.getLength());
                            if (StringUtils.isNotBlank(msg)) {
                                ConnectionInfo connectionInfo = ConnectionInfo.parse(msg);
                                if (connectionInfo != null) {
                                    String ip = connectionInfo.getIp();
                                    int port = connectionInfo.getPort();
                                    if (CourseTypeUtils.isEqual(connectionInfo.getType(), "1278")) {
                                        List<ConnectionInfo.RelationItem> list = connectionInfo.getRelations();
                                        if (Utility.isNotEmpty(list)) {
                                            for (ConnectionInfo.RelationItem item : list) {
                                                // When no userId is set, every listed item is
                                                // skipped and no connection is made. An announcement
                                                // with no relation list connects whatever the userId
                                                // is.
                                                if (item == null || item.getUserId() == null || !StringUtils.isNotBlank(userId)) {
                                                    continue;
                                                }
                                                if (String.valueOf(item.getUserId()).equals(userId)) {
                                                    connectDataChannel(ip, port);
                                                    break;
                                                }
                                            }
                                        } else {
                                            connectDataChannel(ip, port);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        FileLogger.logErrorText("VPenDataBridgeHelper", "start UDP Receive Msg error " + e.getMessage());
                        // A closed socket means leaveMulticast or disconnect ended the loop, so
                        // only an unexpected receive error schedules a restart.
                        if (!socket.isClosed()) {
                            leaveMulticast();
                            scheduleRestart();
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A failure to open or join the group also retries after 15 s.
            FileLogger.logErrorText("VPenDataBridgeHelper", "start UDP Receive Msg error " + e.getMessage());
            leaveMulticast();
            scheduleRestart();
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * The dot is encoded later on the channel thread: 677 encodes it with DotCodec and passes the
     * bytes to sendBytes, which sends them as 676.
     */
    public void sendDot(Dot dot) {
        Message message = Message.obtain();
        message.what = 677;
        message.obj = dot;
        Handler handler = channelHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Bytes are dropped when there is no channel handler, that is, before a connection is made or
     * after closeChannel.
     */
    public void sendBytes(byte[] msg) {
        Message message = Message.obtain();
        message.what = 676;
        message.obj = msg;
        Handler handler = channelHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Stops listening and closes the connection, but keeps the keep-alive thread and the pool, so
     * listening can start again. It returns this so release can be chained after it.
     */
    public VPenDataBridgeHelper disconnect() {
        leaveMulticast();
        connecting = false;
        if (dataSocket != null && !dataSocket.isClosed()) {
            try {
                dataSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connectTask != null && !connectTask.isCancelled()) {
            connectTask.cancel(true);
        }
        if (readTask != null && !readTask.isCancelled()) {
            readTask.cancel(true);
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (channelHandler != null) {
            channelHandler.removeCallbacksAndMessages(null);
        }
        if (channelThread != null) {
            channelThread.quit();
        }
        return this;
    }

    /**
     * Once the handler is set to null, every later scheduling call does nothing. shutdown lets
     * tasks already running finish.
     */
    public VPenDataBridgeHelper release() {
        if (keepAliveHandler != null) {
            keepAliveHandler.removeCallbacksAndMessages(null);
            keepAliveHandler = null;
        }
        if (keepAliveThread != null) {
            keepAliveThread.quit();
            keepAliveThread = null;
        }
        if (executor != null) {
            executor.shutdown();
        }
        return this;
    }

    /**
     * Message 675 is handled on the main looper, 676 and 677 on the channel thread, and 678 to 681
     * on the keep-alive thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 675) {
            if (statusListener != null) {
                statusListener.onStatusChanged(msg.arg1);
            }
        } else if (msg.what == 676) {
            if (dataSocket != null && !dataSocket.isClosed()) {
                try {
                    // The handshake is sent before the first write whenever connected is false.
                    if (!connected){
                        sendHandshake();
                        connected = true;
                    }
                    OutputStream out = dataSocket.getOutputStream();
                    out.write((byte[])msg.obj);
                    out.flush();
                } catch (IOException e) {
                    FileLogger.logErrorText("VPenDataBridgeHelper", "get channel out " + e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.what == 677) {
            sendBytes(DotCodec.encode((Dot) msg.obj));
        } else if (msg.what == 678) {
            // status 2 from the bridge needs no action
        } else if (msg.what == 679) {
            // The idle timeout does a full disconnect and then listens for a fresh announcement.
            disconnect();
            startUdpReceive();
        } else if (msg.what == 680) {
            closeChannel();
            startUdpReceive();
        } else if (msg.what == 681) {
            // vals holds [hostIp, port] as posted by scheduleReconnect. The cast unboxes the
            // Integer port.
            Object[] vals = (Object[]) msg.obj;
            closeChannel();
            connectDataChannel(((String) vals[0]), (int)vals[1]);
        }
        return false;
    }

    public interface StatusListener {
        void onStatusChanged(int status);
    }
}
