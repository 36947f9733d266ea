// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {
    /** A new manager for that address; nothing is connected until its connect(). */
    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManager(info);
    }
}
