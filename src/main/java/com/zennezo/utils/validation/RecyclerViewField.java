/*
 * Exposes a RecyclerView to the validation framework, with the adapter's item count as its value.
 * Both notifications do nothing, so no error is shown through this field.
 */
package com.zennezo.utils.validation;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewField extends VerifiableField {
    public final RecyclerView recyclerView;

    public RecyclerViewField(RecyclerView recyclerView, Rule... rules) {
        super(rules);
        this.recyclerView = recyclerView;
    }

    @Override
    public Object getFieldValue() {
        // An adapter must be set before the value is read; otherwise getAdapter returns null and
        // this throws.
        return Integer.valueOf(recyclerView.getAdapter().getItemCount());
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int errTextResId) {

    }

    @Override
    public void notifyFieldValid(@StringRes int errTextResId) {
    }
}
