package app.breastfeeding;

import com.zennezo.feeding.LiquidVolumeView;

/**
 * Interface definition for a callback to be invoked when volume has been changed.
 */
public interface VolumeChangeListener {

    void onVolumeChanged(LiquidVolumeView view, double volume);

}
