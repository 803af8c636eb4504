/*
 * Passes only when the field's value is an integer above zero; zero and negatives fail.
 */
package app.validation;

import com.qualalia.view.R;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

public final class PositiveIntegerValidator extends ValidationRule
{
	@Override
	public final boolean matches2(final InputErrorDisplay errorTextView)
	{
		// The cast unboxes an Integer; any other value type throws ClassCastException, and null
		// throws NullPointerException.
		return (int) errorTextView.getValue() > 0;
	}

	public PositiveIntegerValidator()
	{
		super(R.string.lbl_error_invalid, null);
	}
}
