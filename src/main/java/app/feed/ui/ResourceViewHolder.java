/*
 * Button item holder whose text, icon and button caption all come from resource ids stored in its
 * public fields. Those fields must hold valid resource ids when the setters run.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.delegate2.Delegate;
import app.imageloader.ImageLoader;
import com.zennezo.utils.CommonUtils;

public final class ResourceViewHolder extends ButtonItemHolder {
    public int textRes;

    public int iconRes;

    public int buttonTextRes;

    public final void setButtonText(Button button) {
        int resId = this.buttonTextRes;
        button.setText(resId);
    }

    /**
     * The loader argument is not used; the icon is set straight from the resource id.
     */
    public final void setIcon(ImageView imageView, ImageLoader imageLoader) {
        int resId = this.iconRes;
        imageView.setImageResource(resId);
    }

    public final void setText(TextView textView) {
        int resId = this.textRes;
        textView.setText(resId);
        Context context = this.itemView.getContext();
        // In dark mode a gradient is applied after the text is set, so it covers the new text.
        if (CommonUtils.isDarkMode(context)) {
            CommonUtils.applyGradientText(textView);
        }
    }

    public ResourceViewHolder(View item, ImageLoader imageLoader, Delegate delegate) {
        super(item, imageLoader, delegate);
    }
}
