/*
 * Routes TextWatcher callbacks to one of several screens, chosen by type, casting target to the
 * class that type expects. afterTextChanged serves types 2 to 5: it enables submit buttons on
 * account and password screens and sets letter spacing on code fields. onTextChanged serves 0, 1,
 * 6 and every other value: it debounces search, toggles a clear button, refreshes a send button or
 * schedules link extraction. A target of the wrong class throws ClassCastException when the first
 * callback that casts it runs.
 */
package com.zennezo.ui.feeding

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.fragment.CreateAccountFragment
import com.zennezo.ui.fragment.EnterCodeFragment
import com.zennezo.ui.fragment.EnterCodeFragment2
import com.zennezo.ui.fragment.UpdatePasswordFragment
import com.zennezo.ui.view.ComposeMessageLayout
import app.linkpreview.model.LinkExtractorThread

class TypedTextWatcher(val target: Any, val type: Int) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        when (type) {
            0,
            1 -> {
            }

            2 -> {
                val fragment = target as CreateAccountFragment
                // The button needs a non-empty email and password, each checked only if that field
                // exists, and a collapsed session controller; a null expandable state counts as
                // collapsed.
                var enabled = true
                if (fragment.hasEmailField()) {
                    enabled = !TextUtils.isEmpty(fragment.emailEditText.text)
                }
                if (enabled && fragment.hasPasswordField()) {
                    enabled = !TextUtils.isEmpty(fragment.passwordEditText.text)
                }
                enabled = enabled && !(fragment.sessionController.getExpandableState()?.isExpanded() == true)
                fragment.submitButton.isEnabled = enabled
            }

            3 -> {
                val fragment = target as UpdatePasswordFragment
                var enabled = !TextUtils.isEmpty(fragment.passwordEditText.text)
                val state = (fragment.host as ResetPasswordActivity).state
                // The username is required only for dataType 1 when remote config enables separate
                // username and password.
                if (state.dataType == 1) {
                    val provider = RemoteConfigReader.getProvider(fragment.requireContext())
                    if (provider.isSeparateUsernamePasswordEnabled()) {
                        enabled = enabled and
                                !TextUtils.isEmpty(fragment.userNameEditText.text)
                    }
                }
                enabled = enabled and !(fragment.loadingController.getExpandableState()?.isExpanded() == true)
                fragment.submitButton.isEnabled = enabled
            }

            4 -> {
                val fragment = target as EnterCodeFragment
                // Empty text gets no spacing, and any text gets 0.2 em, e.g. "" gives 0f and "1"
                // gives 0.2f.
                fragment.codeEditText.letterSpacing = if (TextUtils.isEmpty(s)) {
                    0f
                } else {
                    0.2f
                }
            }

            5 -> {
                val fragment = target as EnterCodeFragment2
                // The code field is nullable here (it is set when the view is created).
                fragment.codeEditText?.letterSpacing = if (TextUtils.isEmpty(s)) {
                    0f
                } else {
                    0.2f
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (type) {
            0 -> {
                val handler = target as SearchDebounceHandler
                // Once the handler is released, changes are dropped, not queued.
                if (!handler.isReleased.get()) {
                    // Cancels any pending filter, so only the last change in each quiet period of
                    // delayMillis reaches the adapter.
                    handler.removeMessages(SearchDebounceHandler.WHAT_FILTER)
                    val length: Int = s?.length ?: 0
                    // With minLength 2, typing "a" cancels the pending filter and schedules none,
                    // "ab" schedules one, and clearing the field schedules a filter on empty text.
                    if (length == 0 || length >= handler.minLength) {
                        handler.sendMessageDelayed(
                            handler.obtainMessage(
                                SearchDebounceHandler.WHAT_FILTER,
                                s?.toString()
                            ),
                            handler.delayMillis
                        )
                    }
                }
            }

            1 -> {
                val fragment = target as JournalSymptomsFragment
                // INVISIBLE rather than GONE keeps the button's space in the layout when the field
                // is empty.
                fragment.clearButton?.visibility = if (TextUtils.isEmpty(s)) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            2, 3, 4, 5 -> {
            }

            6 -> {
                val layout = target as ComposeMessageLayout
                layout.updateSendButton()
            }

            else -> {
                // Any type above 6 treats target as a LinkExtractorThread; a null text schedules
                // nothing.
                s?.let { (target as LinkExtractorThread).scheduleExtraction(it) }
            }
        }
    }
}
