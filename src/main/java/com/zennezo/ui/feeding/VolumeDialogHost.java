package com.zennezo.ui.feeding;

/**
 * Required of whatever hosts VolumeDialogFragment. The dialog reads the unit from it.
 */
public interface VolumeDialogHost {
    VolumeUnit getVolumeUnit();
    VolumeDialogListener getVolumeListener();
}
