/*
 * Checks the install referrer receiver two ways. A direct onReceive with an unrelated action must
 * store nothing, and the store's install broadcast, sent through the system, must reach the
 * receiver the manifest registers and store its referrer string unchanged.
 */
package com.zennezo.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store's install broadcast reaches the receiver that the manifest registers, and its referrer
 * is kept for the analytics SDK; other broadcasts to the receiver keep nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReferrerReceiverTest {

    @Test
    public void keepsTheReferrerOfTheInstallBroadcastOnly() {
        // The plain Application from the Config annotation is used, so the app's own application
        // class does not run before the broadcast.
        Context context = RuntimeEnvironment.getApplication();
        // The receiver's store, in which the referrer is looked up under installReferrer in this
        // private preferences file.
        SharedPreferences prefs = context.getSharedPreferences("AdobeMobile", Context.MODE_PRIVATE);

        // Called directly, past the manifest's filters, so only the receiver's own handling can
        // keep this action's referrer from being stored.
        new InstallReferrerReceiver().onReceive(context,
                new Intent("com.example.OTHER").putExtra("referrer", "utm_source=other"));
        assertNull(prefs.getString("installReferrer", null));

        // Naming this app's package addresses the broadcast to its manifest receivers instead of
        // leaving it implicit.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=launch"));
        // Robolectric delivers broadcasts on the main looper, so idling it runs onReceive before
        // the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store&utm_campaign=launch", prefs.getString("installReferrer", null));
    }
}
