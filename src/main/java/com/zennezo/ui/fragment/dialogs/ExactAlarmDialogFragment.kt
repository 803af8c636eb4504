/*
 * Shows an alert dialog about exact alarms, built through AlertDialogFragment.Builder under the
 * Dialogs.EXACT_ALARM type, and records through ExactAlarmPrompt that the prompt has been shown
 * once its view exists.
 */
package com.zennezo.ui.fragment.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.zennezo.utils.FragmentUtils
import com.zennezo.utils.prompts.ExactAlarmPrompt
import com.qualalia.view.R
import kotlin.jvm.JvmField

class ExactAlarmDialogFragment : AlertDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs every time the view is created, including after recreation, so the shown flag
        // is set again on each display.
        ExactAlarmPrompt(view.context).setShown()
    }

    companion object {
        @JvmField
        val TAG: String = FragmentUtils.getTag(ExactAlarmDialogFragment::class.java)

        @JvmStatic
        fun getInstance(context: Context) = ExactAlarmDialogFragment().apply {
            // Arguments are set before the fragment is shown; the left action is cancel and the
            // right action is the call to action.
            arguments = AlertDialogFragment.Builder(Dialogs.EXACT_ALARM)
                .setTitle(context, R.string.dialog_exact_alarm_title)
                .setDescription(context, R.string.dialog_exact_alarm_message)
                .setActionLeft(context, R.string.cancel)
                .setActionRight(context, R.string.dialog_exact_alarm_cta)
                .build()
        }
    }
}
