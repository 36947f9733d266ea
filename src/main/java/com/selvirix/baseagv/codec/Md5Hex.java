/*
 * Computes the MD5 digest of a byte array and returns it as bytes, two per digest byte, taken from
 * a 16-entry nibble table, so the 16-byte digest yields 32 bytes; any exception, including one
 * from a null input, makes it return null.
 */
package com.selvirix.baseagv.codec;

import java.security.MessageDigest;

public class Md5Hex {

    public static byte[] md5Hex(byte[] bytes) {
        byte[] hexDigits = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
                0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };
        byte[] buf;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes, 0, bytes.length);
            byte[] md = mdTemp.digest();
            int j = md.length;
            buf = new byte[j * 2];
            int k = 0;
            for (int j1 = 0; j1 < j; j1++) {
                byte byte0 = md[j1];
                // The high nibble comes first, then the low one. The mask is required because the
                // byte is sign-extended to int: 0xAB becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA,
                // and & 0xf gives index 10.
                buf[k++] = hexDigits[(byte0 >>> 4 & 0xf)];
                buf[k++] = hexDigits[(byte0 & 0xf)];

            }
            return buf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
