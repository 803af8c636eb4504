/*
 * Confirmation screen shown after a password recovery email is sent. It reads the email from the
 * host ResetPasswordActivity and shows it in the bold font inside the description template. Its
 * single button switches the host to the password assistance step. The host is found on attach
 * through the Marker2 interface and then cast to ResetPasswordActivity, so the screen works only
 * inside that activity.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennezo.R
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Marker2
import spans.BadgeSpan

class ResetPasswordFragment : BaseFragment(), View.OnClickListener {
    private var resetPasswordListener: Marker2? = null
    override fun onFirstScreenView() {
        // Nothing to do.
    }

    override fun onScreenTracked() {
        // The page view is sent every time this screen is tracked.
        tracker.trackScreenViewPage(this)
    }

    override fun getCategory(): String? = null

    override fun getText2(): String? = "-"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is cast to ResetPasswordActivity on use, so a Marker2 host of any other class
        // throws ClassCastException there.
        resetPasswordListener = CommonUtils.requireCallbackHost(this, Marker2::class.java)
    }

    override fun onClick(v: View) {
        // Only button1 is handled; clicks from any other view are ignored.
        if (v.id == android.R.id.button1) {
            CommonUtils.hideSoftKeyboard(v)
            // Show password step.
            val resetPasswordListener = resetPasswordListener
            if (resetPasswordListener != null) {
                val activity = resetPasswordListener as ResetPasswordActivity
                // Mode and footer are both set to 3 before the fragment switch, so the activity
                // state matches the step being shown.
                activity.state.mode = 3
                activity.setFooterVisibility(3)
                activity.showFragment(ResetPasswordActivity.PASSWORD_ASSISTANCE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_recover_password_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val template: CharSequence = getString(R.string.recover_password_sent_description)
        val resetPasswordListener = resetPasswordListener
        val email: CharSequence? =
            (resetPasswordListener as ResetPasswordActivity?)?.state?.email
        val boldEmail = SpannableString(email)
        val context = requireContext()
        boldEmail.setSpan(
            BadgeSpan(context, R.font.app_font_bold),
            0,
            boldEmail.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        view.findViewById<TextView>(R.id.description_text).text =
            TextUtils.expandTemplate(template, boldEmail)
        view.findViewById<View>(android.R.id.button1).setOnClickListener(this)
    }
}
