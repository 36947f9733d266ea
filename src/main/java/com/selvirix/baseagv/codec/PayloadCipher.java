/*
 * Both directions go through run, which builds a new DES/ECB/NoPadding Cipher on every call, so
 * the class holds no state; encrypt pads before running it and decrypt cuts after.
 */
package com.selvirix.baseagv.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Cipher of type-2 payloads: DES/ECB over the payload padded with zeros to whole 8-byte blocks.
 * The frame header carries the length before padding, which decrypt cuts the result back to.
 */
public class PayloadCipher {

    public static byte[] encrypt(String key, byte[] data) {
        // Rounds up to a multiple of 8 with zero bytes: 13 bytes become 16, 8 stay 8, and an empty
        // payload stays empty.
        return run(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    public static byte[] decrypt(String key, byte[] data, int length) {
        // data must be whole blocks for NoPadding; a length beyond the decrypted size pads the
        // result with zeros instead of failing.
        return Arrays.copyOf(run(Cipher.DECRYPT_MODE, key, data), length);
    }

    private static byte[] run(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // A key not valid for DES, such as one under 8 bytes, or data that is not a multiple
            // of 8 bytes, ends up here as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
