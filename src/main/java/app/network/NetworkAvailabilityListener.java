package app.network;

/**
 * Told by NetworkAvailabilityCallback when internet availability changes: true once a network with
 * internet capability is up, false once none is left.
 */
public interface NetworkAvailabilityListener {
    void onAvailabilityChanged(boolean available);
}
