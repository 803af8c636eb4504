/*
 * Lifecycle contract for typed tasks that can be prepared, finished, cancelled and checked for
 * completion.
 */
package app.tasks;

public interface Task2 {
    int getType();

    void finish();

    void cancel();

    void prepare();

    boolean isComplete();
}
