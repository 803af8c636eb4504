/*
 * ArrayAdapter for a spinner that inflates one layout resource for both the closed view and the
 * drop-down rows, and writes each value's text into android.R.id.text1. Both overrides return the
 * superclass view unchanged after looking up that label view. ArrayAdapter's own binding, which
 * uses toString for values that are not CharSequence, decides the text shown.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public final class SpinnerLabelAdapter extends ArrayAdapter {
    public final int labelId;
    public SpinnerLabelAdapter(@NonNull Context context, @NonNull List values) {
        super(context, 2131624505, android.R.id.text1, values);
        this.labelId = android.R.id.text1;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(this.labelId);
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(this.labelId);
        return view;
    }
}
