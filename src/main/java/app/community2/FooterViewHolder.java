package app.community2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.CommonUtils;

import app.feed.ui.ClickListener;

/**
 * The footer row of OptionsAdapter (view type 4): a title and an action view, both optional in the
 * layout; a click on the action view goes to the listener.
 */
public final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ClickListener listener;
    public final TextView titleView;
    public final View actionView;

    public FooterViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.titleView = itemView.findViewById(android.R.id.title);
        this.actionView = itemView.findViewById(android.R.id.button1);
        if (actionView != null) {
            actionView.setOnClickListener(this);
        }
    }

    /**
     * In dark mode the title is drawn with the app's gradient, as the list's other text rows; the
     * adapter calls this after it sets the title's text.
     */
    public void applyTextStyle(View view) {
        if (titleView != null && CommonUtils.isDarkMode(view.getContext())) {
            CommonUtils.applyGradientText(titleView);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
