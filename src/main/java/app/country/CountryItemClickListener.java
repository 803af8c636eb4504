package app.country;

import android.view.View;
import android.widget.AdapterView;

import app.address.CountryDropdownHolder;
import app.address.StateOfResidenceHelper;
import com.zennezo.utils.LabeledValue;

/**
 * A pick from a country or state dropdown: kind 1 sets a CountryDropdownHolder's country, kind 2 a
 * StateOfResidenceHelper's state, from the picked entry's code. The blank first entry clears the
 * field.
 */
public final class CountryItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public CountryItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String code = (String) ((LabeledValue) parent.getItemAtPosition(position)).value;
        switch (kind) {
            case 1:
                ((CountryDropdownHolder) target).setCountryCode(code);
                break;
            case 2:
                ((StateOfResidenceHelper) target).applyState(code);
                break;
            default:
                throw new IllegalArgumentException("No item click of kind " + kind);
        }
    }
}
