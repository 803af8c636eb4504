/*
 * Binds a notification preference row that has a title and a spinner of options, and writes the
 * user's choice back into the bound DropdownResOption. bindView removes the selection listener and
 * refills the adapter only when the values list is a different instance. It then selects the entry
 * matching the current state and adds the listener back, so its own selection is not reported as a
 * change.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.BackgroundType;
import com.zennezo.ui.adapter.NotificationPreferencesAdapter;
import com.zennezo.ui.fragment.NotificationPreferencesFragment;
import com.zennezo.utils.ResourcePair;
import com.qualalia.view.R;

import java.util.List;

public class NotificationPreferencesDropDownViewHolder extends RecyclerView.ViewHolder
        implements AdapterView.OnItemSelectedListener {
    public final TextView titleView;
    public final Spinner spinner;
    /**
     * Each item is a pair whose Integer key is compared with the option's current state.
     */
    public ArrayAdapter<ResourcePair.SimplePair<Integer>> spinnerAdapter;
    public final NotificationPreferencesAdapter.Callback callback;
    /**
     * Kept only so the next bind can tell, by reference, whether the option list changed.
     */
    public List<ResourcePair.SimplePair<Integer>> values;
    public NotificationPreferencesFragment.DropdownResOption dropdownOption;

    public NotificationPreferencesDropDownViewHolder(
            @NonNull View itemView,
            @NonNull NotificationPreferencesAdapter.Callback callback) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        spinnerAdapter = new ArrayAdapter<>(
                itemView.getContext(),
                R.layout.spinner_item_settings,
                android.R.id.text1
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = itemView.findViewById(R.id.notification_dropdown);
        spinner.setAdapter(spinnerAdapter);
        this.callback = callback;
    }

    /**
     * A linear search by key. The Integer key is unboxed for the comparison with resValue. For
     * keys [10, 20], a value of 20 gives 1; a missing value or a null list gives -1.
     */
    public final int indexOfValue(
            @Nullable List<ResourcePair.SimplePair<Integer>> options, int resValue) {
        int result = -1;
        if (options != null) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, count = options.size(); i < count; i++) {
                if (options.get(i).getKey() == resValue) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void bindView(@NonNull NotificationPreferencesFragment.DropdownResOption value,
                         boolean enabled, BackgroundType background) {
        itemView.setBackgroundResource(background.getBackgroundRes());

        dropdownOption = value;
        int position;
        titleView.setText(value.getTitle());
        // The listener is removed before the adapter contents and selection change, so neither
        // step reaches onItemSelected.
        spinner.setOnItemSelectedListener(null);

        final List<ResourcePair.SimplePair<Integer>> oldValues = this.values;
        final List<ResourcePair.SimplePair<Integer>> newValues = value.getValues();
        this.values = newValues;
        // The check is by reference, so a list changed in place but kept under the same reference
        // is not reloaded.
        if (oldValues != newValues) {
            spinnerAdapter.clear();
            if (this.values != null) {
                spinnerAdapter.addAll(newValues);
            }
            spinnerAdapter.notifyDataSetChanged();
        }
        position = indexOfValue(newValues, value.getCurrentState());
        // The position is -1 when the current state matches no option, and it is passed on
        // unchanged.
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(this);

        titleView.setEnabled(enabled);
        // The title and spinner are enabled or disabled together, so a disabled row looks disabled
        // and cannot be changed.
        spinner.setEnabled(enabled);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Writes the selected key into the option before notifying, so the callback sees the new
        // state.
        // A selection whose key already matches the bound state comes from binding, not the user.
        if (position != -1
                && !spinnerAdapter.getItem(position).getKey().equals(dropdownOption.getCurrentState())) {
            dropdownOption.setCurrentState(spinnerAdapter.getItem(position).getKey());
            // The callback receives the row's adapter position and the index of the chosen spinner
            // entry.
            callback.onStateChanged(parent, getBindingAdapterPosition(), position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
