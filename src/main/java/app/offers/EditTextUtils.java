/*
 * Sets an EditText's text only when both the view and the text are present and the text is
 * non-empty.
 */
package app.offers;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

public final class EditTextUtils {

    public static void setTextIfNotEmpty(EditText editText, String text) {
        if (editText != null && text != null && text.length() != 0) {
            // Passing false stops the autocomplete view from filtering on the new text.
            if (editText instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView)editText).setText(text, false);
            } else {
                editText.setText(text);
            }
        }
    }
}
