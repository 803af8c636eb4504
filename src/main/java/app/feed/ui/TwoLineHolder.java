/*
 * Row holder with two text views whose ids depend on the variant passed in.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

public final class TwoLineHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public TwoLineHolder(View itemView, int stringRes) {
        super(itemView);
        // Only 1 selects title3 and title4; every other value, including 0, uses title1 and
        // title2.
        switch (stringRes) {
            default :
                this.titleView = itemView.findViewById(R.id.title1);
                this.subtitleView = itemView.findViewById(R.id.title2);
                break;
            case 1:
                this.titleView = itemView.findViewById(R.id.title3);
                this.subtitleView = itemView.findViewById(R.id.title4);
                break;
        }
    }
}
