package com.zennezo.ui.fragment

import app.forms.InputErrorDisplay

class RequiredFieldCheck(target: SignupFragment, type: Int) : Function1<InputErrorDisplay, Any> {
    val kind: Int
    val target: SignupFragment
    init {
        this.kind = type
        this.target = target
    }

    /**
     * A field passes when it has text or is not required; both kinds use the same rule. The e-mail
     * and first-name fields go together: both may stay blank (SignupFragment.hasNoCustomErrors),
     * but once one is filled the other is required. A value that is not a CharSequence throws
     * ClassCastException.
     */
    override fun invoke(f: InputErrorDisplay): Any {
        val target = target
        when (kind) {
            0 -> {
                val value = f.value
                return (value as CharSequence).length > 0 || target.hasNoCustomErrors()
            }
            else -> {
                val value = f.value
                return (value as CharSequence).length > 0 || target.hasNoCustomErrors()
            }
        }
    }

}
