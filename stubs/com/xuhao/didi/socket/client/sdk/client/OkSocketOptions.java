// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

/** A link's settings; pulseFrequency is in seconds. */
public class OkSocketOptions {
    public final int connectTimeoutSecond;
    public final int maxReadDataMB;
    public final long pulseFrequency;
    public final int pulseFeedLoseTimes;
    public final IReaderProtocol readerProtocol;

    private OkSocketOptions(Builder b) {
        connectTimeoutSecond = b.connectTimeoutSecond;
        maxReadDataMB = b.maxReadDataMB;
        pulseFrequency = b.pulseFrequency;
        pulseFeedLoseTimes = b.pulseFeedLoseTimes;
        readerProtocol = b.readerProtocol;
    }

    public static class Builder {
        private int connectTimeoutSecond = 3;
        private int maxReadDataMB = 5;
        private long pulseFrequency = 1;
        private int pulseFeedLoseTimes = 5;
        /**
         * Null unless set, unlike OkSocket, whose options default to its
         * DefaultNormalReaderProtocol; with no protocol here, the first read throws and the link
         * closes at once.
         */
        private IReaderProtocol readerProtocol;

        /** The only reconnection there is: none, a dropped link stays down. */
        public Builder setReconnectionManager(NoneReconnect reconnect) {
            return this;
        }

        public Builder setConnectTimeoutSecond(int seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setMaxReadDataMB(int mb) {
            maxReadDataMB = mb;
            return this;
        }

        public Builder setPulseFrequency(long seconds) {
            pulseFrequency = seconds;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int times) {
            pulseFeedLoseTimes = times;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            readerProtocol = protocol;
            return this;
        }

        public OkSocketOptions build() {
            return new OkSocketOptions(this);
        }
    }
}
