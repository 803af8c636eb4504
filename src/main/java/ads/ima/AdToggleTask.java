package ads.ima;

/**
 * Action 0 pauses and any other value mutes. The single boolean is the pause flag in one case and
 * the mute flag in the other.
 */
public final class AdToggleTask implements Runnable {

    public final boolean muted;
    public final int action;
    public final ImaJsBridge bridge;

    public AdToggleTask(ImaJsBridge bridge, boolean muted, int action) {
        this.action = action;
        this.bridge = bridge;
        this.muted = muted;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                pause();
                break;

            default:
                mute();
                break;

        }
    }

    private void mute() {
        AdsController request = bridge.adSession;
        if (request != null) {
            request.adsPlayer.setMuted(muted);
        }
    }

    private void pause() {
        AdsController request = bridge.adSession;
        if (request != null) {
            request.setAdPaused(muted);
        }
    }
}
