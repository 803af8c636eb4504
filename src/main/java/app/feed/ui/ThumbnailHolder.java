/*
 * Grid cell holder for skin tone choices: a tap marks the cell as checked and reports the item
 * with its layout position.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import app.delegate2.Delegate;
import app.skintone.picker.SkinToneItem;

public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView playIcon;
    public final ImageView checkIcon;
    public final Delegate listener;
    public SkinToneItem selectedItem;

    public ThumbnailHolder(View itemView, Delegate listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.playIcon = itemView.findViewById(R.id.play_icon);
        this.checkIcon = itemView.findViewById(R.id.skin_tone_check);
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // Taps before selectedItem is assigned are ignored; this holder only ever shows the check
        // icon, so hiding it is left to whoever rebinds the cell.
        if (selectedItem != null) {
            checkIcon.setVisibility(View.VISIBLE);
            // getLayoutPosition reflects the latest layout pass, which can differ from the adapter
            // position while updates are pending.
            listener.onItemSelected(selectedItem, getLayoutPosition());
        }
    }
}
