/*
 * Keeps a second connection to the robot at NetworkConfig.ip on fixed port 6969, with no
 * reconnection and no pulse, and feeds everything it reads into MessageDispatcher.
 * RobotConnection.connect and disconnect call into it, so it opens and closes along with the main
 * link. It only receives, and its connection events are ignored. Frames use the same layout as the
 * main link: a 43-byte header whose bytes 3 to 6 hold the total frame length.
 */
package com.selvirix.baseagv.net;

import com.selvirix.baseagv.config.NetworkConfig;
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

/**
 * Secondary socket connection to the robot on port 6969. Wraps an OKSocket
 * connection manager and forwards received bytes to {@link MessageDispatcher}
 * with the listener of {@link RobotConnection}. Singleton.
 */
public class SocketClient {

    /**
     * Built at class load; the constructor configures the manager but does not connect.
     */
    private static SocketClient instance = new SocketClient();
    private IConnectionManager connectionManager;

    private void initConnection() {
        // The address is read only here; connect reuses an existing manager, so a later change to
        // NetworkConfig.ip does not reach this connection.
        ConnectionInfo info = new ConnectionInfo(NetworkConfig.ip, 6969);
        OkSocketOptions options = new OkSocketOptions.Builder()
                .setReconnectionManager(new NoneReconnect())
                .setConnectTimeoutSecond(5)
                .setReaderProtocol(new IReaderProtocol() {
                    @Override
                    public int getHeaderLength() {
                        return 43;
                    }

                    @Override
                    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                        // Big-endian total length including the header. Example: 0x00 0x00 0x00
                        // 0x64 gives 100, so the body is 100 - 43 = 57 bytes; any length below 43
                        // gives an empty body.
                        int len = ((header[3] & 0xFF) << 24)
                                | ((header[4] & 0xFF) << 16)
                                | ((header[5] & 0xFF) << 8)
                                | (header[6] & 0xFF);
                        return len < 43 ? 0 : (len - 43);
                    }
                }).build();
        connectionManager = OkSocket.open(info).option(options);
        // The receiver is registered before any connect, so the first read already reaches the
        // dispatcher.
        connectionManager.registerReceiver(socketAdapter);
    }

    private SocketActionAdapter socketAdapter = new SocketActionAdapter() {
        // Connection success, loss and failure on this link are not passed to any listener.
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {}

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {}

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {}

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            // The listener is looked up on each read, so a setListener on RobotConnection applies
            // here at once; a null listener is handled by the dispatcher.
            MessageDispatcher.getInstance().dispatch(
                    data.getBodyBytes(),
                    data.getHeadBytes(),
                    RobotConnection.getInstance().listener);
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable sendable) {}

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable sendable) {}
    };

    private SocketClient() {
        initConnection();
    }

    public static SocketClient getInstance() {
        return instance;
    }

    public void connect() {
        if (connectionManager == null) {
            initConnection();
        }
        // Only an unconnected manager is told to connect, so repeated calls do not reopen the
        // link.
        if (!connectionManager.isConnect()) {
            connectionManager.connect();
        }
    }

    public void disconnect() {
        if (connectionManager == null) {
            return;
        }
        // The manager is kept after disconnecting, so a later connect reuses it.
        connectionManager.disconnect();
    }
}
