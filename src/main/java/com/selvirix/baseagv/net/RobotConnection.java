package com.selvirix.baseagv.net;

import com.selvirix.baseagv.config.NetworkConfig;
import com.selvirix.baseagv.impl.RobotListener;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.nio.ByteOrder;

import com.selvirix.baseagv.codec.PacketFramer;

/**
 * Wraps an OKSocket connection and forwards events/messages:
 * connect lifecycle is forwarded to {@link RobotListener},
 * incoming raw bytes go through {@link MessageDispatcher},
 * and outgoing data is sent via {@link #send(byte[])}.
 * Singleton.
 */
public class RobotConnection {

    private static RobotConnection instance = new RobotConnection();
    private IConnectionManager connectionManager;
    public RobotListener listener;
    /**
     * Defaults to true. Checked on connect and on every feed.
     */
    private boolean pulseEnabled = true;

    public void setListener(RobotListener listener) {
        this.listener = listener;
    }

    private SocketActionAdapter socketAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            // Pulsing restarts on every successful connect, because connect() builds a new manager
            // each time.
            updatePulse(pulseEnabled);
            if (listener != null) {
                listener.onSocketConnectionSuccess();
            }
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception exception) {
            if (listener != null) {
                listener.onSocketDisconnection(exception);
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception exception) {
            if (listener != null) {
                listener.onSocketConnectionFailed(exception);
            }
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            MessageDispatcher.getInstance().dispatch(data.getBodyBytes(), data.getHeadBytes(), listener);
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable sendable) {}

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable sendable) {}
    };

    /**
     * NoneReconnect means a dropped link stays down until connect() is called again. After 15
     * pulses without a feed, the library treats the link as lost.
     */
    private void initConnection() {
        ConnectionInfo info = new ConnectionInfo(NetworkConfig.ip, NetworkConfig.port);
        OkSocketOptions options = new OkSocketOptions.Builder()
                .setReconnectionManager(new NoneReconnect())
                .setConnectTimeoutSecond(5)
                .setMaxReadDataMB(16)
                .setPulseFrequency(1)
                .setPulseFeedLoseTimes(15)
                .setReaderProtocol(new IReaderProtocol() {
                    @Override
                    public int getHeaderLength() {
                        return 43;
                    }

                    @Override
                    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                        int len = ((header[3] & 0xFF) << 24)
                                | ((header[4] & 0xFF) << 16)
                                | ((header[5] & 0xFF) << 8)
                                | (header[6] & 0xFF);
                        return len < 43 ? 0 : (len - 43);
                    }
                }).build();
        connectionManager = OkSocket.open(info).option(options);
        connectionManager.registerReceiver(socketAdapter);
    }

    /** Feed the pulse manager on a heartbeat reply (no-op if pulse is disabled or manager missing). */
    public void feedPulse() {
        if (connectionManager != null && pulseEnabled) {
            connectionManager.getPulseManager().feed();
        }
    }

    /**
     * Starts the pulse when enabled and stops it when not. A link that is down is not pulsed.
     */
    private void updatePulse(boolean pulseEnabled) {
        if (connectionManager == null || connectionManager.getPulseManager() == null) {
            return;
        }

        if (pulseEnabled) {
            connectionManager.getPulseManager().setPulseSendable(new HeartbeatPulse()).pulse();
        } else {
            connectionManager.getPulseManager().dead();
        }
    }

    private RobotConnection() {
        initConnection();
    }

    public static RobotConnection getInstance() {
        return instance;
    }

    /** Open the underlying connection (re-initialises connection manager). */
    public void connect() {
        // A fresh manager picks up the current NetworkConfig ip and port.
        initConnection();
        connectionManager.connect();

        // The secondary socket is started after the primary connect is requested. SocketClient
        // reuses its own manager.
        SocketClient.getInstance().connect();
    }

    public void disconnect() {
        if (connectionManager == null) {
            return;
        }
        connectionManager.disconnect();

        SocketClient.getInstance().disconnect();
    }

    /** Send raw bytes only when the connection is established. */
    public synchronized void send(byte[] buf) {
        // Synchronized so concurrent senders don't interleave. When not connected, data is dropped
        // without notice.
        if (connectionManager.isConnect()) {
            connectionManager.send(new ByteSendable(buf));
        }
    }

    /**
     * Starts or stops the pulse of a live link at once, and holds for later connects and feeds.
     */
    public void setPulseEnabled(boolean pulseEnabled) {
        this.pulseEnabled = pulseEnabled;
        updatePulse(pulseEnabled);
    }

    /** OKSocket {@link ISendable} adapter that yields a raw byte array. */
    private class ByteSendable implements ISendable {
        /**
         * The array is held by reference and returned as is, so callers must not modify it after
         * send.
         */
        private byte[] data = null;

        ByteSendable(byte[] data) {
            this.data = data;
        }

        @Override
        public byte[] parse() {
            return this.data;
        }
    }

    /** OKSocket {@link IPulseSendable} that emits an empty heartbeat frame
     *  with cmd 0xFF. */
    public class HeartbeatPulse implements IPulseSendable {
        @Override
        public byte[] parse() {
            // An empty body with cmd 0xFF. The reply arrives as type 255 in MessageDispatcher,
            // which feeds the pulse.
            return PacketFramer.buildFrame(new byte[0], 0xFF);
        }
    }
}
