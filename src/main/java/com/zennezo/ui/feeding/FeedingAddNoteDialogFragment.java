/*
 * Note-entry dialog built on BaseDialogFragment2. It binds the EditText with id
 * android.R.id.content in the view the base class creates, and prefills it from the
 * EXTRA_DIALOG_NOTE_TEXT argument. When the right action button is clicked, it sends the trimmed
 * text under that same key to the action callback, tagged with getType. Subclasses override
 * getType and adjust the views to reuse this flow for other text input.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.dialogs.BaseDialogFragment2;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class FeedingAddNoteDialogFragment extends BaseDialogFragment2 {
    public static final String TAG = FeedingAddNoteDialogFragment.class.getName();

    /**
     * The same key carries the initial text in the arguments and the entered text in the result
     * Bundle.
     */
    public static final String EXTRA_DIALOG_NOTE_TEXT = TAG.concat(".NOTE_TEXT");

    public EditText mNoteField;

    /**
     * Not cancelable, so back presses and outside touches do not close it; only the action buttons
     * do.
     */
    public static FeedingAddNoteDialogFragment getInstance(@NonNull Bundle args) {
        FeedingAddNoteDialogFragment f = new FeedingAddNoteDialogFragment();
        f.setCancelable(false);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_feeding_note;
    }

    @Override
    public void onFixSoftKeyboardAppearance() {
        UIUtils.fixSoftKeyboardAppearance(getDialog(), true);
    }

    @Override
    public void onActionButtonRightClick(View v) {
        // Save note
        Bundle result = new Bundle();
        // Trimmed, so a note of only spaces is returned as an empty string.
        String text = mNoteField.getText().toString().trim();
        result.putString(EXTRA_DIALOG_NOTE_TEXT, text);
        // getType() lets a subclass, such as the title dialog, report through the same callback
        // under its own type.
        getActionCallback().onRightButtonClick(getType(), result);
        dismiss();
    }

    @Override
    public Dialogs getType() {
        return Dialogs.FEEDING_ADD_NOTE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUsesSoftKeyboardInput(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Found by the framework id android.R.id.content within this dialog's view; the title
        // subclass looks it up by the same id.
        mNoteField = root.findViewById(android.R.id.content);

        // Scroll Edit text
        mNoteField.setMovementMethod(ScrollingMovementMethod.getInstance());

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();

        // Prefilled only on first creation, so recreation keeps the restored text. A missing key
        // passes null, which leaves the field empty. The cursor is placed at the start.
        if (args != null && savedInstanceState == null) {
            String noteText = args.getString(EXTRA_DIALOG_NOTE_TEXT, null);
            mNoteField.setText(noteText);

            mNoteField.requestFocus();
            mNoteField.setSelection(0);
        }
    }
}
