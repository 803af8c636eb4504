/*
 * Adds getTrackingName to Trackable for items that supply a tracking name.
 */
package app.tracking4;

public interface TrackableItem extends Trackable {
    String getTrackingName();
}
