/*
 * Links a registration screen's text fields into a keyboard navigation chain. addFieldsToStructure
 * collects the visible fields in the given order, sets Next on every field but the last and Done
 * on the last, and points each field's down focus at the one after it. addNextStepAction then
 * installs a listener that moves focus along that same list or hides the keyboard. Subclasses find
 * the fields in init, and the list must be filled before these listeners act on it.
 */
package com.zennezo.ui.fragment.registrations;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennezo.utils.UIUtils;

import java.util.List;

public abstract class BaseRegistrationFocusHandler {

    public void addFieldsToStructure(List<EditText> currentInputs, EditText... views) {
        // Null fields and fields that are GONE or INVISIBLE are skipped, so hidden
        // country-specific fields drop out of the chain; e.g. email, password, a hidden zip code
        // and child name give a chain of three.
        for (View field : views) {
            if (field != null && field.getVisibility() == View.VISIBLE) {
                currentInputs.add((EditText) field);
            }
        }

        for (int i = 0; i < currentInputs.size() - 1; ++i) {
            EditText currentEditText = currentInputs.get(i);
            currentEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            currentEditText.setNextFocusDownId(currentInputs.get(i + 1).getId());
        }
        // Entries already in the list are kept, and at least one field must end up in it, since
        // the last entry is read without a check.
        currentInputs.get(currentInputs.size() - 1).setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void addNextStepAction(List<EditText> currentInputs, EditText editText) {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            editText.setOnEditorActionListener((textView, actionId, event) ->
                    handleEditorAction(currentInputs, editText, textView, actionId, event)
            );
        }
    }

    @SuppressWarnings("unused")
    public static boolean handleEditorAction(List<EditText> currentInputs, EditText editText,
                                                TextView textView, int actionId,
                                                KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Focus follows the list order, not setNextFocusDownId; returning true consumes the
            // action.
            int nextIndex = currentInputs.indexOf(editText) + 1;
            EditText nextEditText = currentInputs.get(nextIndex);
            nextEditText.requestFocus();
            consumed = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done hides the keyboard and takes focus off the field itself.
            UIUtils.hideSoftInput(editText);
            editText.clearFocus();
            consumed = true;
        }
        return consumed;
    }

    public abstract void init(View context);
}
