/*
 * Validates a field's text against a regular expression that is compiled once, with the given
 * flags, when the validator is built.
 */
package app.validation;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator extends ValidationRule
{
	public final Pattern pattern;

	public RegexValidator(final String regex, final int flags, final int field, final String displayText)
	{
		super(field, displayText);
		// An invalid regex throws PatternSyntaxException here, at construction.
		this.pattern = Pattern.compile(regex, flags);
	}

	@Override
	public boolean matches2(final InputErrorDisplay errorTextView)
	{
		final Matcher matcher = this.pattern.matcher((CharSequence) errorTextView.getValue());
		// matches() requires the whole value to match, so the pattern \d+ rejects "12a" even
		// though it begins with digits.
		return matcher.matches();
	}
}
