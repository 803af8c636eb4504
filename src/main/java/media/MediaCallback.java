/*
 * Image-load callback handed to the artwork download task, holding the notification controller
 * that started that download.
 */
package media;

import ads2.ImageLoadCallback;

public final class MediaCallback implements ImageLoadCallback {
    public final MediaNotificationController controller;
    
    public MediaCallback(MediaNotificationController controller) {
        this.controller = controller;
    }
}
