/*
 * Final subclass of TaskQueue that adds no members of its own.
 */
package app.dispatch9;

public final class IoDispatcher2 extends app.queue.TaskQueue {
}
