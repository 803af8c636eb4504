/*
 * Turns app events into analytics events through a broadcast round trip. Static helpers pack
 * values into extras and send an explicit broadcast to this receiver. onReceive then unpacks them
 * by action and dispatches an event through the TrackingManager singleton. Each action has its own
 * extra keys and event name, and the notification actions build the name from integer and topic
 * extras. Senders and the receiver must use the same keys: a missing int reads as DEFAULT_VALUE
 * and a missing string reads as null.
 */
package com.zennezo.tracking;

import app.tracking4.TrackingManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.ui.AddressCaptureType;
import com.zennezo.ui.EntryPoint;

import app.consent.util.IntentActions;

import java.util.Locale;

public class TrackingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fallback for absent integer extras. For example, a pregnancy-week notification without its
     * week produces Notification_send_pregwk0.
     */
    public static final int DEFAULT_VALUE = 0;

    public static void sendBroadcastWithExtras(Context context,
                                               String action,
                                               Bundle extras) {
        // The intent names this receiver's class, so the broadcast reaches only this component.
        // The action chooses the branch in onReceive.
        Intent intent = new Intent(context, TrackingBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public static void sendUploadImagesBroadcast(Context context,
                                                 String screenCategory,
                                                 String group,
                                                 String discussion,
                                                 int imagesCount) {

        // The screen name is not packed, so onReceive reads it as null for uploads sent through
        // this helper. onReceive sends one Upload_photo event per image, so an imagesCount of 3
        // gives three identical events and a count of 0 or less gives none.
        Bundle extras = new Bundle();
        extras.putString(IntentActions.EXTRA_SCREEN_CATEGORY, screenCategory);
        extras.putString("com.zennezo.extra.GROUP", group);
        extras.putString("com.zennezo.extra.DISCUSSION", discussion);
        extras.putInt("com.zennezo.extra.IMAGES_COUNT", imagesCount);

        sendBroadcastWithExtras(
                context,
                "com.zennezo.action.UPLOAD_IMAGES",
                extras);
    }

    /**
     * The extras of a postal-address capture broadcast: the capture type's name, which onReceive
     * reads back (none for a null type).
     */
    public static Bundle preparePostalAddressCaptureBroadcastExtras(AddressCaptureType captureType) {
        // The capacity of 1 matches the single optional entry.
        Bundle extras = new Bundle(1);
        if (captureType != null) {
            extras.putString("com.zennezo.extra.ADDRESS_CAPTURE_TYPE", captureType.name());
        }
        return extras;
    }

    /**
     * Sends the postal-address capture broadcast with the given extras (may be null) and the lead
     * source's section as the screen category.
     */
    public static void sendPostalAddressCaptureBroadcast(Context context,
                                                         String section,
                                                         Bundle extras) {
        // Copies the caller's bundle before adding the category, so the caller's extras are left
        // unchanged and a null bundle is allowed. No screen name is added here, so the event's
        // screen name comes only from the caller's extras.
        Bundle all = extras != null ? new Bundle(extras) : new Bundle(1);
        all.putString(IntentActions.EXTRA_SCREEN_CATEGORY, section);
        sendBroadcastWithExtras(context, "com.zennezo.action.POSTAL_ADDRESS_CAPTURED", all);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or an empty or missing action is ignored. An action not listed in the
        // switch dispatches nothing.
        if (intent != null) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                // The tracker is looked up once per broadcast and shared by every branch.
                final TrackingManager t = TrackingManager.getInstance(context);

                switch (action) {
                    case "com.zennezo.action.POSTAL_ADDRESS_CAPTURED":
                        String name = intent.getStringExtra(IntentActions.EXTRA_SCREEN_NAME);
                        String category = intent.getStringExtra(IntentActions.EXTRA_SCREEN_CATEGORY);
                        EntryPoint addressCaptureTracking = null;
                        // valueOf throws for a null name or a name with no matching constant. The
                        // catch leaves addressCaptureTracking null, so the event is still
                        // dispatched, just without an entry point. The name was written from an
                        // AddressCaptureType, so it resolves only when EntryPoint has a constant
                        // with the same name.
                        try {
                            String type = intent.getStringExtra("com.zennezo.extra.ADDRESS_CAPTURE_TYPE");
                            addressCaptureTracking = EntryPoint.valueOf(type);
                        } catch (final Throwable t2) {
                            // not interested
                        }
                        t.dispatchEvent(addressCaptureTracking, "Postal_address_capture",
                                t.buildScreenParams(name, category));
                        break;
                    case "com.zennezo.action.UPLOAD_IMAGES": {
                        String screenName = intent.getStringExtra(IntentActions.EXTRA_SCREEN_NAME);
                        String screenCategory = intent.getStringExtra(IntentActions.EXTRA_SCREEN_CATEGORY);
                        String group = intent.getStringExtra("com.zennezo.extra.GROUP");
                        String discussion = intent.getStringExtra("com.zennezo.extra.DISCUSSION");
                        int imagesCount = intent.getIntExtra("com.zennezo.extra.IMAGES_COUNT", 0);

                        // Each iteration sends the same parameters, so the event count equals the
                        // image count.
                        if (imagesCount > 0) {
                            for (int i = 0; i < imagesCount; ++i) {
                                t.dispatchEvent(null, "Upload_photo", t.buildDiscussionParams(
                                        screenName,
                                        screenCategory,
                                        group,
                                        discussion,
                                        null,
                                        null));
                            }
                        }
                        break;
                    }
                    case "com.zennezo.action.NOTIFICATION_POST_REG": {
                        int day = intent.getIntExtra("com.zennezo.extra.DAY", DEFAULT_VALUE);
                        String topic = intent.getStringExtra("com.zennezo.extra.TRACKING_TOPIC");

                        // Day 3 with topic feeding gives Notification_local_postreg_day_3_feeding.
                        // A null topic becomes the text null. Locale.US keeps the digits ASCII.
                        String event = String.format(Locale.US,
                                "Notification_local_postreg_day_%1$d_%2$s", day, topic);

                        t.dispatchEvent(null, event,
                                t.buildScreenParams(null, null));
                        break;
                    }
                    case "com.zennezo.action.NOTIFICATION_PREGNANCY_ADDITIONAL": {
                        int week = intent.getIntExtra(IntentActions.EXTRA_WEEK, DEFAULT_VALUE);
                        int day = intent.getIntExtra("com.zennezo.extra.DAY_OF_WEEK", DEFAULT_VALUE);

                        // Week 12 and day 4 give Notification_send_pregwk12_day4.
                        String event = String.format(Locale.US,
                                "Notification_send_pregwk%1$d_day%2$d", week, day);

                        t.dispatchEvent(null, event,
                                t.buildScreenParams(null, null));
                        break;
                    }
                    case "com.zennezo.action.NOTIFICATION_PREGNANCY_WEEK": {
                        int week = intent.getIntExtra(IntentActions.EXTRA_WEEK, DEFAULT_VALUE);

                        // expandTemplate replaces ^1 with the week, so week 20 gives
                        // Notification_send_pregwk20.
                        String event = TextUtils.expandTemplate("Notification_send_pregwk^1",
                                String.valueOf(week)).toString();

                        t.dispatchEvent(null, event,
                                t.buildScreenParams(null, null));
                        break;
                    }
                    case "com.zennezo.action.NOTIFICATION_PARENTING": {
                        int month = intent.getIntExtra("com.zennezo.extra.MONTH", DEFAULT_VALUE);
                        int week = intent.getIntExtra("com.zennezo.extra.WEEK_OFFSET", DEFAULT_VALUE);
                        String topic = intent.getStringExtra("com.zennezo.extra.TRACKING_TOPIC");

                        // Month 2, week offset 1 and topic sleep give
                        // Notification_send_postnatal_m2_wk1_sleep.
                        String event = String.format(Locale.US,
                                "Notification_send_postnatal_m%1$d_wk%2$d_%3$s", month, week, topic);

                        t.dispatchEvent(null, event,
                                t.buildScreenParams(null, null));
                        break;
                    }
                    case "com.zennezo.action.LEAVE_HEALING_MODE": {
                        String screenName = intent.getStringExtra(IntentActions.EXTRA_SCREEN_NAME);
                        String screenCategory = intent.getStringExtra(IntentActions.EXTRA_SCREEN_CATEGORY);

                        t.dispatchEvent(null, "Leave_healing_tap",
                                t.buildScreenParams(screenName, screenCategory));
                        break;
                    }
                }
            }
        }
    }
}
