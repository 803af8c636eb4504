/*
 * Shared counter, starting at 1, from which notification request ids are drawn.
 */
package app.notification;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationIds {

    public static final AtomicInteger requestCounter = new AtomicInteger(1);
}
