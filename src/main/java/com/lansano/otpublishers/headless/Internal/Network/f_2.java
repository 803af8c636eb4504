package com.lansano.otpublishers.headless.Internal.Network;

import android.content.Context;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lansano.otpublishers.headless.Internal.Preferences.c_2;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.zennezo.utils.FeedState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Several small roles share this class; {@link #kind} tells which one an instance plays. Kind 11
 * records timed steps: {@link #b} is the tag, {@link #c} the marks (elapsed realtime in ms) and
 * {@link #d} the label of each mark, index for index. Kind 12 watches the notification permission of
 * the app and of the channels in {@link #c} for the notification settings screens: {@link #b} is
 * the application context, {@link #d} the last state they saw (they set it). Kind 1 reads the
 * consent SDK's stored data for the SDK's screens and the consent helpers: {@link #b} is the
 * default user's preferences holder (a Preferences.c_2 over "OTT_DEFAULT_USER"), {@link #c} the
 * application context.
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
     * A row of three values (BabySizeCursorHelper builds kind 25, a baby-size row: {@link #b} the
     * week's Section, {@link #c} its Item, {@link #d} the sponsor Tag or null). flag is ignored.
     */
    public f_2(int kind, Object b, Object c, Object d, boolean flag) {
        this.kind = kind;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * Kind 1 (the consent SDK's stored data) is the only kind built from a context and a number.
     */
    public f_2(Context context, int kind) {
        if (kind != 1) {
            throw new IllegalArgumentException("Unknown kind " + kind);
        }
        this.kind = 1;
        this.b = new c_2(context, "OTT_DEFAULT_USER");
        this.c = context.getApplicationContext();
    }

    /**
     * Kind 1: the stored consent of a purpose group (1 given, 0 denied, -1 none). The group statuses
     * the SDK's screens keep ("OTT_CONSENT_STATUS") come first; a group without an entry there has
     * the status the SDK itself saved for it.
     */
    public int i(String groupId) {
        if (groupId == null) {
            return -1;
        }
        String statuses = ((c_2) b).e().getString("OTT_CONSENT_STATUS", "");
        if (statuses != null && !statuses.isEmpty()) {
            try {
                JSONObject stored = new JSONObject(statuses);
                if (stored.has(groupId)) {
                    return stored.optInt(groupId, -1);
                }
            } catch (JSONException e) {
                // Unreadable screen data: the SDK's own saved status decides.
            }
        }
        return new OTPublishersHeadlessSDK((Context) c).getConsentStatusForGroupId(groupId);
    }

    /**
     * Kind 1: whether the downloaded template is the IAB TCF v2 one (the flag the SDK stores with
     * its data), which the IAB-only steps (vendor counts, stack keys) need.
     */
    public boolean O0() {
        return ((c_2) b).e().getBoolean("IS_IAB2_V2_TEMPLATE_FLAG", false);
    }

    /**
     * Kind 7, the date pickers' converter: {@link #d} is the pickers' time zone (UTC), in which
     * {@link #W0} gives a local date. Kind 6, the timeline's date headers' formats
     * (DateRangeViewHolder): {@link #b} a day of a month, {@link #c} the day alone (the end of a
     * range within one month), {@link #d} the whole date.
     */
    public f_2(int kind) {
        this.kind = kind;
        if (kind == 7) {
            this.d = TimeZone.getTimeZone("UTC");
        }
        if (kind == 6) {
            this.b = new java.text.SimpleDateFormat("MMMM d", java.util.Locale.getDefault());
            this.c = new java.text.SimpleDateFormat("d", java.util.Locale.getDefault());
            this.d = new java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.getDefault());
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
     * Copies the date and time fields of from (a date picker's selection, midnight UTC) into to, in
     * to's own zone, so that the picked day stays the same day.
     */
    public static void e0(Calendar from, Calendar to) {
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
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

    /**
     * Kind 13, the wheel date picker's range (WheelDatePicker): {@link #c} is a Calendar at the
     * first moment, {@link #d} a Calendar at the last; {@link #s0} and {@link #m0} list the months
     * and days of the range.
     */
    public f_2(long minMillis, long maxMillis) {
        this.kind = 13;
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minMillis);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(maxMillis);
        this.c = min;
        this.d = max;
    }

    /**
     * Kind 13: the months (Calendar.MONTH values, ascending) of the year that lie in the range; all
     * twelve for a year strictly inside it, none for a year outside it.
     */
    public java.util.List<Integer> s0(int year) {
        Calendar min = (Calendar) c;
        Calendar max = (Calendar) d;
        java.util.List<Integer> months = new ArrayList<>();
        if (year < min.get(Calendar.YEAR) || year > max.get(Calendar.YEAR)) {
            return months;
        }
        int first = year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) : Calendar.JANUARY;
        int last = year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) : Calendar.DECEMBER;
        for (int m = first; m <= last; m++) {
            months.add(m);
        }
        return months;
    }

    /**
     * Kind 13: the days of the month (month a Calendar.MONTH value) of the year that lie in the
     * range, ascending; none when the month is outside it.
     */
    public java.util.List<Integer> m0(int month, int year) {
        Calendar min = (Calendar) c;
        Calendar max = (Calendar) d;
        java.util.List<Integer> days = new ArrayList<>();
        if (!s0(year).contains(month)) {
            return days;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        int first = 1;
        int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == min.get(Calendar.YEAR) && month == min.get(Calendar.MONTH)) {
            first = min.get(Calendar.DAY_OF_MONTH);
        }
        if (year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH)) {
            last = max.get(Calendar.DAY_OF_MONTH);
        }
        for (int day = first; day <= last; day++) {
            days.add(day);
        }
        return days;
    }

    /**
     * Kind 14, a message's reaction picker (BadgeResolver.createMessagePopup): {@link #b} is the
     * picker's popup window, {@link #d} hears the picked reaction (a ValueCallback of Reaction). A
     * pick closes the popup.
     */
    @SuppressWarnings("unchecked")
    public void K(android.view.View view, app.feed.model.Reaction reaction) {
        ((android.widget.PopupWindow) b).dismiss();
        ((android.webkit.ValueCallback<app.feed.model.Reaction>) d).onReceiveValue(reaction);
    }
}
