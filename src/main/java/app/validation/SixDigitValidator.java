/*
 * Requires exactly six characters after trimming surrounding whitespace.
 */
package app.validation;

import com.qualalia.view.R;

public final class SixDigitValidator extends LengthValidator
{
	public SixDigitValidator()
	{
		super(6, 6, R.string.lbl_err_six_digits, null, true);
	}
}
