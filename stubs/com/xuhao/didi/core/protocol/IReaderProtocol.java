// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/** Tells the reader how long a frame's header is, and its body's length from that header. */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
