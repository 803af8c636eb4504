/*
 * Prompt of type 12 that stores the time it was last shown in the default SharedPreferences.
 * isNeedToShow is true only while no time is stored. Once setShown writes one, the prompt stays
 * hidden until reset removes the key. The stored time is only checked for presence and is never
 * compared with the clock.
 */
package com.zennezo.utils.prompts

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

class ExactAlarmPrompt(context: Context) : Prompt {
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    override fun getType(): Int = 12


    /**
     * Long.MIN_VALUE is returned when the key is absent and serves as the "never shown" value.
     */
    private val lastShownDate: Long
        get() = preferences.getLong(KEY_EXACT_ALARM_LAST_SHOWN_DATE, Long.MIN_VALUE)

    private fun updateLastShownDate(reset: Boolean) {
        preferences.edit {
            if (reset) {
                remove(KEY_EXACT_ALARM_LAST_SHOWN_DATE)
            } else {
                putLong(KEY_EXACT_ALARM_LAST_SHOWN_DATE, System.currentTimeMillis())
            }
        }
    }

    override fun isNeedToShow(): Boolean {
        return lastShownDate == Long.MIN_VALUE
    }

    fun setShown() {
        updateLastShownDate(false)
    }

    override fun trackAppLaunches() {}

    override fun trackDay() {}

    override fun reset() {
        // The preferences are edited only when a time is actually stored.
        if (lastShownDate != Long.MIN_VALUE) {
            updateLastShownDate(true)
        }
    }

    companion object {
        const val KEY_EXACT_ALARM_LAST_SHOWN_DATE: String = "ea_prompt_last_shown_date"
    }
}
