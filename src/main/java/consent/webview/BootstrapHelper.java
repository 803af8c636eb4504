package consent.webview;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.build.PendingIntentFlags;
import app.consent.ConsentStateFactory;
import app.consent.util.IntentActions;
import app.consent3.ConsentManager;
import app.consent3.ListenerManager;
import app.dialog2.ActionDialogFragment;
import app.dialog2.BaseDialogFragment;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.qualalia.view.R;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotWriter;
import com.zennezo.ui.PopupCallback;
import com.zennezo.ui.feeding.AnchoredPopupWindow;
import com.zennezo.ui.fragment.MultiCallbacks;
import com.zennezo.utils.network.NetworkUtils;

import java.util.List;

import org.json.JSONArray;

import schedule.Matcher2;

/**
 * Base of the schedule matchers (package schedule), and the shared helpers that the consent,
 * article, widget and feeding screens call: the consent state, span lookups, the feeding
 * tooltips, the sync prompt and the widgets' pending intents.
 */
public abstract class BootstrapHelper implements Matcher2 {

    /**
     * The download tracker of the video player, created once by PlayerManager under this class's
     * lock.
     */
    public static MultiCallbacks instance;

    /** The matcher family; the schedule matchers pass 21. */
    public final int type;

    public BootstrapHelper(int type) {
        this.type = type;
    }

    /**
     * The first entry that matches accepts, in list order, or null when none does.
     */
    @Override
    public Object select(List list) {
        for (Object item : list) {
            if (matches(item)) {
                return item;
            }
        }
        return null;
    }

    // Consent state.

    /**
     * The application's one consent state; the first call creates it and starts the consent SDK.
     */
    public static ListenerManager getInstance(Context context) {
        return ConsentStateFactory.create(context);
    }

    public static ListenerManager getListenerManager(Context context) {
        return getInstance(context);
    }

    public static ConsentManager getConsentManager(Context context) {
        return getInstance(context).getCallbacks();
    }

    /**
     * Makes sure the consent state exists before its consent is read or a consent form is shown.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    public static void ensureInitialized(Context context) {
        getInstance(context);
    }

    /**
     * After a sign-in: forgets the account the consent state knew, so that it reads the signed-in
     * account again.
     */
    public static void refresh(Context context) {
        ListenerManager manager = getInstance(context);
        synchronized (manager.getListenersLock()) {
            manager.setSignedIn(false);
            manager.setAccount(null);
        }
    }

    /**
     * Writes the snapshot's consents to out, one object per item (ConsentSnapshotWriter's form).
     */
    public static void writeConsents(ConsentSnapshot consents, JSONArray out) {
        ConsentSnapshotWriter.write(consents, out);
    }

    public static void putConsents(ConsentSnapshot consents, JSONArray out) {
        ConsentSnapshotWriter.write(consents, out);
    }

    public static void writeSnapshotConsents(ConsentSnapshot snapshot, JSONArray out) {
        ConsentSnapshotWriter.write(snapshot, out);
    }

    /**
     * Reads a stored snapshot object ({"Consents": [...]}) into snapshot.
     */
    public static void readSnapshot(JsonReader reader, ConsentSnapshot snapshot) throws java.io.IOException {
        ConsentSnapshotWriter.readDbJson(reader, snapshot);
    }

    /**
     * Logs message followed by value under tag, at the android.util.Log level given.
     */
    public static void log(int level, String message, String value, String tag) {
        OTLogger.c(level, tag, message + value);
    }

    public static void logMessage(int level, String message, String value, String tag) {
        log(level, message, value, tag);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    // Spans.

    /**
     * The span of kind that starts first at or after start, up to end, or null. A span that ends
     * at start (an empty one there included) is skipped, so a search from the previous span's end
     * always moves on.
     */
    public static Object nextSpan(Spanned text, Class kind, int start, int end) {
        Object[] spans = text.getSpans(start, end, kind);
        Object next = null;
        int nextStart = Integer.MAX_VALUE;
        for (Object span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart >= start && (spanEnd > start || spanStart > start) && spanStart < nextStart) {
                next = span;
                nextStart = spanStart;
            }
        }
        return next;
    }

    /**
     * Adds a piece of an article's text, in reading order.
     */
    public static void addSegment(List<Spannable> segments, Spannable segment) {
        segments.add(segment);
    }

    // Tooltips: 0 bottle volume, 1 pump volume, 3 feeding history summary, 4 the journal symptoms
    // screen's "Know more", 5 bottom navigation. Each is shown once.

    public static String getTooltipKey(int tooltip) {
        switch (tooltip) {
            case 0:
                return "feeding_b_show_tooltip";
            case 1:
                return "feeding_p_show_tooltip";
            case 3:
                return "tooltip_f_h_s_enabled";
            case 4:
                return "tooltip_j_s_enabled";
            case 5:
                return "tooltip_b_n_enabled";
            default:
                throw new UnsupportedOperationException("Unknown tooltip " + tooltip);
        }
    }

    public static boolean shouldShowTooltip(int tooltip, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(getTooltipKey(tooltip), true);
    }

    public static boolean isEnabled(int tooltip, Context context) {
        return shouldShowTooltip(tooltip, context);
    }

    public static boolean isStepEnabled(int tooltip, Context context) {
        return shouldShowTooltip(tooltip, context);
    }

    /**
     * Shows the tooltip over anchor once the anchor is laid out, marks it shown, and hands the
     * popup to callback; dismissListener hears when it closes.
     */
    public static void showTooltip(View anchor, int tooltip, PopupCallback callback,
                                   PopupWindow.OnDismissListener dismissListener) {
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) {
                return;
            }
            Context context = anchor.getContext();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(getTooltipKey(tooltip), false)
                    .apply();
            View content = LayoutInflater.from(context)
                    .inflate(R.layout.view_feeding_tracker_tooltip, null, false);
            TextView text = content.findViewById(android.R.id.text1);
            switch (tooltip) {
                case 0:
                    text.setBackgroundResource(R.drawable.tooltip_right_left);
                    text.setText(R.string.feeding_tracker_volume_analog_tooltip);
                    break;
                case 1:
                    text.setBackgroundResource(R.drawable.tooltip_top_bottom);
                    text.setText(R.string.feeding_tracker_volume_analog_tooltip);
                    break;
                case 3:
                    text.setBackgroundResource(R.drawable.bg_feeding_history_tooltip);
                    text.setText(R.string.tooltip_feeding_history_summary);
                    break;
                case 4:
                    text.setBackgroundResource(R.drawable.bg_feeding_history_tooltip);
                    text.setText(R.string.journal_symptoms_know_more_tooltip);
                    break;
                default:
                    text.setBackgroundResource(R.drawable.bg_feeding_history_tooltip);
                    text.setText(R.string.tooltip_bottom_navigation);
                    break;
            }
            AnchoredPopupWindow popup = new AnchoredPopupWindow(content,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(dismissListener);
            if (tooltip == 5) {
                // Above the bottom navigation.
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()),
                        Gravity.CENTER_HORIZONTAL);
            } else {
                popup.showAsDropDown(anchor);
            }
            callback.onChanged(popup);
        });
    }

    public static void show(View anchor, int tooltip, PopupCallback callback,
                            PopupWindow.OnDismissListener dismissListener) {
        showTooltip(anchor, tooltip, callback, dismissListener);
    }

    public static void setupBottomNav(View anchor, int tooltip, PopupCallback callback,
                                      PopupWindow.OnDismissListener dismissListener) {
        showTooltip(anchor, tooltip, callback, dismissListener);
    }

    // The sync prompt: its right button ("Turn on") returns result 9 to the host's
    // ResultCallback, which turns sync on; the left one cancels.

    public static ActionDialogFragment newInstance(Context context) {
        ActionDialogFragment dialog = new ActionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 9);
        args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.auto_sync_title));
        args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.auto_sync_body));
        args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.cancel));
        args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.turn_on));
        dialog.setArguments(args);
        return dialog;
    }

    public static ActionDialogFragment createDialog(Context context) {
        return newInstance(context);
    }

    // Widgets.

    /**
     * Opens uri from a widget: label and source go along as extras (WTEDeepLinkingActivity tracks
     * the click by them), and source also as the uri's query parameter.
     */
    public static PendingIntent createPendingIntent(Context context, int requestCode, Uri uri,
                                                    String label, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(IntentActions.EXTRA_SOURCE, source);
        intent.putExtra(IntentActions.EXTRA_LABEL, label);
        intent.setData(source != null
                ? uri.buildUpon().appendQueryParameter(IntentActions.QUERY_SOURCE, source).build()
                : uri);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
    }
}
