/*
 * Stand-in for the app's MQTT broker (the channel server that the login reply names as
 * "channelServer", which MqttManager connects to).
 *
 * A plain MQTT 3.1 / 3.1.1 broker on 127.0.0.1: CONNECT, PUBLISH (QoS 0, 1, 2), SUBSCRIBE,
 * UNSUBSCRIBE, PINGREQ and DISCONNECT. The app never subscribes: its broker subscribes each client
 * itself. So does this one: a connected client receives what is published on the topic named by
 * its client id and on the topic named by its user name, besides any topic it subscribes to. A
 * message another user publishes on "teacher01" thus reaches the app logged in as teacher01.
 * Messages go out at QoS 0; nothing is kept for clients that are not connected.
 *
 * Start from the command line (Java 17, single-file source launch, no build needed):
 *   java stubs/server/src/main/java/stubserver/MqttBroker.java [port]   (port 1883 if left out)
 * or in-process from a test:
 *   MqttBroker b = MqttBroker.start(0);  ... b.getPort() ...  b.stop();
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The MQTT broker stand-in: delivers each publish to the clients whose topics match. */
public class MqttBroker {

    public static final int DEFAULT_PORT = 1883;

    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private MqttBroker(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "mqtt-broker");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a broker on 127.0.0.1:port (0 picks a free port). */
    public static MqttBroker start(int port) throws IOException {
        return new MqttBroker(port);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Client client = new Client(socket);
                Thread t = new Thread(client::run, "mqtt-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Sends the message to every connected client that has a topic matching it. */
    private void deliver(String topic, byte[] payload) {
        for (Client c : clients) {
            if (c.matches(topic)) {
                c.send(publishPacket(topic, payload));
            }
        }
    }

    /**
     * Here "+" and "#" also match topics that start with "$", which MQTT keeps from wildcards at
     * the first level.
     */
    static boolean topicMatches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if ("#".equals(f[i])) {
                return true;
            }
            if (i >= t.length || !("+".equals(f[i]) || f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private static byte[] publishPacket(String topic, byte[] payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeString(body, topic);
        body.write(payload, 0, payload.length);
        return packet(0x30, body.toByteArray());
    }

    private static byte[] packet(int header, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int length = body.length;
        do {
            int digit = length % 128;
            length /= 128;
            out.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] idPacket(int header, int packetId) {
        return packet(header, new byte[]{(byte) (packetId >> 8), (byte) packetId});
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length & 0xff);
        out.write(b, 0, b.length);
    }

    private static void log(String text) {
        System.out.println("[mqtt-broker] " + text);
    }

    /** One connected client: reads its packets and writes what is delivered to it. */
    private class Client {
        private final Socket socket;
        private final Set<String> filters = ConcurrentHashMap.newKeySet();
        private OutputStream out;

        Client(Socket socket) {
            this.socket = socket;
        }

        boolean matches(String topic) {
            for (String f : filters) {
                if (topicMatches(f, topic)) {
                    return true;
                }
            }
            return false;
        }

        synchronized void send(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                while (true) {
                    int header = in.read();
                    if (header < 0) {
                        break;
                    }
                    int length = 0;
                    int multiplier = 1;
                    int digit;
                    do {
                        digit = in.readUnsignedByte();
                        length += (digit & 0x7f) * multiplier;
                        multiplier *= 128;
                    } while ((digit & 0x80) != 0);
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!handle(header, body)) {
                        break;
                    }
                }
            } catch (EOFException ignored) {
            } catch (IOException e) {
                if (running) {
                    log("client closed: " + e);
                }
            } finally {
                close();
            }
        }

        /** Handles one packet; false ends the connection. */
        private boolean handle(int header, byte[] body) {
            Reader r = new Reader(body);
            switch (header >> 4) {
                case 1: { // CONNECT
                    r.string(); // protocol name (MQIsdp or MQTT)
                    r.u8(); // protocol level
                    int flags = r.u8();
                    // Keep alive is not enforced: a silent client is never dropped, where MQTT
                    // closes it after one and a half keep-alive periods.
                    r.u16(); // keep alive
                    String clientId = r.string();
                    // The will is read past and dropped: it is never published when the client
                    // goes away, as an MQTT broker would on an unexpected disconnect.
                    if ((flags & 0x04) != 0) { // will topic and message
                        r.string();
                        r.bytes();
                    }
                    String userName = (flags & 0x80) != 0 ? r.string() : null;
                    // A second client with the same id does not push out the first, so both get
                    // the messages; MQTT would close the older connection.
                    filters.add(clientId);
                    if (userName != null && !userName.isEmpty()) {
                        filters.add(userName);
                    }
                    clients.add(this);
                    log("connected " + clientId + " as " + userName);
                    // Always accepts: the protocol level and any password are not checked, and
                    // session present is 0 because no session is kept.
                    send(packet(0x20, new byte[]{0, 0}));
                    return true;
                }
                case 3: { // PUBLISH
                    int qos = (header >> 1) & 0x03;
                    String topic = r.string();
                    int packetId = qos > 0 ? r.u16() : 0;
                    // The retain flag is ignored: nothing is stored for later subscribers, unlike
                    // an MQTT broker, which keeps the last retained message of a topic.
                    byte[] payload = r.rest();
                    if (qos == 1) {
                        send(idPacket(0x40, packetId));
                    } else if (qos == 2) {
                        send(idPacket(0x50, packetId));
                    }
                    // A resent QoS 2 publish with the same packet id is delivered again here,
                    // since ids are not kept; MQTT requires it to reach subscribers once.
                    deliver(topic, payload);
                    return true;
                }
                case 6: // PUBREL
                    send(idPacket(0x70, r.u16()));
                    return true;
                case 8: { // SUBSCRIBE
                    int packetId = r.u16();
                    ByteArrayOutputStream ack = new ByteArrayOutputStream();
                    ack.write(packetId >> 8);
                    ack.write(packetId & 0xff);
                    while (r.hasMore()) {
                        filters.add(r.string());
                        r.u8();
                        ack.write(0);
                    }
                    send(packet(0x90, ack.toByteArray()));
                    return true;
                }
                case 10: { // UNSUBSCRIBE
                    int packetId = r.u16();
                    while (r.hasMore()) {
                        filters.remove(r.string());
                    }
                    send(idPacket(0xb0, packetId));
                    return true;
                }
                case 12: // PINGREQ
                    send(new byte[]{(byte) 0xd0, 0});
                    return true;
                case 14: // DISCONNECT
                    return false;
                default: // PUBACK, PUBREC, PUBCOMP from a client: nothing to do at QoS 0
                    return true;
            }
        }
    }

    /** Reads the fields of a packet's body. */
    private static class Reader {
        private final byte[] b;
        private int pos;

        Reader(byte[] b) {
            this.b = b;
        }

        int u8() {
            return b[pos++] & 0xff;
        }

        int u16() {
            return (u8() << 8) | u8();
        }

        byte[] bytes() {
            int n = u16();
            byte[] v = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return v;
        }

        String string() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        byte[] rest() {
            byte[] v = java.util.Arrays.copyOfRange(b, pos, b.length);
            pos = b.length;
            return v;
        }

        boolean hasMore() {
            return pos < b.length;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        MqttBroker broker = start(port);
        log("stand-in on 127.0.0.1:" + broker.getPort());
        Thread.currentThread().join();
    }
}
