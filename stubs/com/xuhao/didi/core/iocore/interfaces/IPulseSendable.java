// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.core.iocore.interfaces;

/** What the pulse manager writes on each pulse. */
public interface IPulseSendable extends ISendable {
}
