/*
 * Generic dialog driven entirely by its argument Bundle. onCreate reads the dialog type, image
 * resource and optional scale type. hasImage, set when the resource is non-zero, then picks the
 * layout and decides whether the icon view is looked up. onViewCreated fills the title,
 * description and both buttons from the same bundle and hides any view whose text is missing.
 * Button extras come from nested bundles, so factories and subclasses only need to fill in
 * arguments.
 */
package app.dialog2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;

public class BaseDialogFragment extends DialogBase {
    /**
     * Keys are prefixed with the class name, so factories such as DialogFactory and
     * CommunityRoleDialogFragment must use these constants and not literals.
     */
    public static final String
            DIALOG_TYPE_KEY = BaseDialogFragment.class.getName() + ".DIALOG_TYPE",
            TITLE_KEY = BaseDialogFragment.class.getName() + ".TITLE",
            TITLE_STYLE_KEY = BaseDialogFragment.class.getName() + ".TITLE_STYLE",
            DESCRIPTION_KEY = BaseDialogFragment.class.getName() + ".DESCRIPTION",
            IMAGE_RES_ID_KEY = BaseDialogFragment.class.getName() + ".IMAGE_RES_ID",
            IMAGE_SCALE_TYPE_KEY = BaseDialogFragment.class.getName() + ".IMAGE_SCALE_TYPE",
            LEFT_BUTTON_ACTION_KEY = BaseDialogFragment.class.getName() + ".ACTION_BTTN_LEFT",
            RIGHT_BUTTON_ACTION_KEY = BaseDialogFragment.class.getName() + ".ACTION_BTTN_RIGHT",
            LEFT_BUTTON_EXTRAS_KEY = BaseDialogFragment.class.getName() + ".BTTN_LEFT_EXTRAS",
            RIGHT_BUTTON_EXTRAS_KEY = BaseDialogFragment.class.getName() + ".BTTN_RIGHT_EXTRAS";

    public int dialogType;
    public int imageResId;
    public ImageView.ScaleType imageScaleType;
    public boolean hasImage;

    public ImageView imageView;

    /**
     * Null and empty text both hide the view with GONE, so an unset button key removes that button
     * from the layout.
     */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            return;
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public final int getType() {
        return this.dialogType;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // Falls back to type 15 when the factory sets no type.
        dialogType = args.getInt(DIALOG_TYPE_KEY, 15);
        imageResId = args.getInt(IMAGE_RES_ID_KEY);
        // The stored string must be a ScaleType constant name such as CENTER_CROP; any other
        // string makes valueOf throw.
        imageScaleType = args.containsKey(IMAGE_SCALE_TYPE_KEY)
                ? ImageView.ScaleType.valueOf(args.getString(IMAGE_SCALE_TYPE_KEY))
                : null;
        // A resource id of 0, which is also the default when the key is absent, means no image;
        // getLayoutId depends on this flag and must run after onCreate.
        hasImage = this.imageResId != 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (hasImage) {
            // Only image layouts are searched for android.R.id.icon; otherwise imageView stays
            // null.
            this.imageView = view.findViewById(android.R.id.icon);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = this.requireArguments();
        setTextOrHide(this.titleView, args.getCharSequence(TITLE_KEY));
        setTextOrHide(this.subtitleView, args.getCharSequence(DESCRIPTION_KEY));
        // Left maps to the positive button and right to the negative one.
        setTextOrHide(this.positiveButton, args.getString(LEFT_BUTTON_ACTION_KEY));
        setTextOrHide(this.negativeButton, args.getString(RIGHT_BUTTON_ACTION_KEY));
        //set Title appearance
        int titleStyle = args.getInt(TITLE_STYLE_KEY);
        // getInt returns 0 for a missing key, and 0 keeps the layout's own title style.
        if (titleStyle != 0) {
            this.titleView.setTextAppearance(titleStyle);
        }
        ImageView imageView = this.imageView;
        if (hasImage && imageView != null) {
            imageView.setImageResource(this.imageResId);
            ImageView.ScaleType scaleType = this.imageScaleType;
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            }
        }
    }

    @Override
    public final Bundle getPositiveExtras() {
        // Returns null when no extras were stored for that button.
        return requireArguments().getBundle(LEFT_BUTTON_EXTRAS_KEY);
    }

    @Override
    public final Bundle getNegativeExtras() {
        return requireArguments().getBundle(RIGHT_BUTTON_EXTRAS_KEY);
    }

    @Override
    public int getLayoutId() {
        return hasImage ? R.layout.dialog_base_with_image : R.layout.dialog_base;
    }
}
