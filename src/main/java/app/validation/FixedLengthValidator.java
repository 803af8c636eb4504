/*
 * Wraps a single LengthValidator in a CompositeValidator built with ValidationMode(0), passing the
 * length bounds and field through unchanged.
 */
package app.validation;

import app.forms.ValidationRule;

public final class FixedLengthValidator extends CompositeValidator
{
	public FixedLengthValidator(final int minLength, final int maxLength, final int field)
	{
		super(new ValidationMode(0), new ValidationRule[] {
			new LengthValidator(minLength, maxLength, field)
		});
	}
}
