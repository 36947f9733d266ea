// Replacement for the OkSocket client, which no registry here serves: only what this SDK calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a link's pulse every pulseFrequency seconds while the link is up. Each feed() clears the
 * count of unanswered pulses; when it reaches pulseFeedLoseTimes the link ends.
 */
public class PulseManager {
    /**
     * All managers share this one daemon thread in this stub, whereas OkSocket gives each
     * PulseManager its own pulse thread.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "pulse");
        thread.setDaemon(true);
        return thread;
    });
    private final ConnectionManager manager;
    private IPulseSendable sendable;
    private ScheduledFuture<?> task;
    private int lost;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Starts pulsing, from nought unanswered; does nothing while the link is down. */
    public synchronized void pulse() {
        dead();
        if (manager.isConnect() && sendable != null) {
            // This stub reads the period in seconds, whereas OkSocket counts its pulse frequency
            // in milliseconds.
            task = TIMER.scheduleAtFixedRate(this::beat, 0, manager.options.pulseFrequency, TimeUnit.SECONDS);
        }
    }

    public synchronized void feed() {
        lost = 0;
    }

    public synchronized void dead() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        lost = 0;
    }

    private void beat() {
        int unanswered;
        synchronized (this) {
            unanswered = lost++;
        }
        if (unanswered >= manager.options.pulseFeedLoseTimes) {
            manager.close(manager.socket, new IOException(unanswered + " pulses unanswered"));
        } else {
            manager.sendPulse(sendable);
        }
    }
}
