/*
 * A TextEditFragment variant that reports its result under type 42. It sets its own title and
 * default hint and limits the text to 16 characters with a visible counter.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennezo.R;

public class LimitedTextEditFragment extends TextEditFragment {

    @Override
    public final int getType() {
        return 42;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent call must run first because it assigns the editText and inputLayout used
        // below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView title = v.findViewById(android.R.id.text1);
        title.setText(R.string.time_attribute_and);
        // The filter blocks input beyond 16 characters, while the counter only shows the count
        // against the same limit, so both numbers must change together.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        inputLayout.setCounterEnabled(true);
        inputLayout.setCounterMaxLength(16);
        return v;
    }

    @Override
    public final String getDefaultHint() {
        return getString(R.string.tracker_dialog_formula_hint);
    }

}
