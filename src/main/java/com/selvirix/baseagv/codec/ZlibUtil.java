/*
 * Compresses and decompresses whole byte arrays in zlib format with java.util.zip, collecting
 * output in a ByteArrayOutputStream. Null or empty input gives an empty array. If an exception
 * occurs, the input is returned unchanged rather than thrown, so a failed call hands back the
 * original bytes.
 */
package com.selvirix.baseagv.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {
    //压缩
    public static byte[] compress(byte[] data)
    {
        byte[] output = new byte[0];
        if(data == null || data.length == 0)
            return output;

        Deflater compresser = new Deflater();

        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            // All input is supplied before finish(), so deflating into this 1 MiB buffer
            // repeatedly drains every compressed byte and the loop ends once finished() is true.
            byte[] buf = new byte[1048576];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            output = data;
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // end() frees the native zlib memory; it sits after the try, so it runs on both the normal
        // path and the caught-exception path.
        compresser.end();
        return output;
    }
    //解压缩
    public static byte[] decompress(byte[] data) {
        byte[] output = new byte[0];

        if(data == null || data.length == 0)
            return output;

        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                o.write(buf, 0, i);
                // All input is already set, so a zero return means inflate needs more input or a
                // dictionary, as with truncated data; without this break the loop would never end,
                // and the bytes inflated so far are returned instead.
                if(i == 0)
                    break;
            }
            output = o.toByteArray();
        } catch (Exception e) {
            output = data;
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        decompresser.end();
        return output;
    }
}
