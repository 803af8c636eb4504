/*
 * Applies track choices from JsBridge on the handler's thread. Mode 0 applies track type 1, mode 1
 * sets subtitles, and any other mode applies track type 0, the type MetadataPublisher reads for
 * video details.
 */
package app.player4;

public final class TrackSelectionTask implements Runnable {
    public final JsBridge owner;
    public final int value;
    public final int mode;

    public TrackSelectionTask(final JsBridge owner, final int value, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.player.trackController.applyTrack(1,value);
                return;
            case 1:
                owner.player.setSubtitlesTrack(value);
                return;
            default:
                owner.player.trackController.applyTrack(0,value);
                return;
        }
    }

}
