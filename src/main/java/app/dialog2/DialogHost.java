/*
 * Marker interface with no methods that SkinToneDialogFragment requires of its host.
 */
package app.dialog2;

public interface DialogHost {
}
