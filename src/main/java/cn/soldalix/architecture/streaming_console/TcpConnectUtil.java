/*
 * Keeps one TCP link to a control box. setText starts a connect on a background pool, setData
 * writes commands over the open socket, and a read loop on the pool turns the incoming byte stream
 * into reply objects. A connect counter lets a newer setText cancel an older attempt: each attempt
 * captures its number and gives up once it is no longer the latest. Results and replies are posted
 * to the main thread and go to whichever callbacks are set when they are delivered. release ends
 * both the link and the pool, so the instance must not be used afterwards; getInstance then builds
 * a new one.
 */
package cn.soldalix.architecture.streaming_console;

import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.logic.transport.data.CmdResp;
import cn.soldalix.groups.logic.transport.data.CommandMessage;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to a classroom's central control box (中控): setText connects to the box's
 * "host:port" address and reports the outcome through the boolean callback; setData sends a
 * command as JSON; every JSON reply from the box reaches the meta callback as a CmdResp. All
 * callbacks run on the main thread. One link is shared (getInstance) until release.
 */
public class TcpConnectUtil implements ConsoleCallback<CommandMessage> {

    private static final String TAG = "TcpConnectUtil";
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static TcpConnectUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While a link is open, one of the two threads stays inside readReplies, which leaves the
     * other for sends and reconnects.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private volatile Socket socket;
    private volatile MetaCallback metaCallback;
    private volatile BooleanCallback booleanCallback;
    /**
     * Number of the latest connect attempt. It is bumped under the lock so that older attempts can
     * tell they have been superseded.
     */
    private volatile int connectId;
    /**
     * Socket of an attempt that is still inside connect(). It is guarded by this and kept so that
     * a newer setText can close it.
     */
    private Socket connecting;

    private TcpConnectUtil() {
    }

    public static synchronized TcpConnectUtil getInstance() {
        if (instance == null) {
            instance = new TcpConnectUtil();
        }
        return instance;
    }

    @Override
    public void setMetaCallback(MetaCallback callback) {
        this.metaCallback = callback;
    }

    @Override
    public void setBooleanCallback(BooleanCallback callback) {
        this.booleanCallback = callback;
    }

    /** Connects to the box at "host:port"; any earlier link is closed first. */
    @Override
    public void setText(final String address) {
        final int id;
        final Socket pendingSocket;
        synchronized (this) {
            // A new number is claimed and the pending socket taken in one locked step. An attempt
            // that registers afterwards therefore sees the new number and closes itself.
            id = ++connectId;
            pendingSocket = connecting;
            connecting = null;
        }
        if (pendingSocket != null) {
            try {
                pendingSocket.close();
            } catch (IOException ignored) {
            }
        }
        // The old link is closed before the new attempt starts, which also ends its read loop.
        closeSocket();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                    String host = address == null ? "" : address.trim();
                    int split = host.lastIndexOf(':');
                    if (StringUtils.isEmpty(host) || split <= 0) {
                        throw new IOException("no port in address " + address);
                    }
                    // A non-numeric port throws NumberFormatException, which the RuntimeException
                    // branch below turns into a failed result.
                    int port = Integer.parseInt(host.substring(split + 1).trim());
                    host = host.substring(0, split).trim();
                    s = new Socket();
                    synchronized (TcpConnectUtil.this) {
                        // Checked before connecting, so a superseded attempt closes its fresh
                        // socket instead of connecting it.
                        if (id != connectId) {
                            s.close();
                            return;
                        }
                        connecting = s;
                    }
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    synchronized (TcpConnectUtil.this) {
                        // Checked again after connect, since a newer setText may have arrived
                        // during the wait. Only the latest attempt becomes the shared socket.
                        if (id != connectId) {
                            s.close();
                            return;
                        }
                        connecting = null;
                        socket = s;
                    }
                    postResult(true);
                } catch (IOException | RuntimeException e) {
                    FileLogger.logErrorText(TAG, "connect error " + e.getMessage());
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A superseded attempt fails silently; only the latest attempt reports false.
                    if (id == connectId) {
                        postResult(false);
                    }
                    return;
                }
                // Runs on the same pool thread until the socket closes or the stream ends. Nothing
                // is posted when the loop ends.
                readReplies(s);
            }
        });
    }

    /** Sends one command as JSON; without a link the reply is a null meta. */
    @Override
    public void setData(final CommandMessage command) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The shared socket is read once, so this send keeps using the same socket even if
                // another thread replaces or clears the field.
                Socket s = socket;
                if (s == null || command == null) {
                    // A null meta tells the caller that nothing was sent, whether for lack of a
                    // link or of a command.
                    postMeta(null);
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    // Commands go out as bare JSON text, with no separator or length prefix.
                    out.write(GsonUtil.getGson().toJson(command).getBytes(UTF8));
                    out.flush();
                } catch (IOException e) {
                    FileLogger.logErrorText(TAG, "send error " + e.getMessage());
                    postMeta(null);
                }
            }
        });
    }

    /** Reads the box's replies: each complete top-level JSON object is one CmdResp. */
    private void readReplies(Socket s) {
        // A single read may hold part of a reply or several replies, so text is gathered here
        // until a whole object is present.
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int count;
            while ((count = in.read(buffer)) != -1) {
                pending.append(new String(buffer, 0, count, UTF8));
                int end;
                // Drains every complete object in the buffer; an incomplete tail stays for the
                // next read.
                while ((end = endOfFirstObject(pending)) > 0) {
                    String json = pending.substring(0, end).trim();
                    pending.delete(0, end);
                    // Any text before the first brace is dropped before parsing.
                    int start = json.indexOf('{');
                    if (start >= 0) {
                        try {
                            postMeta(GsonUtil.getGson().fromJson(json.substring(start), CmdResp.class));
                        } catch (RuntimeException e) {
                            FileLogger.logErrorText(TAG, "bad reply " + json);
                        }
                    }
                }
            }
        } catch (IOException e) {
            FileLogger.logErrorText(TAG, "read error " + e.getMessage());
        }
    }

    /** The index just past the first balanced {...} in text, or -1 while it is incomplete. */
    private static int endOfFirstObject(CharSequence text) {
        // Braces inside strings do not count. For {"a":"}"}{ the quoted brace is skipped, depth
        // returns to 0 at index 8, and 9 is returned.
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    private void postResult(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BooleanCallback cb = booleanCallback;
                if (cb != null) {
                    cb.onResult(success);
                }
            }
        });
    }

    private void postMeta(final CmdResp resp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MetaCallback cb = metaCallback;
                if (cb != null) {
                    cb.onMeta(resp);
                }
            }
        });
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Closes the link, drops the callbacks and the shared instance. */
    public void release() {
        metaCallback = null;
        booleanCallback = null;
        closeSocket();
        executor.shutdownNow();
        // Drops results and replies that were already posted but not yet delivered.
        mainHandler.removeCallbacksAndMessages(null);
        // Clears the shared instance only if it is still this one, so a newer instance is left in
        // place.
        synchronized (TcpConnectUtil.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
