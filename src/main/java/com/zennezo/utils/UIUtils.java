/*
 * Static helpers for Android UI work: cross-fading content and progress views, building bitmaps
 * and drawables from assets, URLs, content URIs and other drawables, reading theme attributes,
 * tinting drawables, mapping network status bundles to messages, and showing toasts and the soft
 * keyboard. One lazily built Picasso instance, guarded by a shared lock, is the only mutable
 * state; both blocking bitmap loaders go through it. Most tint helpers resolve a color or color
 * list, then pass it to one of the two core setTint overloads, which wrap and mutate the drawable
 * before tinting. Callers must put the returned drawable back on the view, as the ImageView and
 * MenuItem overloads do.
 */
package com.zennezo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.CustomUnderlineSpan;
import com.qualalia.view.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class UIUtils {

    /**
     * Shared Picasso instance, created on first use by getImageLoader; it is public and not final,
     * so any code can read or replace it.
     */
    public static Picasso imageLoader;
    /**
     * Monitor that getImageLoader holds while it checks and creates imageLoader, so concurrent
     * first calls build only one instance.
     */
    public static final Object imageLoaderLock = new Object();

    /**
     * Format resources for getShortNumber: index 0 is used for millions and index 1 for thousands,
     * so the order must stay as it is.
     */
    public static final int[] shortNumberFormats = {
        R.string.community_short_number_m_fmt,
        R.string.community_short_number_k_fmt
    };

    /**
     * Cross-fades the two views: shows {@code content} and hides {@code progress} when
     * {@code show} is true, and the reverse otherwise.
     */
    public static void animateShowProgress(final View content, final View progress, final boolean show) {
        // Both fades use the platform's short animation duration, read from the progress view's
        // resources.
        final int shortAnimTime = progress.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Each view is made visible before it animates so that the fade-out can be seen; the end
        // listener then sets its final visibility.
        content.setVisibility(View.VISIBLE);
        content.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The content view ends VISIBLE when shown and GONE when hidden, so it takes
                    // no layout space while the progress view is up.
                    content.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        progress.setVisibility(View.VISIBLE);
        progress.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This is the mirror of the content listener: the progress view ends GONE when
                    // content is shown, and VISIBLE otherwise.
                    progress.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
    }

    @NonNull
    public static StaticLayout buildStaticLayout(@NonNull CharSequence source,
            @NonNull TextPaint paint, @Px int wantedWidth) {
        // Lays out the whole source with normal alignment, no extra line spacing (add 0, multiply
        // 1) and no font padding, so the height is just the line heights.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, wantedWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0.0f, 1.0f)
                .setIncludePad(false)
                .build();
    }

    /**
     * Walks up the view hierarchy and returns the first ancestor with the given id.
     */
    public static View findParentWithId(View v, int id) {
        // The search starts at the parent, so the view itself is never matched; it ends with null
        // once the parent is no longer a View, such as at the top of the hierarchy.
        while (v.getParent() instanceof View) {
            v = (View) v.getParent();
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * Removes the start padding of the search text and the start margin of the edit frame.
     */
    public static void fixActionBarSearchViewPadding(@NonNull final SearchView searchView) {
        // zero pad search_src_text
        final View src = searchView.findViewById(R.id.search_src_text);
        // Only the start padding is set to zero; the top, end and bottom padding are kept.
        src.setPaddingRelative(0, src.getPaddingTop(), src.getPaddingEnd(), src.getPaddingBottom());
        // zero margin search_edit_frame
        final ViewGroup.LayoutParams lp = searchView.findViewById(R.id.search_edit_frame).getLayoutParams();
        // The margin is cleared only when the frame's layout params support margins; for other
        // params, nothing changes.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)lp).setMarginStart(0);
        }
    }

    public static void fixPasswordTypeface(TextView etPassword) {
        // Uses Typeface.DEFAULT; see the two-argument overload for why the transformation is set
        // again.
        fixPasswordTypeface(etPassword, Typeface.DEFAULT);
    }

    /**
     * Lets the dialog window take input focus and always shows the soft keyboard.
     */
    public static void fixSoftKeyboardAppearance(@Nullable Dialog dialog) {
        // Same as the two-argument form with no window resize.
        fixSoftKeyboardAppearance(dialog, false);
    }

    @WorkerThread
    public static Bitmap getBitmapFromAsset(Context context, Uri uri) {
        // A null URI returns null without touching the image loader.
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Picasso's get() loads and decodes synchronously and blocks the calling thread, hence
            // the worker-thread annotation.
            bitmap = getImageLoader(context).load(uri).get();
        } catch (IOException | OutOfMemoryError | NullPointerException ex) {
            // I/O failures, out-of-memory while decoding and null pointer errors are logged, and
            // the method returns null instead of throwing.
            Log.e("UIUtils", "Failed to decode image", ex);
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap getBitmapFromDrawable(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // copyBounds returns a copy of the current bounds, so they can be put back after drawing
        // at the bitmap's size.
        Rect bounds = drawable.copyBounds();
        // Set bounds win; intrinsic size is used only when the bounds are empty. For example, a
        // drawable with 0x0 bounds and a 48x24 intrinsic size gives a 48x24 bitmap.
        int width = bounds.width() > 0 ? bounds.width() : drawable.getIntrinsicWidth();
        int height = bounds.height() > 0 ? bounds.height() : drawable.getIntrinsicHeight();
        // Drawables with no size, such as a color drawable with no bounds (intrinsic size -1),
        // give null instead of a failed createBitmap call.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // The original bounds are put back so the drawable draws as before wherever else it is
        // used.
        drawable.setBounds(bounds);
        return bitmap;
    }

    @WorkerThread
    public static Bitmap getBitmapFromUrl(@NonNull Context context, @Nullable String urlString) {
        // Null and empty strings both return null before any load starts.
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // This is a blocking Picasso load, like getBitmapFromAsset, with the same failure
            // handling.
            bitmap = getImageLoader(context).load(urlString).get();
        } catch (IOException | OutOfMemoryError | NullPointerException ex) {
            Log.e("UIUtils", "Failed to decode image", ex);
        }
        return bitmap;
    }

    @Nullable
    public static Drawable getDrawableForUri(@NonNull Context context, @NonNull Uri uri) {
        Drawable drawable;
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            // Decodes whatever the content resolver streams, with no density or target options.
            drawable = Drawable.createFromResourceStream(context.getResources(), null, input, null);
        } catch (Exception e) {
            Log.e("BabySizeFallbackImageHolder", "Unable to read content: " + uri, e);
            drawable = null;
        } finally {
            // The stream is closed on every path, including when the stream failed to open and
            // input is still null.
            IOUtils.closeQuietly(input);
        }
        return drawable;
    }

    public static CharSequence getErrorMessage(@NonNull Context context, @NonNull Bundle result) {
        // A message carried in the result bundle always wins; the status code is consulted only
        // when the message is null or empty.
        CharSequence errorMessage = Status.getMessage(result);

        if (TextUtils.isEmpty(errorMessage)) {
            int statusCode = Status.getStatusCode(result);
            // Integer division groups every code from 500 to 599 here; for example, 503 / 100 ==
            // 5. Code 600 gives 6 and falls through to the generic failure message.
            if (statusCode / 100 == 5) {
                errorMessage = context.getText(R.string.msg_server_unavailable);
            } else if (statusCode == 401) {
                errorMessage = context.getText(R.string.msg_server_unauthorized);
            } else if (statusCode == 403) {
                errorMessage = context.getText(R.string.msg_server_forbidden_banned);
            } else if (statusCode == 408) {
                // A 408 request timeout is shown as the no-internet message.
                errorMessage = context.getText(R.string.error_no_internet);
            } else {
                errorMessage = context.getText(R.string.msg_server_failed);
            }
        }
        return errorMessage;
    }

    @NonNull
    public static Picasso getImageLoader(@NonNull Context context) {
        // Check and creation happen under the lock, so only one instance is built even when
        // several threads make the first call at once.
        synchronized (imageLoaderLock) {
            if (imageLoader == null) {
                // The application context is used so that the long-lived loader does not hold on
                // to an activity passed in by the caller.
                Context appContext = context.getApplicationContext();
                imageLoader = new Picasso.Builder(appContext)
                        .downloader(new OkHttp3Downloader(appContext))
                        .build();
            }
        }
        return imageLoader;
    }

    /**
     * Get device screen orientation in relation to the default display.
     *
     * @return ActivityInfo.SCREEN_ORIENTATION_*
     */
    public static int getOrientation(@NonNull Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is the display's turn from its natural orientation; combined with the current
        // configuration, it tells normal from reversed.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        int orientation;
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait configuration, rotation 0 or 270 maps to portrait, and 90 or 180 to
                // reverse portrait.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape configuration, rotation 0 or 90 maps to landscape, and 180 or 270
                // to reverse landscape.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            default:
                // Any other configuration orientation, such as undefined, gives
                // SCREEN_ORIENTATION_UNSPECIFIED.
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return orientation;
    }

    public static void getRelativeHitRectangle(View v, View ancestor, Rect rect) {
        // The hit rect starts in the coordinates of the view's direct parent.
        v.getHitRect(rect);

        View p = getParentView(v);
        // When ancestor is null, or is the direct parent, the rect is left in parent coordinates.
        if (ancestor != null && p != ancestor) {
            while (p != null && p != ancestor) {
                // Each parent between the view and the ancestor adds its left/top offset; if the
                // ancestor is never found, the walk goes on until the root.
                rect.offset(p.getLeft(), p.getTop());
                p = getParentView(p);
            }
        }
    }

    public static String getShortNumber(Resources res, int number) {
        // Uses the million/thousand formats from shortNumberFormats.
        return getShortNumber(res, shortNumberFormats, number);
    }

    @ColorInt
    public static int getThemedAttributeColor(@NonNull Context context, @AttrRes int resId) {
        // A one-element attribute array is resolved against the context's theme, so index 0 is the
        // requested attribute.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { resId });
        try {
            // If the theme does not define the attribute, black is returned. The finally block
            // recycles the array even though the value is returned from inside the try.
            return ta.getColor(0, Color.BLACK);
        } finally {
            ta.recycle();
        }
    }

    public static Drawable getThemedAttributeDrawable(@NonNull Context context,
            @AttrRes int resId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { resId });
        // Gives null when the attribute is not set; the array is recycled after the value is read.
        Drawable d = ta.getDrawable(0);
        ta.recycle();
        return d;
    }

    @Px
    public static int getThemedAttributeSize(@NonNull Context context, @AttrRes int resId, @Px int fallbackValue) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { resId });
        try {
            // Gives fallbackValue when the attribute is missing; the dimension is rounded to whole
            // pixels, as getDimensionPixelSize does.
            return ta.getDimensionPixelSize(0, fallbackValue);
        } finally {
            ta.recycle();
        }
    }

    public static void getViewGlobalRectangle(View v, Rect outRegion) {
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        // The hit rect supplies width and height; offsetTo then moves it to the view's on-screen
        // position.
        v.getHitRect(outRegion);
        // A negative x is clamped to 0, but y is left as it is. For example, a location of (-20,
        // 300) gives a rect starting at (0, 300).
        outRegion.offsetTo(viewLocation[0] >= 0 ? viewLocation[0] : 0, viewLocation[1]);
    }

    public static void hideSoftInput(View v) {
        // Any failure, such as a missing service or window token, is ignored, so the call never
        // throws.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Inflate the layout specified by {@code layoutId} and inflate the layout specified by
     * {@code contentLayoutId} into its view with the id {@code contentId}.
     * @param inflater {@link LayoutInflater}
     * @param parent a view group providing layout params for the root; the root is not attached to it
     * @param layoutId the id of outer layout
     * @param contentId the id of the parent view inside inflated {@code layoutId}
     * @param contentLayoutId actual content layout
     * @return root view
     */
    @NonNull
    public static View inflateWrapped(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
            @LayoutRes int layoutId, @IdRes int contentId, @LayoutRes int contentLayoutId) {
        // With attach false, the parent only provides layout params for the outer root, and the
        // root is returned unattached for the caller to add.
        View root = inflater.inflate(layoutId, parent, false);
        // The content layout is inflated straight into the child with contentId and attached to
        // it.
        inflater.inflate(contentLayoutId, (ViewGroup)root.findViewById(contentId), true);
        return root;
    }

    public static void longToast(Context context, int msgId) {
        // The application context keeps the toast from holding a reference to an activity.
        Toast.makeText(context.getApplicationContext(), msgId, Toast.LENGTH_LONG).show();
    }

    public static void setError(@Nullable TextInputLayout textInputLayout, @Nullable String message) {
        if (textInputLayout == null) {
            return;
        }
        // A null or empty message clears the error shown on the layout.
        textInputLayout.setError(message);
        // Without an error, the normal hint style is restored; with one, the error and error-hint
        // styles are applied.
        if (TextUtils.isEmpty(message)) {
            textInputLayout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
        } else {
            textInputLayout.setErrorTextAppearance(R.style.WTETextAppearance5_TILError);
            textInputLayout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
        }
        // Refreshing the edit text's drawable state updates state-dependent backgrounds after the
        // change; a null edit text is skipped.
        refreshDrawables(textInputLayout.getEditText());
    }

    public static <T extends ListFragment> void setProgressEnabled(T fragment, boolean enabled) {
        // This does nothing until the fragment has a view, since setListShown needs its list
        // container.
        if (fragment.getView() != null) {
            if (fragment.isResumed()) {
                // enabled true hides the list to show the progress indicator. The change is
                // animated only while the fragment is resumed, and set at once otherwise.
                fragment.setListShown(!enabled);
            } else {
                fragment.setListShownNoAnimation(!enabled);
            }
        }
    }

    public static void setTint(@NonNull ColorStateList colors, @NonNull ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The tinted drawable may be a new wrapper object, so it must be set back on the view.
        drawable = setTint(colors, drawable);
        imageView.setImageDrawable(drawable);
    }

    public static void setTintColorAttr(@NonNull Context context, @AttrRes int attr,
            @NonNull ImageView... imageViews) {
        // The theme color is resolved once and applied to every image view passed in; an empty
        // varargs call does nothing.
        int color = getThemedAttributeColor(context, attr);
        for (ImageView v : imageViews) {
            setTint(color, v);
        }
    }

    public static Drawable setTintColorRes(@NonNull Context context,
            @ColorRes int colorId, @NonNull Drawable drawable) {
        return setTint(getColor(context, colorId), drawable);
    }

    /**
     * Modifies compoundDrawables of the text view.
     */
    public static void setTintCompoundDrawables(@ColorInt int color, @NonNull TextView tv) {
        Drawable[] compoundDrawables = tv.getCompoundDrawables();
        // Nulls stay null in the new array, so empty left, top, right or bottom slots stay empty.
        Drawable[] tintedDrawables = new Drawable[compoundDrawables.length];
        for (int i = 0; i < compoundDrawables.length; ++i) {
            Drawable drawable = compoundDrawables[i];
            if (drawable != null) {
                drawable = setTint(color, drawable);
                tintedDrawables[i] = drawable;

            }
        }
        // Indices 0 to 3 are left, top, right and bottom, the order getCompoundDrawables returns.
        tv.setCompoundDrawables(tintedDrawables[0], tintedDrawables[1],
                tintedDrawables[2], tintedDrawables[3]);
    }

    public static void setTintCompoundDrawablesRelativeColorStateListRes(@NonNull Context context,
            @ColorRes int id, @NonNull TextView tv) {
        ColorStateList tint = getColorStateList(context, id);
        // Relative drawables are start, top, end and bottom. Each tinted drawable is written back
        // into the same array before it is applied.
        Drawable[] compoundDrawables = tv.getCompoundDrawablesRelative();
        for (int i = 0; i < compoundDrawables.length; ++i) {
            Drawable drawable = compoundDrawables[i];
            if (drawable != null) {
                drawable = setTint(tint, drawable);
                compoundDrawables[i] = drawable;
            }
        }
        tv.setCompoundDrawablesRelative(compoundDrawables[0], compoundDrawables[1],
                compoundDrawables[2], compoundDrawables[3]);
    }

    public static void shortToast(Context context, CharSequence msg) {
        // Null or empty text is replaced with the generic unknown-error message, so no blank toast
        // is shown.
        msg = TextUtils.isEmpty(msg) ? context.getText(R.string.unknown_error_message) : msg;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInput(View v, boolean force) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // force selects SHOW_FORCED and otherwise SHOW_IMPLICIT; any failure is ignored, as in
            // hideSoftInput.
            inputMethodManager.showSoftInput(v, force ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {

        }
    }

    @UiThread
    public static void togglePasswordVisibility(@Nullable TextInputLayout textInputLayout) {
        if (textInputLayout == null) {
            return;
        }
        // The toggle has no id to look it up by, so it is found by its content description string.
        CharSequence desc = textInputLayout.getResources().getString(R.string.password_toggle_content_desc);
        ArrayList<View> views = new ArrayList<>();
        textInputLayout.findViewsWithText(views, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The toggle is clicked only when exactly one view matches; with zero or several matches,
        // nothing happens.
        if (views.size() == 1) {
            views.get(0).performClick();
        }
    }

    /**
     * Replaces the underlines of {@link CustomURLSpan}s with a single
     * {@link CustomUnderlineSpan} over the whole text.
     */
    public static void updateUnderline(@NonNull Spannable s, @NonNull Drawable drawable) {
        CustomURLSpan[] spans = s.getSpans(0, s.length(), CustomURLSpan.class);
        // The shared underline is added only when the text has at least one URL span.
        // SPAN_INCLUSIVE_EXCLUSIVE makes it grow when text is typed at its start.
        if (spans.length > 0) {
            // apply common underline span to the whole text view content.
            s.setSpan(new CustomUnderlineSpan(drawable),
                    0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        for (CustomURLSpan span : spans) {
            // Each URL span's own underline is turned off, so only the shared drawable underline
            // is drawn.
            span.setUnderlineEnabled(false);
        }
    }

    public static void fixPasswordTypeface(TextView etPassword, Typeface defaultTypeFace) {
        // Setting the typeface can reset how the text is shown, so the password transformation is
        // set again after it to keep the text masked.
        etPassword.setTypeface(defaultTypeFace);
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Lets the dialog window take input focus and always shows the soft keyboard,
     * optionally resizing the window for it.
     */
    public static void fixSoftKeyboardAppearance(@Nullable Dialog dialog, boolean smallesContent) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Clearing these two flags lets the dialog window take focus and work with the
                // input method.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // The keyboard is always shown; smallesContent true also resizes the window to
                // make room for it.
                window.setSoftInputMode(smallesContent ?
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        :
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    public static String getShortNumber(@NonNull Resources res, int[] formats, int number) {
        // Integer division truncates; for example, 1,500,000 gives 1 million and 2,999 gives 2
        // thousand.
        final int fMillion = number / 1000000;
        final int fThousands = number / 1000;

        String result;
        // Only positive quotients pick a format, so negative numbers and numbers under 1000 are
        // shown in full, such as -5000 as "-5000".
        if (fMillion > 0) {
            result = res.getString(formats[0], fMillion);
        } else if (fThousands > 0) {
            result = res.getString(formats[1], fThousands);
        } else {
            result = String.valueOf(number);
        }
        return result;
    }


    public static void longToast(Context context, CharSequence msg) {
        msg = TextUtils.isEmpty(msg) ? context.getText(R.string.unknown_error_message) : msg;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static Drawable setTint(@NonNull ColorStateList colors,
            @NonNull Drawable drawable) {
        // The drawable is wrapped so the tint works on every API level, and mutated so drawables
        // that share state with the same resource are not tinted too.
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    public static Drawable setTintColorRes(@NonNull Context context,
            @ColorRes int colorId, @DrawableRes int drawableId) {
        // The drawable is loaded with the context's theme and then tinted with the resolved color.
        Drawable drawable = getDrawable(context, drawableId);
        return setTint(getColor(context, colorId), drawable);
    }

    /**
     * Sets tint for ImageView with the specified color resource
     */
    public static void setTintColorRes(@NonNull Context context,
            @ColorRes int colorId, @NonNull ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // As in the ColorStateList overload, the possibly new tinted object must be set back on
        // the view.
        drawable = setTint(getColor(context, colorId), drawable);
        imageView.setImageDrawable(drawable);
    }

    public static Drawable setTintColorAttr(@NonNull Context context,
            @AttrRes int attrResId, @DrawableRes int drawableResId) {
        Drawable drawable = getDrawable(context, drawableResId);
        return setTint(getThemedAttributeColor(context, attrResId), drawable);
    }

    /**
     * Tints all compound drawables of the text view
     * @param colorId color resource id
     * @param tv text view to update
     */
    public static void setTintColorRes(@ColorRes int colorId, @NonNull TextView tv) {
        // Resolves the color with the text view's own context, then tints the left, top, right and
        // bottom drawables.
        setTintCompoundDrawables(getColor(tv.getContext(), colorId), tv);
    }

    public static void shortToast(Context context, int msgId) {
        Toast.makeText(context.getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    public static void setTint(@ColorInt int color, @NonNull ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The result of tinting must be set back on the view, because it may be a wrapper rather
        // than the original.
        drawable = setTint(color, drawable);
        imageView.setImageDrawable(drawable);
    }

    public static Drawable setTintColorAttr(@NonNull Context context,
            @AttrRes int resId, @NonNull Drawable drawable) {
        return setTint(getThemedAttributeColor(context, resId), drawable);
    }

    /**
     * Sets tint to MenuItem's icon if necessary
     * @param color color int
     * @param mi menu item to update
     */
    public static void setTint(@ColorInt int color, @Nullable MenuItem mi) {
        // A null menu item, or one without an icon, is left as it is.
        if (mi != null) {
            Drawable drawable = mi.getIcon();
            if (drawable != null) {
                drawable = setTint(color, drawable);
                mi.setIcon(drawable);
            }
        }
    }

    public static Drawable setTint(@ColorInt int color, @NonNull Drawable drawable) {
        // Same wrap-and-mutate order as the ColorStateList overload, with one color for every
        // state.
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static int dpToPx(float dp, Context context) {
        // The cast truncates and does not round; for example, 5dp at density 1.5 gives 7.5, which
        // becomes 7.
        return (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces line breaks with spaces; returns null for empty text.
     */
    @Nullable
    public static String fixEllipsisEnd(@Nullable String title) {
        // Only '\n' is replaced; carriage returns and other whitespace are kept.
        return TextUtils.isEmpty(title) ? null : title.replace('\n', ' ');
    }

    @Nullable
    public static View getParentView(View v) {
        // Gives null for a detached view or at the root, where the parent is not a View.
        return v.getParent() instanceof View ? (View)v.getParent() : null;
    }

    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        // Loads the drawable with the context's theme, so theme attributes in the drawable are
        // resolved.
        return context.getResources().getDrawable(id, context.getTheme());
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawableForDensity(Context context, int id, int density) {
        // Asks for the drawable at the given density, with theme attributes resolved from the
        // context's theme.
        return context.getResources().getDrawableForDensity(id, density, context.getTheme());
    }

    public static ActionBar getSupportActionBar(FragmentActivity context) {
        // Throws ClassCastException when the activity is not an AppCompatActivity.
        return ((AppCompatActivity) context).getSupportActionBar();
    }

    public static void clearImageLoaderCache() {
    }

    public static String getTrimmedText(@NonNull TextView tv) {
        // Leading and trailing characters up to and including space are removed, as String.trim
        // does.
        return tv.getText().toString().trim();
    }

    public static void refreshDrawables(@Nullable View v) {
        if (v != null) {
            v.refreshDrawableState();
        }
    }

    public static Drawable setTintColorStateListRes(@NonNull Context context,
            @ColorRes int colorId, @NonNull Drawable drawable) {
        // The color list resource is resolved through ContextCompat, then applied by the
        // ColorStateList setTint overload.
        return setTint(getColorStateList(context, colorId), drawable);
    }

}
