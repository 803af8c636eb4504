// Stand-in for the renamed class android.support.v4.media.session.r_2 (support-media-compat holds no such
// class): the controller that ControllerHolder keeps, and the playback-state builder that the player SDK's
// copy (media/MediaNotificationController, out of the build) reads. The built files name it only as a
// type, so no member is written.
package android.support.v4.media.session;

public class r_2 {
}
