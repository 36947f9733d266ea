/*
 * Gives subclasses one static path that hands raw bytes to the shared RobotConnection.
 */
package com.selvirix.baseagv.base;

import com.selvirix.baseagv.net.RobotConnection;

public class BaseAgvManager {

    /**
     * 发送消息
     *
     * @param msg 发送的内容
     */
    public static void sendMessage(byte[] msg) {
        RobotConnection.getInstance().send(msg);
    }

}
