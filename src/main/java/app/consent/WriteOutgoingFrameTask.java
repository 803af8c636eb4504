/*
 * Queue item that writes one frame for a stream through the connection's writer, passing the
 * stored increment and true. If the write throws, the whole connection is failed.
 */
package app.consent;

import app.queue.TimedItem;

import java.io.IOException;

public final class WriteOutgoingFrameTask extends TimedItem {
    public final Connection connection;
    public final int streamId;
    public final int increment;

    public WriteOutgoingFrameTask(String name, Connection connection, int streamId, int increment) {
        super(name, true);

        this.connection = connection;
        this.streamId = streamId;
        this.increment = increment;
    }

    @Override
    public long getDuration() {
        Connection connection = this.connection;
        int streamId = this.streamId;
        int increment = this.increment;
        try {
            connection.writer.writeFrame(streamId, increment, true);
            // -1 comes back whether the write succeeds or fails, so the return value never carries
            // the outcome.
            return -1L;
        } catch (IOException e) {
            connection.failConnection(e);
            return -1L;
        }
    }
}
