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
     * A field passes when it has text or is not required; both kinds use the same rule. A value
     * that is not a CharSequence throws ClassCastException.
     */
    override fun invoke(f: InputErrorDisplay): Any {
        val target = target
        when (kind) {
            0 -> {
                val value = f.value
                return (value as CharSequence).length > 0 || !target.isFieldRequired()
            }
            else -> {
                val value = f.value
                return (value as CharSequence).length > 0 || !target.isFieldRequired()
            }
        }
    }

}
