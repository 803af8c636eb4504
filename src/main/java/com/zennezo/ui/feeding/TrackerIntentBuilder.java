package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.activity.Activity2;

/**
 * Builds the intent that opens {@link TrackerActivity}: which screens it shows (the
 * EXTRA_ENTRY_TYPE flags, 7 by default), for which user and child, and the arguments that it hands
 * to those screens' fragments (EXTRA_FRAGMENT_ARGS).
 */
public final class TrackerIntentBuilder {

    /** The intent's extras: the user and child ids and whatever a caller adds. */
    public final Bundle extras = new Bundle();
    /** The arguments of the screens' fragments; sent only when not empty. */
    public final Bundle data = new Bundle();
    public int screenType = 7;

    /** Puts the user's and the child's local ids, as TrackerActivity and its fragments read them. */
    public static void putTimeRange(@NonNull Bundle out, long userLocalId, long childLocalId) {
        out.putLong(TrackerActivity.EXTRA_USER_LOCAL_ID, userLocalId);
        out.putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, childLocalId);
    }

    /** The same as {@link #putTimeRange}, for a child picked by the user. */
    public static void putChild(@NonNull Bundle out, long userLocalId, long childLocalId) {
        putTimeRange(out, userLocalId, childLocalId);
    }

    /** Puts the first and last day that a history screen shows. */
    public static void setRange(@NonNull Bundle args, long start, long end) {
        args.putLong(TrackerActivity.EXTRA_START_DATE_MS, start);
        args.putLong(TrackerActivity.EXTRA_HISTORY_DATE_MS, end);
    }

    /** The screens to show, as TrackerActivity's entry flags. */
    public void setScreenType(int flags) {
        screenType = flags;
    }

    /**
     * Opened on demand from another screen (an article's button): after saving, the tracker does not
     * go on to the history (TrackerActivity's EXTRA_SUPPRESS_OPEN_HISTORY).
     */
    public void setScreenOnDemand(boolean onDemand) {
        extras.putBoolean(TrackerActivity.EXTRA_SUPPRESS_OPEN_HISTORY, onDemand);
    }

    /**
     * The new-entry screen of one activity type: 1 the breastfeeding timer, 2 bottle, 3 pumping,
     * 4 diaper, 5 sleep, the journal's 9 symptoms, 10 to 13 entries (which read the type from their
     * arguments) and 14 weight, any other type the generic entry, which reads it likewise.
     */
    public void setActivityType(int activityType) {
        switch (activityType) {
            case 9:
                screenType = 32768;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                screenType = 131072;
                data.putInt(ActivityTrackerFragment.ACTIVITY_TYPE_KEY, activityType);
                break;
            case 14:
                screenType = 524288;
                break;
            case 1:
                screenType = 1;
                break;
            case 2:
                screenType = 2;
                break;
            case 3:
                screenType = 4;
                break;
            case 4:
                screenType = 256;
                break;
            case 5:
                screenType = 4096;
                break;
            default:
                screenType = 1024;
                data.putInt(ActivityTrackerFragment.ACTIVITY_TYPE_KEY, activityType);
                break;
        }
    }

    /**
     * The edit screen of an entry: its user and child, the entry itself (EXTRA_ITEM, in the
     * fragment arguments) and the edit flag of its type (32 breastfeeding, 64 bottle, 128 pumping,
     * 512 diaper, 8192 sleep, the journal's 65536 symptoms, 262144 entries (10 to 13) and 1048576
     * weight, 2048 any other).
     */
    public void setActivity(@NonNull Activity2 entry) {
        putTimeRange(extras, entry.userLocalId, entry.childId);
        data.putParcelable(TrackerActivity.EXTRA_ITEM, entry);
        switch (entry.getType()) {
            case 9:
                screenType = 65536;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                screenType = 262144;
                break;
            case 14:
                screenType = 1048576;
                break;
            case 1:
                screenType = 32;
                break;
            case 2:
                screenType = 64;
                break;
            case 3:
                screenType = 128;
                break;
            case 4:
                screenType = 512;
                break;
            case 5:
                screenType = 8192;
                break;
            default:
                screenType = 2048;
                break;
        }
    }

    /**
     * The arguments of the screens' fragments, to add to (the capacity is the number of arguments a
     * caller means to add).
     */
    @NonNull
    public Bundle getOrCreateExtras(int capacity) {
        return data;
    }

    /**
     * The journal's timeline: the tracker's history tabs (16384), opened on their timeline page.
     */
    public void openTimeline() {
        screenType = 16384;
        data.putInt(FeedingTabsFragment.Companion.getSELECTION_EXTRA(), 1);
    }

    @NonNull
    public Intent buildIntent(@NonNull Context context) {
        Intent intent = new Intent(context, TrackerActivity.class);
        intent.putExtras(extras);
        intent.putExtra(TrackerActivity.EXTRA_ENTRY_TYPE, screenType);
        if (!data.isEmpty()) {
            intent.putExtra(TrackerActivity.EXTRA_FRAGMENT_ARGS, new Bundle(data));
        }
        return intent;
    }
}
