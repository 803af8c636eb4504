/*
 * Static helpers that build CustomSnackbar variants from one custom layout and color them by a
 * style index. The int[] tables run in parallel: index 0, 1 or 2 picks a text color, an icon tint
 * and an action color, and any other index throws ArrayIndexOutOfBoundsException. createSnackbar
 * is the base that the message and action variants reuse, and it returns the snackbar unshown, so
 * the caller must show it. showResultSnackbar builds its own snackbar and shows it. The remaining
 * helpers fill already created snackbars, and toFeedIndex maps an ad placement to a
 * ThumbnailLoader.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter2.DispatchingClickListener;
import app.ads2.AdPlacement;
import androidx.core.content.ContextCompat;
import spans.BadgeSpan;
import spans.LinkSpan;
import app.tracking4.ContentItem;
import app.tracking4.TrackingManager;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.ui.WeakClickListener;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;

public abstract class StatusViews {

    public static TrackingManager config;
    public static ContentItem tracker;

    /**
     * Indexed by the same style index as actionColors and textColors, so the three tables must
     * keep the same length and order.
     */
    public static final int[] iconTints = new int[]{
            2131099781,
            2131099779,
            2131099782,
    };

    public static final int[] actionColors = new int[]{
            2131099868,
            2131099867,
            2131099869,
    };

    public static final int[] textColors = new int[]{
            2131101287,
            2131101286,
            2131101288
    };

    /**
     * Resolves label as a text resource against the anchor's context; background is the style
     * index, not a drawable.
     */
    public static CustomSnackbar showMessage(int label, int duration, int background, View anchor) {
        CharSequence message = getMessageText(label, anchor);
        return createSnackbar(anchor, message, duration, background);
    }

    /**
     * Clears the snackbar's own background so only the custom layout draws, then colors the
     * message and tints the icon drawable with entry i of the tables.
     */
    public static CustomSnackbar createSnackbar(View anchor, CharSequence message, int duration, int i) {
        CustomSnackbar customSnackbar = CustomSnackbar.make(anchor, 2131624843, duration);
        customSnackbar.getView().setBackground(null);
        View customView = customSnackbar.anchorView;
        Context context = customView.getContext();
        View icon = customView.findViewById(2131427880);
        TextView textView = customView.findViewById(2131429312);
        textView.setTextColor(ContextCompat.getColor(context, textColors[i]));
        Drawable iconDrawable = CommonUtils.getDrawableCompat(context, 2131230916);
        CommonUtils.tintDrawable(iconDrawable, ContextCompat.getColor(context, iconTints[i]));
        icon.setBackground(iconDrawable);
        textView.setText(message);
        return customSnackbar;
    }

    /**
     * Takes a WeakClickListener, while createActionSnackbar accepts any OnClickListener.
     */
    public static CustomSnackbar showActionMessage(View anchor, int message, int duration, int background, int action, WeakClickListener listener) {
        CharSequence string = getMessageText(message, anchor);
        return createActionSnackbar(anchor, string, duration, background, action, listener);
    }

    /**
     * Builds the plain snackbar first, then reveals the action view and colors it with the same
     * style index; action is a string resource id.
     */
    public static CustomSnackbar createActionSnackbar(View anchor, CharSequence text, int duration, int i, int action, View.OnClickListener listener) {
        CustomSnackbar customSnackbar = createSnackbar(anchor, text, duration, i);
        View customView = customSnackbar.anchorView;
        TextView actionView = customView.findViewById(2131429311);
        // Set up the action
        actionView.setText(action);
        Context context = customView.getContext();
        actionView.setTextColor(ContextCompat.getColor(context, actionColors[i]));
        actionView.setVisibility(View.VISIBLE);
        // Taps go through a DispatchingClickListener, which receives the snackbar as well as the
        // listener.
        actionView.setOnClickListener(new DispatchingClickListener(10, customSnackbar, listener));
        return customSnackbar;
    }

    public static void showResultSnackbar(View anchor, boolean isError, int message, ViewClickDispatcher listener) {
        int i;
        // Success uses style index 1 and error uses index 2; index 0 is never chosen here.
        if (!isError) {
            i = 1;
        } else {
            i = 2;
        }
        // The duration follows the same flag: -1 for errors and 0 for success.
        CustomSnackbar snackbar = CustomSnackbar.make(anchor, 2131624843, isError ? -1 : 0);
        snackbar.getView().setBackground(null);
        View customView = snackbar.anchorView;
        View iconLayout = customView.findViewById(2131427880);
        TextView textView = customView.findViewById(2131429312);
        TextView actionButton = customView.findViewById(2131429311);

        Context context = customView.getContext();
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(context, textColors[i]));
        Drawable iconBackground = CommonUtils.getDrawableCompat(context, 2131230916);
        CommonUtils.tintDrawable(iconBackground, ContextCompat.getColor(context, iconTints[i]));
        iconLayout.setBackground(iconBackground);

        // Only success shows the action button; on error the button keeps the layout's own
        // visibility and gets no listener.
        if (!isError) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTextColor(ContextCompat.getColor(context, actionColors[i]));
            actionButton.setOnClickListener(listener);
        }

        snackbar.show();
    }

    public static CharSequence getMessageText(int message, View anchor) {
        return anchor.getContext().getText(message);
    }

    /**
     * Fills an existing snackbar with two text resources and a fixed image; its button dismisses
     * the snackbar through DismissClickListener.
     */
    public static void bindEmptyState(final CustomSnackbar snackbar, int res1, int res2) {
        snackbar.getView().setBackground(null);
        View customView = snackbar.anchorView;
        TextView text1 = customView.findViewById(android.R.id.text1);
        TextView text2 = customView.findViewById(android.R.id.text2);
        ImageView imageView = customView.findViewById(android.R.id.icon);
        View actionButton = customView.findViewById(2131427812);

        text1.setText(res1);
        text2.setText(res2);
        imageView.setImageResource(2131231574);
        actionButton.setOnClickListener(new DismissClickListener(snackbar, 0));
    }

    public static void bindSpannedMessage(final CustomSnackbar snackbar, boolean showButton, String message, final ViewActionListener actionListener) {
        snackbar.getView().setBackground(null);
        View customView = snackbar.anchorView;
        TextView textView = customView.findViewById(android.R.id.text1);
        Button actionButton = customView.findViewById(android.R.id.button1);
        actionButton.setVisibility(showButton ? View.VISIBLE : View.GONE);

        // The parsed HTML has its URL spans replaced through CommonUtils.replaceUrlSpans using the
        // action listener. Every resulting LinkSpan then loses its underline and gets a non-bold
        // BadgeSpan over the same range with the same flags.
        CharSequence fromHtml = CommonUtils.fromHtml(message);
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(fromHtml);
        CommonUtils.replaceUrlSpans(spannable, actionListener);
        LinkSpan[] linkSpans = spannable.getSpans(0, spannable.length(), LinkSpan.class);
        for (LinkSpan span : linkSpans) {
            span.underlined = false;
            BadgeSpan bold = new BadgeSpan();
            bold.bold = false;
            spannable.setSpan(bold,
                    spannable.getSpanStart(span),
                    spannable.getSpanEnd(span),
                    spannable.getSpanFlags(span));
        }

        // Link movement is turned on only when at least one link span exists, so plain messages do
        // not respond to touch as links.
        if (linkSpans.length > 0) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        textView.setText(spannable);
        // The listener is set even when showButton has hidden the button.
        actionButton.setOnClickListener(new MultiActionClickListener(snackbar, 0));
    }

    /**
     * Maps by ordinal, so reordering the AdPlacement constants changes the result. Ordinals 0, 1
     * and 5 give 2; ordinals 2, 3 and 4 give 3, 4 and 5; any other ordinal throws
     * IllegalArgumentException.
     */
    public static ThumbnailLoader toFeedIndex(AdPlacement mode) {
        switch (mode.ordinal()) {
            case 0:
            case 1:
            case 5:
                return new ThumbnailLoader(2);
            case 2:
                return new ThumbnailLoader(3);
            case 3:
                return new ThumbnailLoader(4);
            case 4:
                return new ThumbnailLoader(5);
        }
        throw new IllegalArgumentException("Unsupported DailyFeedMode: " + mode);
    }
}
