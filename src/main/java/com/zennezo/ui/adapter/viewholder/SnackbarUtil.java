/*
 * Builds and shows tinted snackbars from a custom layout. createSnackbar inflates the layout and
 * clears the default snackbar background. make tints a rounded background drawable with one of
 * three color resources and sets the message. makeWithAction adds a visible action that dismisses
 * the bar before calling the listener. show is a separate path that derives duration and an
 * activated state from a search-failed flag instead of using a color.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SnackbarUtil {

    /**
     * These constants are color resource ids, not color values; make resolves them through
     * UIUtils.getColor.
     */
    public static final int NEUTRAL = R.color.neutral2_5;
    public static final int POSITIVE = R.color.secondary2_5;
    public static final int ERROR = R.color.secondary4_5;

    /**
     * SOURCE retention limits this annotation to lint checks on callers; it is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NEUTRAL, POSITIVE, ERROR})
    public @interface SnackbarColorResId {
    }

    @NonNull
    public static CharSequence getMessageText(@NonNull View view, @StringRes int messageResId) {
        return view.getContext().getText(messageResId);
    }

    public static CustomSnackbar make(@NonNull View view, @StringRes int messageResId,
                                      int duration, @SnackbarUtil.SnackbarColorResId int colorResId) {
        return make(view, getMessageText(view, messageResId), duration, colorResId);
    }

    public static CustomSnackbar make(@NonNull View view, @NonNull CharSequence message,
                                      int duration, @SnackbarUtil.SnackbarColorResId int colorResId) {
        CustomSnackbar snackbar = createSnackbar(view, duration);
        // The custom layout is reached through anchorView and must contain both R.id.container and
        // R.id.snackbar_text.
        View layout = snackbar.anchorView;
        View container = layout.findViewById(R.id.container);
        TextView messageView = layout.findViewById(R.id.snackbar_text);
        Context context = layout.getContext();
        // The background is tinted before it is attached, so the container draws in the chosen
        // NEUTRAL, POSITIVE or ERROR color.
        Drawable background = UIUtils.getDrawable(context, R.drawable.shape_saved_snackbar);
        int savedColor = UIUtils.getColor(context, colorResId);
        UIUtils.setTint(savedColor, background);
        container.setBackground(background);
        messageView.setText(message);
        return snackbar;
    }

    public static CustomSnackbar makeWithAction(@NonNull View view, @NonNull CharSequence message,
                                                int duration, @SnackbarColorResId int colorResId,
                                                @StringRes int actionResId, @NonNull View.OnClickListener listener) {
        CustomSnackbar snackbar = make(view, message, duration, colorResId);
        View content = snackbar.anchorView;
        // Clicks go through dismissAndClick, so the bar closes before the caller's listener runs.
        TextView undoView = content.findViewById(R.id.snackbar_action);
        undoView.setText(actionResId);
        undoView.setVisibility(View.VISIBLE);
        undoView.setOnClickListener((v) -> dismissAndClick(snackbar, listener, v));
        return snackbar;
    }

    public static CustomSnackbar makeWithAction(@NonNull View view, @StringRes int messageResId,
                                                int duration, @SnackbarColorResId int colorResId,
                                                @StringRes int actionResId, @NonNull View.OnClickListener listener) {
        return makeWithAction(view, getMessageText(view, messageResId), duration,
                colorResId, actionResId, listener);
    }

    public static void show (@NonNull View view,
                             boolean isOnSearchFailed,
                             int messageResId,
                             @Nullable View.OnClickListener listener){
        boolean overlayMode = !isOnSearchFailed;
        // A failed search and the other case pass different duration values straight to
        // CustomSnackbar.make.
        int duration = isOnSearchFailed ? -1 : 0;
        CustomSnackbar snackbar = createSnackbar(view, duration);
        View layout = snackbar.anchorView;
        View container = layout.findViewById(R.id.container);
        TextView messageView = layout.findViewById(R.id.snackbar_text);
        View undoView = layout.findViewById(R.id.snackbar_action);
        messageView.setText(messageResId);
        // Overlay mode is the case where search did not fail. It marks the container activated and
        // shows the action view wired to the given listener, which may be null.
        container.setActivated(overlayMode);
        if (overlayMode) {
            undoView.setVisibility(View.VISIBLE);
            undoView.setOnClickListener(listener);
        }
        // Unlike make and makeWithAction, this method shows the bar itself, returns nothing and
        // applies no tint.
        snackbar.show();
    }

    @NonNull
    public static CustomSnackbar createSnackbar(View parent, int duration) {
        CustomSnackbar snackbar = CustomSnackbar.make(parent, R.layout.view_snackbar_saved, duration);
        View snackView = snackbar.getView();
        snackView.setBackground(null);
        return snackbar;
    }

    public static void dismissAndClick(CustomSnackbar snackbar, View.OnClickListener listener,
                                       View view) {
        // Dismiss is skipped when the bar is neither shown nor queued, but the listener is always
        // called.
        if (snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
        listener.onClick(view);
    }
}
