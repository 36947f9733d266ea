package com.selvirix.baseagv.controllerjson;

/**
 * Generic JSON envelope for the TX2 module.
 * <p>
 * Carries a command type, a command-sequence number, and an arbitrary
 * data payload of type {@code T}.
 */
public class TX2JsonBean<T> {

    /**
     * Java defaults apply: both ints start at 0 and data at null.
     */
    public int cmd_type;
    public int seq_cmd;
    public T data;
}
