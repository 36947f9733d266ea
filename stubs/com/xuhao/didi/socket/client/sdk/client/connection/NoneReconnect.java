// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

/** No reconnection: a dropped link stays down until connect() is called again. */
public class NoneReconnect {
}
