// Stand-in for a helper of the consent SDK (not served): the string-building and map-building
// shortcuts that the app's code calls (with the preference, logging and interpolation shortcuts of
// the SDK's screens), and the page type helpers of the app's main screen (page types 1 to 10, see
// navigation.NavigationState: B gives a type's name, F reads it back, D describes it, e gives its
// bottom navigation item), the stored-flag read of its screens (z) and the spinner rows built from two
// array resources (a). Only the members those callers use.
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.qualalia.view.R;

public final class b_2 {

    /**
     * Appends both strings to the builder and returns its text.
     */
    public static String o(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * Logs {@code message + id} at {@code level} and starts a builder with {@code prefix} (the
     * name of a profile's preference file, completed by {@link #k}).
     */
    public static StringBuilder r(String message, String id, String tag, String prefix, int level) {
        OTLogger.c(level, tag, message + id);
        return new StringBuilder(prefix);
    }

    /**
     * The preferences file whose name is the builder's text followed by {@code name}.
     */
    public static SharedPreferences k(StringBuilder builder, String name, Context context, int mode) {
        builder.append(name);
        return context.getSharedPreferences(builder.toString(), mode);
    }

    /**
     * The active profile's preferences file in multi-profile mode: the builder's prefix followed by
     * the profile's file name (as {@link #k}), opened beside the default user's file {@code from}.
     * Every caller throws the result away, and none reads the profile file afterwards, so opening it
     * (which creates it when missing) is all this does; nothing is copied from {@code from}.
     */
    public static SharedPreferences y(StringBuilder builder, String name, Context context, int mode,
                                      SharedPreferences from) {
        return k(builder, name, context, mode);
    }

    /**
     * The preferences file {@code name}; {@code checked} must not be null (its parameter name is
     * {@code argument}).
     */
    public static SharedPreferences j(Object checked, String argument, Context context, String name, int mode) {
        if (checked == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + argument);
        }
        return context.getSharedPreferences(name, mode);
    }

    /**
     * Logs an error from {@code tag}: what failed and the failure's message.
     */
    public static void w(String message, String detail, String tag) {
        OTLogger.h(tag, message + detail);
    }

    /**
     * Logs an error from {@code tag}: what failed and the exception's message.
     */
    public static void x(String message, Throwable error, String tag) {
        OTLogger.h(tag, message + error.getMessage());
    }

    /**
     * Appends {@code text} and {@code end} to the builder and returns its text.
     */
    public static String n(StringBuilder builder, String text, char end) {
        return builder.append(text).append(end).toString();
    }

    /**
     * Appends {@code value} and {@code end} to the builder and returns its text.
     */
    public static String n(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    /**
     * The value {@code fraction} of the way from {@code from} to {@code to}:
     * {@code (to - from) * fraction + from}.
     */
    public static float i(float to, float from, float fraction, float start) {
        return (to - from) * fraction + start;
    }

    /**
     * A map sized for the expected number of entries, holding the first two key and value pairs.
     */
    public static java.util.HashMap<String, Object> s(String key1, String value1, String key2, String value2, int expectedSize) {
        java.util.HashMap<String, Object> map = new java.util.HashMap<>((int) (expectedSize / .75f) + 1);
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    private static final String[] PAGE_NAMES = {
            "TODAY", "OFFERS", "MAMA_INFO", "TRACK", "PREGNANCY",
            "COMMUNITY", "TOOLS", "EXPLORE", "ASSISTANT", "PROFILE"
    };

    /**
     * The name of a page type, as MainActivity writes it into its open-page extra.
     *
     * @throws NullPointerException for 0 (no page)
     */
    public static String B(int pageType) {
        if (pageType == 0) {
            throw new NullPointerException("No page");
        }
        return PAGE_NAMES[pageType - 1];
    }

    /**
     * The page type of a name written by {@link #B}.
     *
     * @throws IllegalArgumentException for any other name
     */
    public static int F(String name) {
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            if (PAGE_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No page named " + name);
    }

    /**
     * The page type for messages and tags; "null" for 0.
     */
    public static String D(int pageType) {
        return pageType == 0 ? "null" : B(pageType);
    }

    /**
     * The bottom navigation item that shows a page type. The mode's home page (types 1 to 5) is
     * the home item of every bottom menu.
     */
    public static int e(int pageType) {
        switch (pageType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return R.id.bb_menu_home;
            case 6:
                return R.id.bb_menu_saved;
            case 7:
                return R.id.bb_menu_consent;
            case 8:
                return R.id.bb_menu_explore;
            case 9:
                return R.id.bb_menu_tools;
            case 10:
                return R.id.bb_menu_registry;
            default:
                throw new NullPointerException("No page");
        }
    }

    /**
     * A stored flag of the SDK's preferences, or defValue when none is stored.
     */
    public static boolean z(boolean defValue, android.content.SharedPreferences preferences, String key) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * The rows of a spinner, one for each pair of items of two array resources: the value from
     * valuesId (kind 1 a string, kind 2 an int) and the label from labelsId. Items beyond the
     * shorter array are left out.
     */
    public static com.zennezo.utils.LabeledValue[] a(Context context, int kind, int valuesId, int labelsId) {
        android.content.res.TypedArray values = context.getResources().obtainTypedArray(valuesId);
        android.content.res.TypedArray labels = context.getResources().obtainTypedArray(labelsId);
        try {
            int count = Math.min(values.length(), labels.length());
            com.zennezo.utils.LabeledValue[] rows = new com.zennezo.utils.LabeledValue[count];
            for (int i = 0; i < count; i++) {
                Object value = kind == 2 ? (Object) values.getInt(i, 0) : values.getString(i);
                rows[i] = new com.zennezo.utils.LabeledValue(value, labels.getString(i));
            }
            return rows;
        } finally {
            values.recycle();
            labels.recycle();
        }
    }

    /**
     * Adds a row of {@code viewType} with {@code id} and {@code value} to an adapter's row list
     * (the profile dropdown's radio, divider and button rows).
     */
    public static void u(int viewType, Object value, long id, java.util.List items) {
        items.add(new app.adapter2.PositionItem(viewType, id, value));
    }

    /**
     * Gives the list a vertical linear layout: each of its five callers sets the adapter and the
     * decorations but no layout manager, without which a RecyclerView lays out nothing.
     */
    public static void v(androidx.recyclerview.widget.RecyclerView list) {
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
    }
    /**
     * The discussion list's expand state (1 expanded, any other value collapsed) as the text its
     * saved state keeps; {@link #G} reads it back. Only CommunityMessagesLinearFragment writes and
     * reads it, so the state's number is kept as its decimal text.
     */
    public static String C(int state) {
        return Integer.toString(state);
    }

    /**
     * The expand state written by {@link #C}.
     *
     * @throws NumberFormatException for any other text (the caller then keeps its default)
     */
    public static int G(String text) {
        return Integer.parseInt(text);
    }

    /**
     * A reported message's type (1 a post, 2 a comment) as the text of the report screen's
     * message-type extra; {@link #E} reads it back. Only the report screen's argument builders
     * write it, so the type's number is kept as its decimal text.
     */
    public static String A(int messageType) {
        return Integer.toString(messageType);
    }

    /**
     * The message type written by {@link #A}; 0 (neither a post nor a comment) when the extra is
     * missing or holds any other text.
     */
    public static int E(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
