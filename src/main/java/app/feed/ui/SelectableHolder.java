/*
 * Row holder for a child profile with an optional radio button, icon and action view. bind shows
 * the name, a live or deleted icon, and a subtitle with the birthday. The birthday is formatted
 * with the date format in formatter.value, which must be a SimpleDateFormat. Clicks on the row,
 * the radio and the action view all reach onClick, which forwards them to the listener with the
 * bound child.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ViewActionListener;
import app.ads2.Child;
import app.delegate2.ViewCallbacks;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;

public final class SelectableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ViewActionListener callbacks;

    public final RadioButton radio;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final View actionView;
    public final ViewCallbacks formatter;

    /**
     * Null until the first bind, so clicks before that are ignored.
     */
    public Child item;

    public SelectableHolder(View itemView,
                            ViewCallbacks formatter,
                            ViewActionListener clickHandler) {
        super(itemView);
        this.titleView = itemView.findViewById(android.R.id.text1);
        this.subtitleView = itemView.findViewById(android.R.id.text2);
        this.radio = itemView.findViewById(android.R.id.icon);
        this.iconView = itemView.findViewById(android.R.id.icon1);
        this.callbacks = clickHandler;
        this.formatter = formatter;
        this.actionView = itemView.findViewById(R.id.action_view);

        // The radio, icon and action view are optional in the layout, so each use checks for null.
        // The title and subtitle views are required.
        if (actionView != null) {
            actionView.setOnClickListener(this);
        }
        if (radio != null) {
            radio.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    public final void bind(Child item, boolean checked) {
        this.item = item;
        final String name = item.name;
        final long birthday = item.birthday;
        // A child that is not live shows as deleted.
        final boolean deleted = !item.isLive;

        this.titleView.setText(name);
        if (iconView != null) {
            this.iconView.setImageResource(deleted ?
                    R.drawable.ic_profile_deleted : R.drawable.ic_profile);
        }
        final SimpleDateFormat dateFormat = (SimpleDateFormat) formatter.value;
        // The first character of the formatted birthday is capitalized before it goes into the
        // live or deleted subtitle format.
        String birthDateText = CommonUtils.capitalizeCharAt(0, dateFormat.format(birthday));
        String profileInfo = subtitleView.getResources().getString(
                deleted ? R.string.profile_info_deleted_format : R.string.profile_info_format,
                birthDateText);
        this.subtitleView.setText(profileInfo);

        // checked is applied on every bind, so a recycled row does not keep the previous child's
        // radio state.
        if (radio != null) {
            this.radio.setChecked(checked);
        }
    }


    @Override
    public final void onClick(View v) {
        Child item = this.item;
        if (item != null) {
            // Only the action view triggers onItemAction. Radio and row clicks both go to
            // onItemClick.
            if (v.getId() == R.id.action_view) {
                callbacks.onItemAction(v, item);
            } else {
                callbacks.onItemClick(v, item);
            }
        }
    }

    /**
     * Applies the same enabled state to every view present in the row, including the row itself.
     */
    public final void setEnabled(boolean enabled) {
        if (iconView != null) {
            this.iconView.setEnabled(enabled);
        }
        this.titleView.setEnabled(enabled);
        this.subtitleView.setEnabled(enabled);
        if (actionView != null) {
            actionView.setEnabled(enabled);
        }
        if (radio != null) {
            this.radio.setEnabled(enabled);
        }
        this.itemView.setEnabled(enabled);
    }
}
