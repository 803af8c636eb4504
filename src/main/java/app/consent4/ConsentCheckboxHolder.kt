/*
 * Binds one consent checkbox row. Clicking the title or subtitle toggles the checkbox, and each
 * check change clears the shown error and records the new value in the shared ConsentViewState,
 * keyed by the checkbox's tag. Errors are shown by a CheckBoxErrorPresenter built from the
 * checkbox, an error TextView and one AddressFieldState. recycle takes that presenter back out of
 * the validator. The tag must hold a String before any check change fires.
 */
package app.consent4

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forms.AddressFieldState
import app.forms.CheckBoxErrorPresenter
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Recyclable
import com.zennezo.utils.ViewActionListener

class ConsentCheckboxHolder(
    itemView: View,
    val linkClickListener: ViewActionListener,
    val saveInstanceState: ConsentViewState,
    val validator: MiscHelpers
) : RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener, Recyclable, View.OnClickListener {
    val checkbox: CheckBox = itemView.findViewById(android.R.id.button1)
    val titleView: TextView = itemView.findViewById(android.R.id.text1)
    val subtitleView: TextView = itemView.findViewById(android.R.id.text2)

    val checkboxStyle = AddressFieldState(2132017771, null, true)
    val checkboxBinding: CheckBoxErrorPresenter

    init {
        // Starts optional; each bind overwrites this from the item's isRequired flag.
        checkboxStyle.optional = true
        val errorTv = itemView.findViewById<TextView>(android.R.id.hint)

        titleView.setOnClickListener(this)
        subtitleView.setOnClickListener(this)
        checkbox.setOnCheckedChangeListener(this)
        checkboxBinding = CheckBoxErrorPresenter(checkbox, errorTv, arrayOf(checkboxStyle))
    }

    override fun onClick(v: View) {
        checkbox.toggle()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Throws ClassCastException if the tag was never set to a String.
        val id = buttonView.tag as String
        checkboxBinding.clearError()
        // Writing into the shared map keeps the choice across rebinds and parceling.
        saveInstanceState.checkedState[id] = isChecked
    }

    override fun recycle() {
        validator.removeItem(checkboxBinding)
    }
}
