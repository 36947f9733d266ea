/*
 * Turns every RobotListener call into a queued array of method name and arguments through a
 * dynamic proxy. Tests need no listener class of their own and can wait with until for callbacks
 * in arrival order.
 */
package com.selvirix.baseagv;

import com.selvirix.baseagv.impl.RobotListener;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** An app's RobotListener that queues each callback as {name, args...}. */
class Recorder {
    final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    final RobotListener listener = (RobotListener) Proxy.newProxyInstance(
            RobotListener.class.getClassLoader(), new Class<?>[]{RobotListener.class}, (proxy, method, args) -> {
                // The proxy passes null args for methods without parameters, so those are recorded
                // as the name alone.
                Object[] event = new Object[1 + (args == null ? 0 : args.length)];
                event[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, event, 1, args.length);
                }
                events.add(event);
                // null serves as the result, which fits the void callbacks.
                return null;
            });

    /** The next callback of that name within 5 seconds; the names of those before it go to passed. */
    Object[] until(String name, List<String> passed) throws InterruptedException {
        // One 5-second deadline covers the whole search, not each event; skipped events are taken
        // off the queue and are lost to later calls.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Object[] event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Once time is up, poll gets a negative wait and returns null at once, so the test
            // fails with the names seen so far.
            assertNotNull(event, "no " + name + " after " + passed);
            if (event[0].equals(name)) {
                return event;
            }
            passed.add((String) event[0]);
        }
    }
}
