/*
 * Renders a ConsentConfig into a submit button, a legal text view and one checkbox row per
 * CheckboxItem. bind() can be called repeatedly; existing rows are reused by index, and surplus
 * rows are removed. Checked flags live in State, keyed by checkbox id, and are passed back in
 * after recreation so user choices survive. Each row registers its CheckBoxVerifable with the
 * shared Validator so that required checkboxes can be validated. buildConsentSnapshot combines the
 * last bound config with State.
 */
package com.zennezo.consent.inappconsent

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import com.zennezo.consent.inappconsent.snapshot.SnapshotBuilder
import com.zennezo.utils.ClickableSpanCallback
import com.zennezo.utils.HtmlUtils
import com.zennezo.utils.Recyclable
import com.zennezo.utils.validation.CheckBoxVerifable
import com.zennezo.utils.validation.Validator
import com.zennezo.utils.validation.rules.CheckedRule
import com.qualalia.view.R

/**
 * [ConsentConfig]-based UI Renderer
 */
class InAppConsentViewController(
        private val checkboxesContainer: ViewGroup,
        private val submitButton: Button,
        private val legalTextView: TextView,
        val linkClickListener: ClickableSpanCallback,
        savedInstanceState: State?
) {
    private val inflater = LayoutInflater.from(checkboxesContainer.context)

    /**
     * Maps each checkbox index to the holder whose view was added to the container at that
     * position.
     */
    val checkboxesViewHolders = SparseArrayCompat<ViewHolder>(2)

    private var config: ConsentConfig? = null

    /**
     * Reuses the restored state when provided, so earlier choices override the defaults from the
     * config.
     */
    val saveInstanceState = savedInstanceState ?: State()

    /**
     * A single Validator is shared by every checkbox holder.
     */
    val validator = Validator(checkboxesContainer.context)

    /**
     * Creates, binds or removes checkbox views to match the checkboxes of [data].
     */
    private fun bindCheckboxes(inflater: LayoutInflater, parent: ViewGroup, data: ConsentConfig?) {
        // When data or its checkbox list is null, nothing is added or removed and the existing
        // rows stay. Example: with 3 rows and a new config of 2 checkboxes, rows 0 and 1 are
        // rebound and row 2 is removed.
        data?.checkboxes?.let { checkboxes ->
            val checkboxesCount = checkboxes.size
            val viewsStorage = checkboxesViewHolders
            // Update / Add views
            for (i in 0 until checkboxesCount) {
                var holder: ViewHolder? = viewsStorage[i]
                if (holder == null) {
                    holder = onCreateCheckboxViewHolder(inflater, parent)
                    viewsStorage.put(i, holder)
                    parent.addView(holder.itemView)
                }
                onBindCheckboxViewHolder(holder, i, checkboxes[i])
            }
            // Remove views if necessary
            for (i in checkboxesCount until viewsStorage.size()) {
                viewsStorage[i]?.also { holder ->
                    parent.removeView(holder.itemView)
                    viewsStorage.remove(i)
                    // Recycling unregisters the removed row from the validator so it is no longer
                    // checked.
                    onRecycleCheckboxViewHolder(holder)
                }
            }
        }
    }

    private fun bindLegalText(textView: TextView, data: ConsentConfig?) {
        // With no data the text is null, which clears the view.
        val text = data?.legalText
        linkifyText(text, textView, linkClickListener)
    }

    fun bind(data: ConsentConfig?) {
        // Kept for buildConsentSnapshot.
        config = data
        bindSubmitButton(submitButton, data)
        bindLegalText(legalTextView, data)
        bindCheckboxes(inflater, checkboxesContainer, data)
    }

    private fun bindSubmitButton(v: Button, data: ConsentConfig?) {
        if (data != null) {
            v.visibility = View.VISIBLE
            v.text = data.submitButton.text
        } else {
            // Make invisible to preserve the view's space in the layout
            v.visibility = View.INVISIBLE
        }
    }

    fun onCreateCheckboxViewHolder(inflater: LayoutInflater,
                                   parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.view_consent_checkbox_registration, parent, false)
        // All holders share the same State and Validator instances.
        return CheckboxViewHolder(view, linkClickListener, saveInstanceState, validator)
    }

    /**
     * The cast assumes the holder came from onCreateCheckboxViewHolder.
     */
    fun onBindCheckboxViewHolder(holder: ViewHolder,
                                 position: Int,
                                 item: CheckboxItem) {
        (holder as CheckboxViewHolder).bind2(item)
    }

    fun onRecycleCheckboxViewHolder(holder: ViewHolder) {
        (holder as? Recyclable)?.recycle()
    }

    fun setProgressEnabled(isEnabled: Boolean) {

    }

    fun onError() {

    }

    /**
     * Applies to every held row, whether bound or not.
     */
    fun setCheckboxesEnabled(isEnabled: Boolean) {
        val viewsStorage = checkboxesViewHolders
        for (i in 0 until viewsStorage.size()) {
            (viewsStorage[i] as? CheckboxViewHolder)?.setEnabled(isEnabled)
        }
    }

    fun buildConsentSnapshot(): ConsentSnapshot {
        return SnapshotBuilder.build(config, saveInstanceState)
    }

    /**
     * Parcelable wrapper whose Bundle maps checkbox ids to checked flags.
     */
    class State : Parcelable {

        private val bundle: Bundle

        constructor() {
            bundle = Bundle()
        }

        private constructor(parcel: Parcel) {
            bundle = parcel.readBundle()!!
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeBundle(bundle)
        }

        override fun describeContents(): Int = 0

        /**
         * Returns opt for ids the user has never toggled, so the config default applies until
         * then.
         */
        fun isChecked(id: String, opt: Boolean): Boolean {
            return bundle.getBoolean(id, opt)
        }

        fun setChecked(id: String, checked: Boolean) {
            bundle.putBoolean(id, checked)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {

                override fun createFromParcel(parcel: Parcel): State = State(parcel)

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One checkbox row that mirrors its checked state into State and takes part in validation.
     */
    private class CheckboxViewHolder(view: View,
                                     private val linkClickListener: ClickableSpanCallback,
                                     private val saveInstanceState: State,
                                     private val validator: Validator) :
            ViewHolder(view),
            OnCheckedChangeListener,
            Recyclable {

        /**
         * Each holder owns its rule; its optional flag is reset on every bind.
         */
        private val requiredRule = CheckedRule(R.string.error_required_field, true)

        // Cache views
        private val checkBox: CheckBox = view.findViewById(android.R.id.button1)
        private val hintView: TextView = view.findViewById(android.R.id.hint)

        private var verifiable: CheckBoxVerifable

        init {
            checkBox.setOnCheckedChangeListener(this)
            verifiable = CheckBoxVerifable(checkBox, hintView, requiredRule)
        }

        fun bind2(item: CheckboxItem) {
            linkifyText(item.text, checkBox, linkClickListener)
            val id = item.id
            // The id goes into the tag before isChecked is set. If that assignment fires
            // onCheckedChanged, the listener then stores the value under the new id.
            checkBox.tag = id
            // Setting a different value here triggers onCheckedChanged, which writes the value to
            // State and clears any error.
            checkBox.isChecked = saveInstanceState.isChecked(id, item.isChecked)
            // The rule is enforced only for required items.
            requiredRule.isOptional = !item.isRequired  // Only if it's not required
            with(validator) {
                // Rebinding the same holder leaves exactly one registration in the validator.
                remove(verifiable)  // Always try to remove it first
                add(verifiable)  // Add validating rule
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Any change, checked or unchecked, clears the shown error.
            verifiable.notifyFieldValid(0)  // Remove error whatever we check or not
            saveInstanceState.setChecked(buttonView.tag as String, isChecked)
        }

        /**
         * Called when the row is removed in bindCheckboxes.
         */
        override fun recycle() {
            validator.remove(verifiable)
        }

        fun setEnabled(enabled: Boolean) {
            checkBox.isEnabled = enabled
        }
    }

    companion object {

        /**
         * Empty or null text sets null on the view. LinkMovementMethod is installed only when
         * links were found and is never removed here.
         */
        private fun linkifyText(text: CharSequence?, view: TextView, callback: ClickableSpanCallback) {
            var spannable: SpannableStringBuilder? = null
            val hasLinks: Boolean = if (!TextUtils.isEmpty(text)) {
                spannable = SpannableStringBuilder(text)
                // hasLinks is whatever HtmlUtils.updateLinks reports for the spannable.
                HtmlUtils.updateLinks(spannable, callback)
            } else {
                false
            }
            view.text = spannable
            if (hasLinks) {
                view.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
}
