package media;

/**
 * Base of the player's advertising configs and of their builders. It holds the ad client the
 * config is for (1 VAST, 2 IMA, 3 IMA DAI, as JsonMapper reads and writes it). A builder starts
 * with a client and build() gives the config; a built config copies the client from its builder,
 * and building it again gives the config itself.
 */
public abstract class MediaSource2 {

    public int mediaSourceType;

    /** A builder's start: marker is unused, client the ad client it builds for. */
    public MediaSource2(byte marker, int client) {
        mediaSourceType = client;
    }

    /** A config built from builder. */
    public MediaSource2(MediaSource2 builder) {
        mediaSourceType = builder.mediaSourceType;
    }

    public MediaSource2 build() {
        return this;
    }
}
