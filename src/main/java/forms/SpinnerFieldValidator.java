package forms;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

/**
 * A spinner checked by rules: its value is the selected item, and an error shows on the selected
 * row's text (the spinner's own view has no error slot), as a text field's does.
 */
public final class SpinnerFieldValidator extends InputErrorDisplay {
    public final Context context;
    public final Spinner spinner;

    public SpinnerFieldValidator(Context context, Spinner spinner, ValidationRule[] rules) {
        super(rules);
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    public Object getValue() {
        return spinner.getSelectedItem();
    }

    @Override
    public View getView() {
        return spinner;
    }

    @Override
    public void showErrorRes(int errorRes) {
        showError(context.getString(errorRes));
    }

    @Override
    public void showError(CharSequence error) {
        View selected = spinner.getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(error);
        }
    }

    @Override
    public void clearError() {
        showError(null);
    }
}
