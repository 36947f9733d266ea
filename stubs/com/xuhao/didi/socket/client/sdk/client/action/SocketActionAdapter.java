// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

/** A link's events; each does nothing until overridden. */
public abstract class SocketActionAdapter {
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {}

    /** e is null when disconnect() ended the link. */
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {}

    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {}

    public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {}

    public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {}

    public void onPulseSend(ConnectionInfo info, IPulseSendable data) {}
}
