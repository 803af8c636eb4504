/*
 * Checks the length of a field's text value against optional minimum and maximum bounds,
 * optionally trimming surrounding whitespace first.
 */
package app.validation;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

public class LengthValidator extends ValidationRule
{
	//validate constraints

	public final int minLength;

	public final int maxLength;

	public final boolean trimInput;

	public LengthValidator(final int minLength, final int maxLength, final int field)
	{
		// The short form keeps input untrimmed and passes null display text.
		this(minLength, maxLength, field, null, false);
	}

	public LengthValidator(final int minLength, final int maxLength, final int field, final String displayText, final boolean trimInput)
	{
		super(field, displayText);
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.trimInput = trimInput;
	}

	@Override
	public boolean matches2(final InputErrorDisplay errorTextView)
	{
		// The value must be a CharSequence, or the cast throws ClassCastException.
		String input = ((CharSequence) errorTextView.getValue()).toString();

		if (this.trimInput)
		{
			input = input.trim();
		}

		// A bound of zero or less disables that side; with bounds of 5 and 5, "1234" fails here
		// while "12345" passes both checks.
		if (this.minLength > 0 && input.length() < this.minLength)
		{
			return false;
		}

		if (this.maxLength > 0 && input.length() > this.maxLength)
		{
			return false;
		}

		return true;
	}
}
