/*
 * View holder for a dated entry row that keeps its title, subtitle and extra text views plus the
 * date and time formats its creator hands in; it has no bind method, and its fields are public so
 * other code can fill them.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.DailyTipEntryWrapper;

import com.zennezo.R;

import java.text.SimpleDateFormat;

public final class DateViewHolder extends RecyclerView.ViewHolder {

    public final SimpleDateFormat dateFormat;
    public final SimpleDateFormat timeFormat;
    public final TextView title;
    public final TextView subtitle;
    public final TextView extraText;

    public DailyTipEntryWrapper entry;

    public DateViewHolder(View itemView, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        super(itemView);
        // Clips drawing to the view's outline, which by default comes from the background
        // drawable, so children follow its shape.
        itemView.setClipToOutline(true);
        title = (TextView) itemView.findViewById(android.R.id.text1);
        subtitle = (TextView) itemView.findViewById(android.R.id.text2);
        extraText = (TextView) itemView.findViewById(R.id.text_extra);
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

}
