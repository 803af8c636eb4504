/*
 * A dialog with one text field that is prefilled from its arguments and returns the trimmed text
 * to the dialog listener. newArguments builds the arguments bundle, onCreateView finds the field
 * and its layout, and onViewCreated fills in the text and hint. onNegativeClick sends the result
 * tagged with getType, so the results of subclasses can be told apart.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import app.dialog2.DialogBase;

public class TextEditFragment extends DialogBase {
    /**
     * Keys are prefixed with the class name so they do not clash with other keys in the same
     * bundle.
     */
    public static final String TEXT_KEY = TextEditFragment.class.getName() + ".TEXT";
    public static final String HINT_KEY = TextEditFragment.class.getName() + ".HINT";

    public TextInputLayout inputLayout;

    public EditText editText;

    public static Bundle newArguments(String text, String hint) {
        Bundle bundle = new Bundle(2);
        bundle.putString(TEXT_KEY, text);
        bundle.putString(HINT_KEY, hint);
        return bundle;
    }

    @Override
    public int getType() {
        return 34;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.softInputAdjusted = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inputLayout = v.findViewById(R.id.text_input_value);
        editText = v.findViewById(R.id.edit_text);
        // Lets text longer than the field scroll inside it.
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());
        return v;
    }

    @Override
    public final void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        // The text is set only on first creation, so after a restore the text the user typed is
        // kept.
        if (args != null && savedInstanceState == null) {
            editText.setText(args.getString(TEXT_KEY, null));
            editText.requestFocus();
            editText.setSelection(0);
        }
        // The hint is applied on every creation; a missing or empty hint falls back to
        // getDefaultHint, which subclasses can override.
        String hint = args.getString(HINT_KEY);
        if (TextUtils.isEmpty(hint)) {
            hint = getDefaultHint();
        }
        inputLayout.setHint(hint);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_note;
    }

    @Override
    public final void onNegativeClick(View v) {
        Bundle args = new Bundle();
        args.putString(TEXT_KEY, CommonUtils.getTrimmedText(editText));
        // The result is tagged by getType, which is 34 here and 42 in LimitedTextEditFragment.
        listener.onResultReceived(getType(), args);
        dismiss();
    }

    public String getDefaultHint() {
        return getString(R.string.tracker_dialog_my_note);
    }

}
