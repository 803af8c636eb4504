/*
 * Wraps a list row whose icon and text views forward taps to an ActionCallback. A tap on the icon
 * reports the tapped view through onCallbackClick, and a tap on the text asks for onRefresh. The
 * tertiary text color is read from the theme once, at construction.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ActionCallback;
import com.zennezo.utils.CommonUtils;

public final class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final int textColor;
    public final TextView textView;

    public final ActionCallback listener;

    public ActionHolder(View itemView, ActionCallback listener) {
        super(itemView);
        this.listener = listener;
        final Context context = itemView.getContext();
        textColor = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, context);
        textView = itemView.findViewById(android.R.id.text2);

        itemView.findViewById(android.R.id.icon2).setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, and taps on any other view are ignored. A null listener turns
        // both taps into no-ops.
        int id = v.getId();
        ActionCallback listener = this.listener;
        if (id == android.R.id.icon2) {
            if (listener != null) {
                listener.onCallbackClick(v);
            }
        } else if (id == android.R.id.text2) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }
}
