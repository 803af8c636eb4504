/*
 * Builds and shows a generic two-button alert whose whole content travels in the fragment's
 * arguments bundle. Builder writes the title, description, button labels, per-button extras, title
 * style and image id under the class-scoped EXTRA keys, and build() returns the bundle for
 * setArguments. onCreate reads the dialog type and image id first, because getLayoutRes, called by
 * the base onCreateView, uses hasImage to pick the layout. onViewCreated then binds the texts,
 * hiding empty ones, applies the title style and binds the image.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.qualalia.view.R;

public class AlertDialogFragment extends BaseDialogFragment2 {

    /**
     * Every setter writes into one shared Bundle and returns the builder for chaining. build and
     * getArgs both return that same bundle object, so setter calls made after build still change
     * the bundle already handed out.
     */
    public static class Builder {

        @NonNull
        public final Bundle args;

        public Builder() {
            this(Dialogs.ALERT_DIALOG);
        }

        /**
         * The enum name is stored as a string so onCreate can turn it back into a type through
         * Dialogs.fromName. The no-argument constructor uses ALERT_DIALOG.
         */
        public Builder(@NonNull Dialogs type) {
            this.args = new Bundle();
            args.putString(EXTRA_DIALOG_TYPE, type.name());
        }

        @NonNull
        public Bundle build() {
            return args;
        }

        @NonNull
        public Bundle getArgs() {
            return args;
        }

        public Builder setTitle(@Nullable CharSequence s) {
            args.putCharSequence(EXTRA_TITLE, s);
            return this;
        }

        /**
         * The string is resolved here, so the bundle carries the finished text rather than the
         * resource id.
         */
        public Builder setTitle(@NonNull Context context, @StringRes int resId) {
            args.putCharSequence(EXTRA_TITLE, context.getString(resId));
            return this;
        }

        public Builder setDescription(@Nullable CharSequence s) {
            args.putCharSequence(EXTRA_DESCRIPTION, s);
            return this;
        }

        public Builder setDescription(@NonNull Context context, @StringRes int resId) {
            args.putCharSequence(EXTRA_DESCRIPTION, context.getString(resId));
            return this;
        }

        public Builder setActionLeft(@Nullable String s) {
            args.putString(EXTRA_ACTION_BTTN_LEFT, s);
            return this;
        }

        public Builder setActionLeft(@NonNull Context context, @StringRes int resId) {
            args.putString(EXTRA_ACTION_BTTN_LEFT, context.getString(resId));
            return this;
        }

        /**
         * Whatever bundle is given here, including null, is returned unchanged by
         * getActionLeftArgs and passed to the click callback.
         */
        public Builder setActionLeftExtras(@Nullable Bundle extras) {
            args.putBundle(EXTRA_BTTN_LEFT_EXTRAS, extras);
            return this;
        }

        public Builder setActionRight(@Nullable String s) {
            args.putString(EXTRA_ACTION_BTTN_RIGHT, s);
            return this;
        }

        public Builder setActionRight(@NonNull Context context, @StringRes int resId) {
            args.putString(EXTRA_ACTION_BTTN_RIGHT, context.getString(resId));
            return this;
        }

        public Builder setActionRightExtras(@Nullable Bundle extras) {
            args.putBundle(EXTRA_BTTN_RIGHT_EXTRAS, extras);
            return this;
        }

        /**
         * An id of zero or below leaves the dialog without an image, because onCreate sets
         * hasImage only when the id is greater than zero.
         */
        public Builder setImage(@DrawableRes int resId) {
            args.putInt(EXTRA_IMAGE_RES_ID, resId);
            return this;
        }

        /**
         * Zero means no style, and onViewCreated skips applying the appearance in that case.
         */
        public Builder setTitleAppearance(@StyleRes int resId) {
            args.putInt(EXTRA_TITLE_APPEARANCE, resId);
            return this;
        }
    }

    /**
     * Each key is prefixed with the fully qualified class name, so it cannot clash with plain keys
     * in the same arguments bundle.
     */
    public static final String CLASS_NAME = AlertDialogFragment.class.getName();

    public static final String EXTRA_DIALOG_TYPE       = CLASS_NAME + ".DIALOG_TYPE";
    public static final String EXTRA_TITLE             = CLASS_NAME + ".TITLE";
    public static final String EXTRA_TITLE_APPEARANCE  = CLASS_NAME + ".TITLE_STYLE";
    public static final String EXTRA_DESCRIPTION       = CLASS_NAME + ".DESCRIPTION";
    public static final String EXTRA_IMAGE_RES_ID      = CLASS_NAME + ".IMAGE_RES_ID";
    public static final String EXTRA_ACTION_BTTN_LEFT  = CLASS_NAME + ".ACTION_BTTN_LEFT";
    public static final String EXTRA_ACTION_BTTN_RIGHT = CLASS_NAME + ".ACTION_BTTN_RIGHT";
    public static final String EXTRA_BTTN_LEFT_EXTRAS  = CLASS_NAME + ".BTTN_LEFT_EXTRAS";
    public static final String EXTRA_BTTN_RIGHT_EXTRAS = CLASS_NAME + ".BTTN_RIGHT_EXTRAS";

    /**
     * These fields are filled from the arguments in onCreate. imageView is set only in
     * onCreateView and only when hasImage is true.
     */
    public Dialogs dialogType;
    public int imageResId;
    public boolean hasImage;
    public ImageView imageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = requireArguments();
        dialogType = Dialogs.fromName(args.getString(EXTRA_DIALOG_TYPE));
        // getInt returns 0 for a missing key. For example, if setImage was never called, the id is
        // 0, hasImage is false and the plain layout is used.
        imageResId = args.getInt(EXTRA_IMAGE_RES_ID);
        hasImage = imageResId > 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class inflates getLayoutRes(), which depends on hasImage as set in onCreate, so
        // the image layout and the icon lookup agree.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (hasImage) {
            imageView = result.findViewById(android.R.id.icon);
        }
        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = requireArguments();
        // Each text that is null or empty hides its view instead of showing a blank label. For
        // example, a dialog built without setDescription has no description row.
        setText(getTitleView(), args.getCharSequence(EXTRA_TITLE));
        setText(getDescriptionView(), args.getCharSequence(EXTRA_DESCRIPTION));
        setText(getActionLeftButton(), args.getString(EXTRA_ACTION_BTTN_LEFT));
        setText(getActionRightButton(), args.getString(EXTRA_ACTION_BTTN_RIGHT));
        final int titleAppearance = args.getInt(EXTRA_TITLE_APPEARANCE);
        if (titleAppearance != 0) {
            getTitleView().setTextAppearance(titleAppearance);
        }
        // The image is bound only when the icon view was found, and onBindImage can be overridden
        // to bind it differently.
        if (hasImage) {
            ImageView imageView = getImageView();
            if (imageView != null) {
                onBindImage();
            }
        }
    }

    /**
     * Returns whether the text was shown. An empty text sets GONE rather than INVISIBLE, so the
     * hidden view takes no space in the layout.
     */
    public final boolean setText(@NonNull TextView textView, @Nullable CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            return true;
        } else {
            textView.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        // Subclasses that override this ignore hasImage when choosing a layout. The icon lookup in
        // onCreateView still follows hasImage.
        return hasImage ? R.layout.dialogfragment_alert_dialog_with_image
                : R.layout.dialogfragment_alert_dialog;
    }

    @Override
    public Dialogs getType() {
        return dialogType;
    }

    /**
     * Returns null when the builder never set left extras. The base click handler forwards the
     * value as it is.
     */
    @Override
    public Bundle getActionLeftArgs() {
        return requireArguments().getBundle(EXTRA_BTTN_LEFT_EXTRAS);
    }

    @Override
    public Bundle getActionRightArgs() {
        return requireArguments().getBundle(EXTRA_BTTN_RIGHT_EXTRAS);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Calls setImageResource on the icon view directly. onViewCreated calls this only after
     * checking that the view is non-null.
     */
    public void onBindImage() {
        getImageView().setImageResource(imageResId);
    }
}
