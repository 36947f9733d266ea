package com.selvirix.baseagv.codec;

import com.selvirix.baseagv.proto.Robot;

import java.util.Arrays;

/**
 * 封包：0xEE 0xAA 消息类型(1) 帧长(4) 原始内容长度(4，最高位为加密标志) md5(32) 内容
 */
public class PacketFramer {
    /**
     * Types 250 to 252 are never encrypted, whatever else needsEncryption checks.
     */
    private static boolean isReservedType(int t) {
        return t == 250 || t == 251 || t == 252;
    }
    private static boolean needsEncryption(int type) {
        if (isReservedType(type)) return false;   // 先排除保留区
        return type == 2;                         // 只有 2 需要加密
    }
    public static byte[] buildMessageFrame(Robot.Message msg, int type) {
        return buildFrame(msg.toByteArray(),type);
    }

    /**
     * A frame is a 43-byte header plus the payload; a 10-byte unencrypted payload gives a total
     * length of 53. Only the low 8 bits of type are sent.
     */
    public static byte[] buildFrame(byte[] raw,int type) {
        byte[] typeBytes  = new byte[]{(byte) type};
        // 原始内容长度取加密前的长度
        byte[] rawLen = intToBytes(raw.length);
        if (needsEncryption(type)) {
            raw = encrypt(raw);                 // 只在需要的消息里加密
            // The top bit of the first length byte marks encryption. The length itself stays the
            // size before encryption.
            rawLen[0] = (byte) (rawLen[0] & 0xFF | 0x80);
        }
        // 帧总长度
        int totalLen = 2 + 1 + 4 + 4 + 32 + raw.length;
        byte[] allLen = intToBytes(totalLen);
        byte[] header = new byte[]{(byte) 0xEE, (byte) 0xAA};
        return concat(header,typeBytes,allLen,rawLen,Md5Hex.md5Hex(raw),raw);
    }

    private static byte[] encrypt(byte[] raw) {
        return PayloadCipher.encrypt("CHANGEME", raw);//加密算法执行
    }

    /**
     * Big-endian: most significant byte first.
     */
    private static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    private static byte[] concat(byte[]... dataChunks) {
        int totalSize = Arrays.stream(dataChunks).mapToInt(c -> c.length).sum();
        byte[] result = new byte[totalSize];
        int pos = 0;
        for (byte[] chunk : dataChunks) {
            System.arraycopy(chunk, 0, result, pos, chunk.length);
            pos += chunk.length;
        }
        return result;
    }
}
