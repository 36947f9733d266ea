// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/** One link to one address, which can be connected again after it ends. */
public interface IConnectionManager {
    IConnectionManager option(OkSocketOptions options);

    void registerReceiver(SocketActionAdapter adapter);

    /** Connects in the background; the receivers hear of success or failure. */
    void connect();

    void disconnect();

    boolean isConnect();

    /** Dropped while the link is down. */
    void send(ISendable sendable);

    PulseManager getPulseManager();
}
