/*
 * Turns a TextInputLayout holding an AutoCompleteTextView into a drop-down of US state entries
 * with a blank first entry. The helper stores itself in the layout's tag, so the static methods
 * can reach it from the layout alone. applyState resolves a code against the adapter and shows the
 * matching entry, or clears the field. It then reports the code to the ScreenCallbacks from
 * stateProvider, choosing the method by mode, and after that to the optional listener. saveState
 * writes the current code under a key that ends in the mode, so helpers with different modes keep
 * separate saved values in one Bundle.
 */
package app.address;

import app.forms.AddressFieldState;
import app.forms.WeakTextWatcher;
import app.forms.ValidationRule;
import app.forms.FieldValidator;
import app.forms.ErrorClearingWatcher;

import app.validation.ConditionalRule;

import supplier.AccountSupplier;

import app.adapter2.IndexedSpinnerAdapter;

import app.notification.VisibilityPredicate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;

import java.util.ArrayList;

import app.consent3.ScreenCallbacks;

import app.country.CountryItemClickListener;

public final class StateOfResidenceHelper {
    // Tag key under which the helper attaches itself to its layout
    public static final int TAG_KEY = 2131624507;
    /**
     * saveState appends the mode to this prefix. With mode 1 the key ends in
     * ".STATE_OF_RESIDENCE_CODE_1", and the US controller reads that same key back when it
     * restores.
     */
    public static final String STATE_KEY_PREFIX = StateOfResidenceHelper.class.getName() + ".STATE_OF_RESIDENCE_CODE_";
    /**
     * Its lookup returns a two-element array. Element 1 is what getStateName and saveState return
     * as the code, and applyState builds the same shape from indexByKey.
     */
    public final IndexedSpinnerAdapter adapter;
    /**
     * Mode 0 reports through onLinkOpened and any other value through onPurposeSelected. The mode
     * is also the suffix of the saved-state key.
     */
    public final int mode;
    /**
     * get() is called on every applyState and the result is cast to ScreenCallbacks, so it must
     * supply that type.
     */
    public final AccountSupplier stateProvider;
    public final TextInputLayout layout;
    public final AutoCompleteTextView input;
    /**
     * Optional. It is called after the ScreenCallbacks method, and a null listener is skipped.
     */
    public OnStateSelectedListener listener;
    /**
     * This class never reads it. UsPostalAddressController writes it and shows it as helper text.
     */
    public String error;

    public StateOfResidenceHelper(
            int mode,
            View view,
            @IdRes int layoutId,
            MiscHelpers validator,
            AccountSupplier stateProvider
    ) {
        // View.findViewById also returns the view itself when its own id matches. That is how the
        // US controller can pass the state layout as the view together with that layout's id.
        this.layout = view.findViewById(layoutId);
        // setTag(int, Object) needs an application resource id as its key. getStateName and
        // setStateOfResidence read this tag to find the helper.
        this.layout.setTag(TAG_KEY, this);
        // This cast requires the layout's EditText to be an AutoCompleteTextView, or it throws
        // ClassCastException. setAdapter and the two-argument setText in applyState depend on it.
        this.input = (AutoCompleteTextView) this.layout.getEditText();
        this.stateProvider = stateProvider;
        this.mode = mode;

        VisibilityPredicate visibility = new VisibilityPredicate(this, 2);
        ValidationRule[] rules = new ValidationRule[] {new AddressFieldState(R.string.error_state_of_residence_is_required, null, true)};
        // The required-field rule sits inside a ConditionalRule and is handed to the caller's
        // validator. This helper does not keep a reference to it.
        validator.addItem(new FieldValidator(this.layout, true, true, new ValidationRule[] {new ConditionalRule(visibility, rules)}));

        Context context = view.getContext();
        // Capacity 52 is exactly the blank entry plus the 51 entries added below.
        ArrayList<LabeledValue> items = new ArrayList<>(52);
        // The blank entry, with a null first argument, is the first item in the list.
        items.add(new LabeledValue(null, ""));
        items.add(new LabeledValue("AL", "Alabama"));
        items.add(new LabeledValue("AK", "Alaska"));
        items.add(new LabeledValue("AZ", "Arizona"));
        items.add(new LabeledValue("AR", "Arkansas"));
        items.add(new LabeledValue("CA", "California"));
        items.add(new LabeledValue("CO", "Colorado"));
        items.add(new LabeledValue("CT", "Connecticut"));
        items.add(new LabeledValue("DE", "Delaware"));
        items.add(new LabeledValue("DC", "District of Columbia"));
        items.add(new LabeledValue("FL", "Florida"));
        items.add(new LabeledValue("GA", "Georgia"));
        items.add(new LabeledValue("HI", "Hawaii"));
        items.add(new LabeledValue("ID", "Idaho"));
        items.add(new LabeledValue("IL", "Illinois"));
        items.add(new LabeledValue("IN", "Indiana"));
        items.add(new LabeledValue("IA", "Iowa"));
        items.add(new LabeledValue("KS", "Kansas"));
        items.add(new LabeledValue("KY", "Kentucky"));
        items.add(new LabeledValue("LA", "Louisiana"));
        items.add(new LabeledValue("ME", "Maine"));
        items.add(new LabeledValue("MD", "Maryland"));
        items.add(new LabeledValue("MA", "Massachusetts"));
        items.add(new LabeledValue("MI", "Michigan"));
        items.add(new LabeledValue("MN", "Minnesota"));
        items.add(new LabeledValue("MS", "Mississippi"));
        items.add(new LabeledValue("MO", "Missouri"));
        items.add(new LabeledValue("MT", "Montana"));
        items.add(new LabeledValue("NE", "Nebraska"));
        items.add(new LabeledValue("NV", "Nevada"));
        items.add(new LabeledValue("NH", "New Hampshire"));
        items.add(new LabeledValue("NJ", "New Jersey"));
        items.add(new LabeledValue("NM", "New Mexico"));
        items.add(new LabeledValue("NY", "New York"));
        items.add(new LabeledValue("NC", "North Carolina"));
        items.add(new LabeledValue("ND", "North Dakota"));
        items.add(new LabeledValue("OH", "Ohio"));
        items.add(new LabeledValue("OK", "Oklahoma"));
        items.add(new LabeledValue("OR", "Oregon"));
        items.add(new LabeledValue("PA", "Pennsylvania"));
        items.add(new LabeledValue("RI", "Rhode Island"));
        items.add(new LabeledValue("SC", "South Carolina"));
        items.add(new LabeledValue("SD", "South Dakota"));
        items.add(new LabeledValue("TN", "Tennessee"));
        items.add(new LabeledValue("TX", "Texas"));
        items.add(new LabeledValue("UT", "Utah"));
        items.add(new LabeledValue("VT", "Vermont"));
        items.add(new LabeledValue("VA", "Virginia"));
        items.add(new LabeledValue("WA", "Washington"));
        items.add(new LabeledValue("WV", "West Virginia"));
        items.add(new LabeledValue("WI", "Wisconsin"));
        items.add(new LabeledValue("WY", "Wyoming"));
        this.adapter = new IndexedSpinnerAdapter(context, items);
        input.setAdapter(adapter);
        // A single listener instance handles taps on both the layout and the input.
        ActionClickListener clickListener = new ActionClickListener(1);
        this.layout.setOnClickListener(clickListener);
        this.input.setOnClickListener(clickListener);
        this.input.addTextChangedListener(new ErrorClearingWatcher(this.layout, true, true));
        this.input.addTextChangedListener(new WeakTextWatcher(this));
        this.input.setOnItemClickListener(new CountryItemClickListener(this, 2));
    }

    /**
     * @return two-letter state code
     */
    @Nullable
    public static String getStateName(TextInputLayout layout) {
        // The result is null when no helper is tagged on the layout or when the trimmed text
        // matches no adapter entry.
        Object view = layout.getTag(TAG_KEY);
        if (view instanceof StateOfResidenceHelper) {
            StateOfResidenceHelper helper = (StateOfResidenceHelper) view;
            String stateName = CommonUtils.getTrimmedText(helper.input);
            String[] result = helper.adapter.lookup(stateName);
            if (result != null) {
                return result[1];
            }
        }
        return null;
    }

    /**
     * It does nothing when the layout carries no helper tag.
     */
    public static void setStateOfResidence(TextInputLayout layout, String input) {
        Object view = layout.getTag(TAG_KEY);
        if (view instanceof StateOfResidenceHelper) {
            ((StateOfResidenceHelper) view).applyState(input);
        }
    }

    public final void saveState(Bundle outState) {
        String state = null;
        // This reads the adapter back from the input. It is the same one set in the constructor
        // unless something replaced it.
        IndexedSpinnerAdapter adapter = (IndexedSpinnerAdapter) this.input.getAdapter();
        String[] result = adapter.lookup(CommonUtils.getTrimmedText(this.input));
        if (result != null) {
            state = result[1];
        }
        // An unmatched text stores a null value under the key, and restoring that value later
        // clears the field.
        outState.putString(STATE_KEY_PREFIX + mode, state);
    }

    /**
     * Example trace: " CA " is trimmed to "CA" and looked up in indexByKey. On a hit, element 0
     * goes into the input and element 1 becomes the reported code. An unknown code or
     * whitespace-only input clears the field and reports null. A null or empty input also clears
     * the field, but reports the input itself (null or "").
     */
    public final void applyState(@Nullable String input) {
        String stateName = null;
        String stateCode = input;

        if (!TextUtils.isEmpty(input)) {
            IndexedSpinnerAdapter adapter = this.adapter;
            String[] result;
            // The trim check is what sends whitespace-only input to the null result. The outer
            // isEmpty test lets such input through.
            if (!TextUtils.isEmpty(input) && input.trim().length() > 0) {
                Integer position = adapter.indexByKey.get(input.trim());
                if (position != null) {
                    result = new String[2];
                    LabeledValue value = adapter.searchItems.get(position);
                    result[0] = value.label;
                    result[1] = (String) value.value;
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
            if (result != null) {
                stateName = result[0];
                stateCode = result[1];
            } else {
                stateCode = null;
            }
        }
        // Passing false to setText keeps AutoCompleteTextView from filtering or opening the
        // drop-down for this programmatic change.
        this.input.setText(stateName, false);
        ScreenCallbacks event = (ScreenCallbacks) this.stateProvider.get();
        if (mode == 0) {
            event.onLinkOpened(stateCode);
        } else {
            event.onPurposeSelected(stateCode);
        }
        // The listener receives the same event object that was just notified.
        if (listener != null) {
            listener.onStateSelected(this.input, stateCode, event);
        }
    }
}
