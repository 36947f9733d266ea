// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client;

/** The address a manager connects to. */
public class ConnectionInfo {
    private final String ip;
    private final int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
