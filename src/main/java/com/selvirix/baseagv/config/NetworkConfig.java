/*
 * Mutable static endpoint defaults and session id, read when messages are built.
 */
package com.selvirix.baseagv.config;

public class NetworkConfig {
    public static String ip = "192.168.8.1";
    public static int port = 5979;
    public static long sessionId = 0;
}
