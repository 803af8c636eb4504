/*
 * Lets a Spinner take part in validation, showing rule errors on the TextView that displays its
 * selected item. The constructor wraps the spinner's current adapter so that the selected-item
 * view can take focus. It also takes over the item-selected listener and forwards every event to
 * the listener that was set before. Picking an item clears any shown error, and notifyFieldInvalid
 * turns a string resource into error text through the stored context. The adapter and any earlier
 * listener must be set on the spinner before this object is built, since both are captured only
 * once.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class SpinnerVerifable2 extends VerifiableField implements AdapterView.OnItemSelectedListener {

    public Spinner spinner;
    public Context context;
    public AdapterView.OnItemSelectedListener delegateListener;

    public SpinnerVerifable2(Context context, Spinner spinner, Rule ... rules) {
        super(rules);
        this.context = context;
        this.spinner = spinner;
        // This is captured before the spinner's listener is replaced, so the earlier listener
        // still gets events; a listener set on the spinner later replaces this object, and errors
        // stop clearing on selection.
        delegateListener = spinner.getOnItemSelectedListener();

        // An adapter must already be set, because a null wrapped adapter makes every delegated
        // call in the wrapper fail.
        spinner.setAdapter(new FocusableSpinnerAdapter(spinner.getAdapter()));
        spinner.setOnItemSelectedListener(this);
    }

    public final void showError(CharSequence error) {
        // With no adapter there is no item view to carry an error, so the call does nothing.
        if (spinner.getAdapter() != null) {
            TextView textView = findTextViewChild(spinner);
            if (textView != null) {
                textView.setError(error);
            }
        }
    }

    /**
     * Looks only one level deep. It returns the first child when that child is a TextView, and
     * returns null for a non-ViewGroup, a view with no children, or an item layout whose first
     * child is not a TextView; in those cases showError does nothing.
     */
    public TextView findTextViewChild(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0 && viewGroup.getChildAt(0) instanceof TextView) {
                return (TextView) viewGroup.getChildAt(0);
            }
        }
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any new selection removes the previous error before the earlier listener is told.
        showError(null);
        if (delegateListener != null) {
            delegateListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (delegateListener != null) {
            delegateListener.onNothingSelected(parent);
        }
    }

    @Override
    public String getFieldValue() {
        // Returns null when nothing is selected, for example with an empty adapter, unlike
        // SimpleTextVerifiableField, which maps null to "".
        Object obj = spinner.getSelectedItem();
        return obj != null ? obj.toString() : null;
    }

    @Override
    public View getView() {
        return spinner;
    }

    public void clearError() {
        showError(null);
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {
        // getText keeps any styling in the resource. The id must be a real string resource,
        // whereas notifyFieldValid ignores its id, so the 0 passed by Validator.resetAllErrors is
        // harmless there.
        CharSequence errorText = context.getText(ruleResId);
        showError(errorText);
    }

    @Override
    public void notifyFieldValid(@StringRes int ruleResId) {
        showError(null);
    }

    /**
     * Every call is forwarded unchanged except getView, which changes how the collapsed
     * selected-item view behaves.
     */
    public static class FocusableSpinnerAdapter implements SpinnerAdapter, WrappedSpinnerAdapter {

        public SpinnerAdapter wrappedAdapter;

        public FocusableSpinnerAdapter(SpinnerAdapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrappedAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = wrappedAdapter.getView(position, convertView, parent);
            // A TextView needs focus to show its error popup, so the selected-item view is made
            // focusable. Duplicating the parent's state lets it follow the spinner's pressed and
            // focused drawable states.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setDuplicateParentStateEnabled(true);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return wrappedAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are returned untouched, so only the collapsed view gets the focus
            // flags.
            return wrappedAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public SpinnerAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }
    }

    /**
     * Lets code holding the spinner's adapter get back the adapter that was wrapped.
     */
    public interface WrappedSpinnerAdapter {
        SpinnerAdapter getWrappedAdapter();
    }
}
