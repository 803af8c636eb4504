/*
 * Cancels its stream, then sends at most one outstanding ping on the stream's connection. Under
 * the connection's lock it raises the ping counter and sets a pong deadline. The write itself is
 * handed to the connection's writer queue.
 */
package app.consent;

import app.callbacks.RunnableTask;
import app.task.TaskRunnable;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;

import java.net.SocketTimeoutException;

import kotlin.Unit;

public final class PingTask extends TaskRunnable {
    public final Stream stream;

    public PingTask(Stream stream) {
        this.stream = stream;
    }

    @Override
    public void execute() {
        Stream stream = this.stream;
        stream.closeLater(ErrorCode.CANCEL);
        Connection connection = stream.connection;
        synchronized (connection) {
            long received = connection.pongsReceived;
            long sent = connection.pingsSent;
            // An earlier ping still awaits its pong, so no second ping is sent.
            if (received < sent) {
                return;
            }
            connection.pingsSent = sent + 1;
            // The deadline is one second (10^9 ns) from now.
            connection.pongDeadlineNanos = System.nanoTime() + 1000000000;
            Unit unit = Unit.INSTANCE;
        }
        // Scheduled with zero delay, after the lock has been released.
        connection.writerQueue.schedule(new RunnableTask(b_2.o(new StringBuilder(), connection.connectionName, " ping"), connection, 3), 0L);
    }

    /**
     * exit() is inherited; a true result is reported as a socket timeout.
     */
    public final void throwIfTimedOut() throws SocketTimeoutException {
        if (exit()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
