/*
 * Handles Handler messages for either a messaging service or a View, holding its target only
 * through a WeakReference.
 */
package app.notification;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zennezo.notification.WteFirebaseMessagingService;

import java.lang.ref.WeakReference;

/**
 * The static class that implements the {@link android.os.Handler.Callback}
 * supplied in a weak reference to prevent resource leaks.
 */
public final class WeakCallbackHandler implements Handler.Callback {
    /**
     * The reference points to a WteFirebaseMessagingService when type is 0 and to a View when type
     * is 1.
     */
    public final WeakReference<?> reference;
    public final int type;

    public WeakCallbackHandler(WteFirebaseMessagingService service) {
        this.type = 0;
        this.reference = new WeakReference<>(service);
    }

    public WeakCallbackHandler(View v) {
        this.type = 1;
        this.reference = new WeakReference<>(v);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (type) {
            case 0: {
                // Only message what 0 flushes the batch. Other messages, or a service already
                // collected, return false.
                if (msg.what == 0) {
                    WteFirebaseMessagingService s = (WteFirebaseMessagingService) reference.get();
                    if (s != null) {
                        s.flushBatch();
                        return true;
                    }
                }
                return false;
            }
            default: {
                // Sets both the left and right padding to msg.arg1 and keeps the top and bottom
                // padding. The message counts as handled even when the view is gone.
                View v = (View) reference.get();
                if (v != null) {
                    int padding = msg.arg1;
                    v.setPadding(padding,
                            v.getPaddingTop(),
                            padding,
                            v.getPaddingBottom());
                }
                return true;
            }
        }
    }
}
