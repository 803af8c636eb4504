/*
 * Receives the volume a VolumeDialogFragment reports, with the dialog itself.
 */
package com.zennezo.ui.feeding;

public interface VolumeDialogListener {
    void onVolumeSelected(final VolumeDialogFragment dialog, double volume);
}
