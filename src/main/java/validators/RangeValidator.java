package validators;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

/**
 * A bound on a whole-number field: kind 0 is the lowest value allowed, kind 1 the highest. Text
 * that is not a whole number fails either bound.
 */
public final class RangeValidator extends ValidationRule
{
	public final long bound;

	public final int kind;

	public RangeValidator(final long bound, final String message, final int kind)
	{
		super(0, message);
		this.bound = bound;
		this.kind = kind;
	}

	@Override
	public boolean matches2(final InputErrorDisplay errorTextView)
	{
		final long value;
		try
		{
			value = Long.parseLong(String.valueOf(errorTextView.getValue()).trim());
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return kind == 0 ? value >= bound : value <= bound;
	}
}
