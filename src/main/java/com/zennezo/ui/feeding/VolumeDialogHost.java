/*
 * Parent of a volume dialog: supplies the display unit and listener.
 */
package com.zennezo.ui.feeding;

public interface VolumeDialogHost {
    LiquidUnit getVolumeUnit();
    VolumeDialogListener getVolumeListener();
}
