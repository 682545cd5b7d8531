/*
 * Stand-in for the SmartBroker push client (the vendor's client library can't be had): a TCP
 * client of the broker stand-in (stubs/servers/standin/PushBroker). A frame is a type byte, a field
 * count byte, then each field as a 4-byte length and its bytes.
 *   client -> broker: 'I' init(regId), 'R' register(regId, key), 'U' unregister, 'T' term,
 *                     'C' call(code, data), 'A' receipt(data)
 *   broker -> client: 'r' reply(status, data) to each request in order, 'P' push(gubun, key, flag, data)
 * Pushed messages reach the observers as a SparseArray with key 1 -> EventData; a lost
 * connection reaches them as key 16. Observers are told on their own thread, so they may call
 * the broker again while the reader goes on taking replies.
 */
package com.H2OSystech.SmartBrokerAPIs;

import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ERBAPIs extends Observable {

    public static final int OK = 1;
    public static final int CONNECT_FAILED = -60;
    public static final int NOT_CONNECTED = -61;
    public static final int TIMEOUT = -62;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final byte[][] CLOSED = new byte[0][];

    private Socket socket;
    private DataOutputStream out;
    private final LinkedBlockingQueue<byte[][]> replies = new LinkedBlockingQueue<>();
    private final Object requestLock = new Object();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "erb-events");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closing;
    private volatile boolean connected;

    public int erbinit(byte[] host, int port, byte[] regId) {
        synchronized (requestLock) {
            erbterm();
            if (connect(new String(host), port) != OK) {
                return CONNECT_FAILED;
            }
        }
        return status(request(30, 'I', regId));
    }

    private int connect(String host, int port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket = s;
            out = new DataOutputStream(s.getOutputStream());
            replies.clear();
            closing = false;
            connected = true;
            Thread reader = new Thread(() -> readLoop(s), "erb-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            socket = null;
            return CONNECT_FAILED;
        }
        return OK;
    }

    public int erbaddregister(byte[] regId, byte[] key, int type, int len) {
        return status(request(30, 'R', slice(regId, len), key));
    }

    public int erbrmregister() {
        return status(request(5, 'U'));
    }

    public int erbterm() {
        synchronized (requestLock) {
            if (socket == null) {
                return NOT_CONNECTED;
            }
            request(5, 'T');
            closing = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            return OK;
        }
    }

    /**
     * Sends code and data, waits up to flag.timeOut seconds and returns the reply; length[0]
     * gets its size (0 when no reply came).
     */
    public byte[] erbcall(byte[] code, byte[] data, int len, int[] length, Flag flag) {
        byte[][] reply = request(flag.timeOut, 'C', code, slice(data, len));
        if (reply == null) {
            length[0] = 0;
            return new byte[0];
        }
        length[0] = reply[1].length;
        return reply[1];
    }

    public int erbreceipt(byte[] data, int len, int type) {
        return status(request(5, 'A', slice(data, len)));
    }

    private static byte[] slice(byte[] data, int len) {
        byte[] copy = new byte[Math.min(len, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        return copy;
    }

    private static int status(byte[][] reply) {
        return reply == null ? TIMEOUT : ByteBuffer.wrap(reply[0]).getInt();
    }

    /** One request at a time: the broker answers requests in order. Null when none came. */
    private byte[][] request(int timeoutSeconds, char type, byte[]... fields) {
        synchronized (requestLock) {
            if (socket == null || !connected) {
                return null;
            }
            try {
                replies.clear();
                writeFrame(out, type, fields);
                byte[][] reply = replies.poll(Math.max(timeoutSeconds, 1), TimeUnit.SECONDS);
                return reply == CLOSED ? null : reply;
            } catch (IOException e) {
                return null;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                char type = (char) in.readByte();
                byte[][] fields = readFields(in);
                if (type == 'r') {
                    replies.add(fields);
                } else if (type == 'P') {
                    EventData event = new EventData();
                    event.gubun = fields[0];
                    event.key = fields[1];
                    event.flag = fields[2];
                    event.data = fields[3];
                    event.len = fields[3].length;
                    notifyEvent(1, event);
                }
            }
        } catch (IOException e) {
            connected = false;
            replies.add(CLOSED);
            if (!closing && s == socket) {
                notifyEvent(16, null);
            }
        }
    }

    private void notifyEvent(int key, Object value) {
        events.execute(() -> {
            SparseArray<Object> event = new SparseArray<>();
            event.put(key, value);
            setChanged();
            notifyObservers(event);
        });
    }

    public static void writeFrame(DataOutputStream out, char type, byte[]... fields) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeByte(fields.length);
            for (byte[] field : fields) {
                out.writeInt(field.length);
                out.write(field);
            }
            out.flush();
        }
    }

    public static byte[][] readFields(DataInputStream in) throws IOException {
        byte[][] fields = new byte[in.readUnsignedByte()][];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new byte[in.readInt()];
            in.readFully(fields[i]);
        }
        return fields;
    }
}
