/*
 * Fills an empty-list placeholder from three resource ids passed to bindView. bindView stores the
 * ids and then calls the superclass bindView. The bindButton, bindIcon and bindText overrides read
 * the stored fields, so the ids must be assigned first.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.OnEmptyViewClickListener;

public class CommunitySimpleListEmptyViewHolder extends CommunityListEmptyViewHolder {
    public @StringRes
    int buttonTextRes;
    public @DrawableRes
    int iconRes;
    public @StringRes
    int textRes;

    public CommunitySimpleListEmptyViewHolder(View itemView,
                                              @Nullable OnEmptyViewClickListener listener,
                                              Picasso picasso) {
        super(itemView, listener, picasso);
    }

    @Override
    public void bindView() {
        // Throws so that the three resource ids are always supplied before binding.
        throw new UnsupportedOperationException("Use #bindView(int, int, int) instead");
    }

    public void bindView(@DrawableRes int iconRes,
                         @StringRes int textRes,
                         @StringRes int buttonTextRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.buttonTextRes = buttonTextRes;
        super.bindView();
    }

    @Override
    public void bindButton(Button button) {
        button.setText(buttonTextRes);
    }

    @Override
    public void bindIcon(ImageView icon, Picasso picasso) {
        // Loads the icon by resource id through Picasso, which rejects a zero id, so callers must
        // pass a real drawable resource.
        picasso.load(iconRes).into(icon);
    }

    @Override
    public void bindText(TextView text) {
        // setText with a resource id needs an existing string resource; an id that does not
        // resolve makes the lookup throw.
        text.setText(textRes);
    }
}
