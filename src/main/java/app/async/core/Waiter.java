/*
 * A node in a linked list of waiting threads. It holds a thread and the next node, and SENTINEL is
 * one shared instance.
 */
package app.async.core;

public final class Waiter {
    public static final Waiter SENTINEL = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter(int i) {
    }
}
