/*
 * Handler with two roles chosen by the constructor. Mode 0 runs on the main looper, holds a
 * FullscreenController weakly, and hides its UI on message 1. Mode 1 uses the calling thread's
 * looper and dispatches dialog messages whose payload is in msg.obj.
 */
package com.zennezo.utils;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakActivityHandler extends Handler {

    public WeakReference ownerRef;
    public final int mode;

    public WeakActivityHandler(FullscreenController owner) {
        super(Looper.getMainLooper());

        this.mode = 0;

        ownerRef = new WeakReference<>(owner);
    }

    public WeakActivityHandler() {
        this.mode = 1;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (this.mode) {
            case 0:
                FullscreenController owner = (FullscreenController) ownerRef.get();
                if (owner != null) {
                    switch (msg.what) {
                        case 1:
                            // Skipped when the activity has no action bar, because
                            // onVisibilityChanged shows or hides it.
                            if (owner.actionBar != null) {
                                owner.onVisibilityChanged(false);
                            }
                            break;
                    }
                }
                break;
            default:
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ownerRef.get(), msg.what);
                        break;
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
                break;
        }
    }
}
