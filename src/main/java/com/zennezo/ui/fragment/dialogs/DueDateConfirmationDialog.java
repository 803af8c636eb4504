/*
 * Builds the dialog that asks the user to confirm a computed due date. The date is shown formatted
 * inside the description, and the exact timestamp is carried in the right action's extras.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.ZenneZoConfig;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;

public final class DueDateConfirmationDialog {

	public static final String TAG = FragmentUtils.getTag(DueDateConfirmationDialog.class);

	public static AlertDialogFragment getInstance(Context context, long dueDateMillis) {

		final AlertDialogFragment dialogFragment = new AlertDialogFragment();

		// Formats the date with the pattern from DueDateUtils, using SimpleDateFormat's default
		// locale and time zone.
		String dueDate =
				new SimpleDateFormat(DueDateUtils.getDueDateFormat(context))
						.format(dueDateMillis);
		String description =
				context.getString(R.string.due_date_confirmation_description_fmt, dueDate);

		// The raw milliseconds are attached under EXTRA_DUE_DATE, so the formatted text never has
		// to be parsed back into a date.
		Bundle extras = new Bundle(1);
		extras.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDateMillis);

		AlertDialogFragment.Builder b =
				new AlertDialogFragment.Builder(Dialogs.DUE_DATE_CONFIRMATION);
		b.setTitle(context, R.string.due_date_confirmation_title);
		b.setDescription(description);
		b.setActionLeft(context, R.string.due_date_confirmation_neutral);
		b.setActionRight(context, R.string.due_date_confirmation_positive);
		b.setActionRightExtras(extras);
		dialogFragment.setArguments(b.build());

		return dialogFragment;
	}

}
