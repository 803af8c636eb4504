package validators;

import android.text.TextUtils;

import app.forms.InputErrorDisplay;

import kotlin.jvm.functions.Function1;

/**
 * The condition under which a field's rules apply. Kind 3: the field holds a value, so an
 * optional field left empty passes its rules.
 */
public final class ValueCondition implements Function1<InputErrorDisplay, Boolean>
{
	public final int kind;

	public ValueCondition(final int kind)
	{
		this.kind = kind;
	}

	@Override
	public Boolean invoke(final InputErrorDisplay display)
	{
		if (kind != 3)
		{
			throw new IllegalArgumentException("No value condition " + kind);
		}
		final Object value = display.getValue();
		return value != null && !TextUtils.isEmpty(value.toString().trim());
	}
}
