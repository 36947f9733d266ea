// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.core.iocore.interfaces;

/** Something that can be written to a link: the bytes it gives. */
public interface ISendable {
    byte[] parse();
}
