/*
 * Checkbox row for a group: bind puts the group's title into a formatted string resource, sets the
 * checked state and attaches a new change listener built from this holder and the group.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.model.Group2;
import com.zennezo.ui.fragment.LinearDuration;

public final class CheckBoxHolder extends RecyclerView.ViewHolder {
    public final LinearDuration selectionHandler;
    public final CheckBox checkBox;

    public CheckBoxHolder(@NonNull View itemView,
                          @NonNull LinearDuration selectionHandler) {
        super(itemView);
        this.selectionHandler = selectionHandler;
        // Looked up by the platform id android.R.id.checkbox, so the row layout must use that id.
        checkBox = itemView.findViewById(android.R.id.checkbox);
    }

    public final void bind(final Group2 group, final boolean value) {
        CheckBox checkBox = this.checkBox;
        Resources res = checkBox.getResources();
        checkBox.setText(res.getString(2132018072, group.title));
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(0, this, group));
    }
}
