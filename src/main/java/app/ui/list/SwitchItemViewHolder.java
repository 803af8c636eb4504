/*
 * A RecyclerView row holder for a NotificationPreference, with a title, an optional subtitle and a
 * switch. bind fills the row and skips all work when the same item, position and editable flag are
 * already bound. Toggling the switch writes the new state into the bound item, then reports it to
 * the listener along with the adapter position. bind has to run before any switch change, because
 * onCheckedChanged reads the bound item.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.settings.NotificationPreference;
import app.feeding.list.ClickAndCheckListener;
import app.util.HashUtils;

import com.zennezo.R;
import com.zennezo.ui.view.SwitchCompat;

import java.util.Objects;

public final class SwitchItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

    public SwitchItemViewHolder(View itemView,
                                ClickAndCheckListener checkedListener) {
        super(itemView);

        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        toggleSwitch = itemView.findViewById(R.id.switch_widget);

        this.checkedListener = checkedListener;

    }

    public final void bind(NotificationPreference item, int position, boolean editable) {
        // An item that equals the bound one skips the refresh. This includes the same object after
        // its fields have changed.
        if (Objects.equals(boundItem, item) &&
                this.position == position &&
                this.editable == editable) {
            return;
        }
        this.position = position;
        this.editable = editable;
        boundItem = item;
        itemView.setBackgroundResource(HashUtils.getItemBackground(position));
        titleView.setText(item.title);
        subtitleView.setText(item.summary);
        // An empty or null summary hides the subtitle entirely rather than leaving a blank line.
        subtitleView.setVisibility(TextUtils.isEmpty(item.summary) ? View.GONE : View.VISIBLE);
        // Detach the listener so restoring the bound state does not report a change
        toggleSwitch.setOnCheckedChangeListener(null);
        // A null enabled value leaves the switch disabled and unchecked, even when editable is
        // true.
        toggleSwitch.setEnabled(editable && item.enabled != null);
        toggleSwitch.setCheckedQuietly(Boolean.TRUE.equals(item.enabled));
        toggleSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bound item is updated first, so the model already matches the switch when the
        // listener runs.
        boundItem.enabled = isChecked;
        // The reported position is the current adapter position, which can differ from the
        // position stored by bind.
        checkedListener.onCheckedChanged(buttonView, getBindingAdapterPosition(), isChecked);
    }

    public final TextView titleView;
    public final TextView subtitleView;
    public final SwitchCompat toggleSwitch;
    public final ClickAndCheckListener checkedListener;
    public boolean editable;
    public int position;
    public NotificationPreference boundItem;
}
