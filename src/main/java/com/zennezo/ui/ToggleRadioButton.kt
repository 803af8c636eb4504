package com.zennezo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewParent
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton as H_2
/**
 * Radio button that can be unchecked again: toggling it while it is checked clears the check
 * of its parent [android.widget.RadioGroup].
 */
class ToggleRadioButton : H_2 {
    /**
     * A null context throws NullPointerException here.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(
        context!!, attrs
    )

    override fun toggle() {
        if (isChecked) {
            val parent: ViewParent? = getParent()
            // Outside a RadioGroup a checked button stays checked when toggled.
            if (parent is RadioGroup) {
                parent.clearCheck()
            }
        } else {
            setChecked(true)
        }
    }
}
