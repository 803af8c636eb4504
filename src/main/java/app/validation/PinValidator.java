/*
 * Accepts a PIN of exactly five untrimmed characters unless it equals one of the strings in
 * blockedValues.
 */
package app.validation;

import com.qualalia.view.R;

import app.forms.InputErrorDisplay;

import java.util.ArrayList;

public final class PinValidator extends LengthValidator
{

	public final ArrayList<String> blockedValues;

	public PinValidator() {
		super(5, 5, R.string.lbl_pin_invalid);
		this.blockedValues = new ArrayList<>(2);

		this.blockedValues.add("00000");
		this.blockedValues.add("11111");
	}

	@Override
	public final boolean matches2(final InputErrorDisplay errorTextView)
	{
		if(!super.matches2(errorTextView))
			return false;

		final String value = ((CharSequence) errorTextView.getValue()).toString();

		// The length check has already passed, so this only rejects blocked strings: "00000" fails
		// while "12345" passes.
		return !this.blockedValues.contains(value);
	}
}
