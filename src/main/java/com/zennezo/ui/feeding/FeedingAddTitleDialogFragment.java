/*
 * Reuses the note dialog to enter a short title. After the note dialog binds its views, this class
 * relabels the android.R.id.text1 label, sets a title hint and limits input to 16 characters. It
 * reports under FEEDING_ADD_TITLE, so the callback can tell the result from a note, while the text
 * still comes back under EXTRA_DIALOG_NOTE_TEXT.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.qualalia.view.R;

public class FeedingAddTitleDialogFragment extends FeedingAddNoteDialogFragment {

    public static FeedingAddTitleDialogFragment getInstance(@NonNull Bundle args) {
        FeedingAddTitleDialogFragment f = new FeedingAddTitleDialogFragment();
        f.setCancelable(false);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TextView label = root.findViewById(android.R.id.text1);
        label.setText(R.string.feeding_add_title_label);

        EditText noteField = root.findViewById(android.R.id.content);
        noteField.setHint(R.string.feeding_add_title_hint);
        // Replaces any filters on the field with a single 16-character limit.
        noteField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        return root;
    }

    @Override
    public Dialogs getType() {
        return Dialogs.FEEDING_ADD_TITLE;
    }
}
