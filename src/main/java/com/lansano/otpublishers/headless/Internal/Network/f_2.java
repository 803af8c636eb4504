package com.lansano.otpublishers.headless.Internal.Network;

import android.content.Context;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zennezo.utils.FeedState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Several small roles share this class; {@link #kind} tells which one an instance plays. Kind 11
 * records timed steps: {@link #b} is the tag, {@link #c} the marks (elapsed realtime in ms) and
 * {@link #d} the label of each mark, index for index. Kind 12 watches the notification permission of
 * the app and of the channels in {@link #c} for the notification settings screens: {@link #b} is
 * the application context, {@link #d} the last state they saw (they set it).
 */
public final class f_2 {

    public final int kind;
    public Object b;
    public Object c;
    public Object d;

    /**
     * flag is ignored; the slots start empty.
     */
    public f_2(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 7, the date pickers' converter: {@link #d} is the pickers' time zone (UTC), in which
     * {@link #W0} gives a local date.
     */
    public f_2(int kind) {
        this.kind = kind;
        if (kind == 7) {
            this.d = TimeZone.getTimeZone("UTC");
        }
    }

    /**
     * Kind 12, for the given notification channel ids.
     */
    public f_2(Context context, String[] channelIds) {
        this.kind = 12;
        this.b = context.getApplicationContext();
        this.c = channelIds;
    }

    /**
     * Kind 12: the current state. A channel that does not exist (yet) counts as on.
     */
    public FeedState R0() {
        NotificationManagerCompat manager = NotificationManagerCompat.from((Context) b);
        LinkedHashMap<String, Boolean> permissions = new LinkedHashMap<>();
        for (String channelId : (String[]) c) {
            NotificationChannelCompat channel = manager.getNotificationChannelCompat(channelId);
            permissions.put(channelId, channel == null
                    || channel.getImportance() != NotificationManagerCompat.IMPORTANCE_NONE);
        }
        return new FeedState(manager.areNotificationsEnabled(), permissions);
    }

    /**
     * Adds a mark at the current time with its label. The first mark, usually with a null label,
     * is the baseline the others are measured from.
     */
    @SuppressWarnings("unchecked")
    public void L(String label) {
        ((ArrayList<Long>) c).add(SystemClock.elapsedRealtime());
        ((ArrayList<String>) d).add(label);
    }

    /**
     * Kind 7: the calendar day of a local time, as the start of that day in the pickers' time zone
     * (what the material date picker selects and bounds in).
     */
    public long W0(long localMillis) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(localMillis);
        Calendar picker = Calendar.getInstance((TimeZone) d);
        picker.clear();
        picker.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return picker.getTimeInMillis();
    }
}
