// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A TCP link: connects in the background, reads frames by the reader protocol, writes, pulses. */
public class ConnectionManager implements IConnectionManager {
    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    OkSocketOptions options = new OkSocketOptions.Builder().build();
    /** The live link's socket; null while the link is down. */
    volatile Socket socket;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        this.options = options;
        return this;
    }

    @Override
    public void registerReceiver(SocketActionAdapter adapter) {
        receivers.add(adapter);
    }

    @Override
    public void connect() {
        // No guard against a second call, unlike OkSocket, which ignores connect() while its link
        // is live or being made; here each call starts another thread and socket, and whichever
        // connects last becomes socket.
        Thread thread = new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), options.connectTimeoutSecond * 1000);
            } catch (IOException e) {
                receivers.forEach(r -> r.onSocketConnectionFailed(info, "connect", e));
                return;
            }
            socket = s;
            receivers.forEach(r -> r.onSocketConnectionSuccess(info, "connect"));
            read(s);
        }, "link-" + info.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads frames until the link ends; a body over the size limit ends it too. */
    private void read(Socket s) {
        IReaderProtocol protocol = options.readerProtocol;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[protocol.getHeaderLength()];
                in.readFully(head);
                int length = protocol.getBodyLength(head, ByteOrder.BIG_ENDIAN);
                if (length > options.maxReadDataMB * 1024 * 1024) {
                    throw new IOException("body of " + length + " bytes is over " + options.maxReadDataMB + " MB");
                }
                byte[] body = new byte[length];
                in.readFully(body);
                OriginalData data = new OriginalData(head, body);
                receivers.forEach(r -> r.onSocketReadResponse(info, "read", data));
            }
        } catch (Exception e) {
            close(s, e);
        }
    }

    /** Ends the link s if it is still the live one; e is null for disconnect(). */
    void close(Socket s, Exception e) {
        synchronized (this) {
            if (s == null || s != socket) {
                return;
            }
            socket = null;
        }
        pulseManager.dead();
        try {
            s.close();
        } catch (IOException ignored) {
        }
        receivers.forEach(r -> r.onSocketDisconnection(info, "disconnect", e));
    }

    @Override
    public void disconnect() {
        close(socket, null);
    }

    @Override
    public boolean isConnect() {
        return socket != null;
    }

    @Override
    public void send(ISendable sendable) {
        if (write(sendable)) {
            receivers.forEach(r -> r.onSocketWriteResponse(info, "write", sendable));
        }
    }

    void sendPulse(IPulseSendable sendable) {
        if (write(sendable)) {
            receivers.forEach(r -> r.onPulseSend(info, sendable));
        }
    }

    /**
     * Writes on the caller's thread and blocks it, unlike OkSocket, which queues sendables for its
     * own writer thread; on a link that is down the write is dropped without a callback.
     */
    private boolean write(ISendable sendable) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (out) {
                out.write(sendable.parse());
            }
            return true;
        } catch (IOException e) {
            close(s, e);
            return false;
        }
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }
}
