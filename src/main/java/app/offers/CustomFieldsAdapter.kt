/*
 * Binds a list of FieldBlock rows to four kinds of form cells: view types 1 to 4 are checkbox,
 * text, dropdown and date. onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it with values read per offer from the shared CustomFieldsState. Each holder remembers the
 * offer id and field it last showed, and its view is rebuilt only when these change, so rebinding
 * the same row keeps what the user typed. Every holder shares one MiscHelpers instance. A holder's
 * validator and listeners are added only while its recycled flag is set, and onViewRecycled resets
 * holders that implement Recyclable.
 */
package app.offers

import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.feed.ui.CallbackRef
import app.feed.ui.ViewClickDispatcher
import app.forms.AddressFieldState
import app.forms.CharClassFilter
import app.forms.CheckBoxErrorPresenter
import app.forms.FieldValidator
import app.forms.PersonNameFilter
import app.forms.ValidationRule
import app.forms2.CheckboxQuestion
import app.forms2.CustomField
import app.forms2.DateQuestion
import app.forms2.DropdownQuestion
import app.forms2.RequiredRule
import app.forms2.TextQuestion
import app.forms2.ChoiceOption
import app.offer.holder.AutoCompleteFieldHolder
import app.offer.holder.CheckBoxFieldHolder
import app.offer.holder.DatePickerFieldHolder
import app.offer.holder.DependentValueFunction
import app.offer.holder.FilterableArrayAdapter
import app.offer.holder.KeyedValue
import app.offer.holder.SecondHintTextSource
import app.offer.holder.TextFieldHolder
import app.util2.AppUtils
import com.zennezo.R
import com.zennezo.abtest.ValueFactory
import com.zennezo.ui.view.TwoHintsEditText
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Recyclable
import com.zennezo.utils.Toggleable
import java.text.SimpleDateFormat

internal class CustomFieldsAdapter(
    private val inflater: LayoutInflater,
    private val validator: MiscHelpers,
    private val state: CustomFieldsState,
    private val onDisplayDatePicker: CallbackRef,
    private val onTrackClientDataEntered: ViewClickDispatcher,
) : DiffAdapter() {

    /** The offer's custom fields (and consent items) the rows were built from. */
    var oldFields: List<CustomField>? = null
    /**
     * The rows shown. Each must be a FieldBlock at bind time because onBindViewHolder casts it,
     * and its viewType picks the cell kind.
     */
    var fields: List<ComparableItem> = ArrayList()
    /**
     * Applied to every holder that implements Toggleable at the end of each bind, so a change
     * reaches a row only when that row is bound again.
     */
    var enabled = true
    var currentOfferId: String? = null

    override fun getItemCount() = fields.size

    override fun getItemViewType(position: Int): Int {
        return fields[position].viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Replaces any animator already set on the list each time this adapter is attached.
        recyclerView.itemAnimator = FieldItemAnimator(0)
    }

    /**
     * A row whose item is not a FieldBlock, or whose field class does not match its view type,
     * fails with a cast exception here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = fields[position] as FieldBlock
        val offerId = item.offerId
        val customField = item.customField
        when (holder.itemViewType) {
            // checkbox
            1 -> {
                customField as CheckboxQuestion
                val h = (holder as CheckBoxFieldHolder)
                // The cell is rebuilt only when the offer or the field differs from the last bind.
                // A plain rebind of the same row skips this and leaves the view and its state
                // untouched.
                if (h.attachedOfferId != offerId || h.attachedField != customField) {
                    h.recycle()
                    h.attachedOfferId = offerId
                    h.attachedField = customField
                    h.checkBox.isChecked = h.state
                        .getOfferState(offerId)
                        .isChecked(customField)
                    h.titleView.text = customField.text
                    // Only the first RequiredRule becomes an error presenter, and other checkbox
                    // rules are not checked. When dependentOn is set, the rule's value comes from
                    // a DependentValueFunction tied to the named field of the same offer.
                    h.pendingJob = customField.rules
                        .firstNotNullOfOrNull { it as? RequiredRule }
                        ?.let {
                            CheckBoxErrorPresenter(
                                h.checkBox,
                                h.hintView,
                                arrayOf<ValidationRule>(
                                    KeyedValue(
                                        it.message,
                                        customField.dependentOn?.let { name ->
                                            DependentValueFunction(h, offerId, name)
                                        } ?: ValueFactory(6)
                                    )
                                )
                            )
                        }
                }
                // Listeners and the validator entry are attached only while the holder is flagged
                // recycled. Clearing the flag keeps repeated binds without a recycle from adding
                // them twice.
                if (h.recycled) {
                    h.recycled = false
                    h.checkBox.setOnCheckedChangeListener(h)
                    h.pendingJob?.let(h.validator::addItem)
                }
            }

            // text
            2 -> {
                customField as TextQuestion
                val h = (holder as TextFieldHolder)
                val layout = h.textLayout
                if (h.attachedOfferId != offerId || h.attachedField != customField) {
                    h.recycle()
                    h.attachedOfferId = offerId
                    h.attachedField = customField
                    layout.hint = customField.label
                    layout.placeholderText = customField.placeholder
                    layout.helperText = customField.explanation
                    val editText = layout.editText!!
                    // Input type 3 gives a person-name keyboard with capitalised words and no
                    // suggestions. Unknown types fall back to plain text.
                    editText.inputType = when (customField.inputType) {
                        1 -> InputType.TYPE_CLASS_TEXT
                        2 -> InputType.TYPE_CLASS_PHONE
                        3 -> InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        else -> InputType.TYPE_CLASS_TEXT
                    }
                    val filter: Array<InputFilter> = when (customField.inputType) {
                        1 -> arrayOf<InputFilter>(CharClassFilter(1))
                        2 -> arrayOf<InputFilter>(CharClassFilter(2))
                        3 -> PersonNameFilter.filters
                        else -> emptyArray()
                    }
                    // Assigning the whole array drops any filters left from the field this reused
                    // view showed before, and unknown input types get none.
                    editText.filters = filter // reset filters
                    editText.setText(
                        h.state
                            .getOfferState(offerId).getText(customField)
                    )
                    // A validator is built when the field has at least one rule, of any kind, and
                    // it checks all of them, unlike the checkbox, dropdown and date cells.
                    h.validatorTask = customField.rules
                        .takeIf { it.isNotEmpty() }
                        ?.let {
                            FieldValidator(
                                layout,
                                false,
                                false,
                                *AppUtils.toValidators(it)
                            )
                        }
                }
                if (h.recycled) {
                    h.recycled = false
                    val editText = layout.editText!!
                    editText.addTextChangedListener(h.textWatcher)
                    h.validatorTask?.let(h.validator::addItem)
                }
            }

            // dropdown
            3 -> {
                customField as DropdownQuestion
                val h = (holder as AutoCompleteFieldHolder)
                val layout = h.textLayout
                if (h.attachedOfferId != offerId || h.attachedField != customField) {
                    h.recycle()
                    h.attachedOfferId = offerId
                    h.attachedField = customField
                    layout.hint = customField.label
                    layout.setOnClickListener(h.pool)
                    // A blank choice is put in front of the options, so list row n is option n - 1
                    // and row 0 means nothing is chosen. FieldValueCollector reads stored
                    // positions the same way.
                    val array = buildList {
                        add(ChoiceOption("", null, -1))
                        addAll(customField.options)
                    }
                    val editText = layout.editText as AutoCompleteTextView
                    editText.setAdapter(
                        FilterableArrayAdapter(
                            editText.context,
                            R.layout.simple_dropdown_item_1line,
                            android.R.id.text1,
                            array
                        )
                    )
                    editText.setOnClickListener(h.pool)
                    editText.onItemClickListener  = h.itemClickListener
                    val position = h.state.getOfferState(offerId).getPosition(customField)
                    // The stored position is clamped into the list, so a negative position shows
                    // the blank row. For example, with 2 options the list has 3 rows and position
                    // 7 shows the second option.
                    editText.setText(array[position.coerceIn(0, array.size - 1)].label)
                    // A validator exists only if some rule is a RequiredRule, but once it exists
                    // it checks all of the field's rules.
                    h.validatorTask = customField.rules
                        .firstNotNullOfOrNull { it as? RequiredRule }
                        ?.let {
                            FieldValidator(
                                layout,
                                false,
                                false,
                                *AppUtils.toValidators(customField.rules)
                            )
                        }
                }
                if (h.recycled) {
                    h.recycled = false
                    val editText = layout.editText as AutoCompleteTextView
                    editText.addTextChangedListener(h.textWatcher)
                    editText.onItemClickListener  = h.itemClickListener
                    h.validatorTask?.let(h.validator::addItem)
                }
            }

            // date
            4 -> {
                customField as DateQuestion
                val h = (holder as DatePickerFieldHolder)
                // The date is read before the change check because, unlike the other cells, a new
                // stored date also forces a rebuild.
                val millis = h.state
                    .getOfferState(offerId)
                    .getDate(customField)
                val sameOffer = h.attachedOfferId == offerId
                val layout = h.textLayout
                if (!sameOffer || h.attachedField != customField || h.selectedMillis != millis) {
                    h.recycle()
                    h.attachedOfferId = offerId
                    h.attachedField = customField
                    h.selectedMillis = millis
                    layout.helperText = customField.explanation
                    layout.hint = customField.label
                    // Long.MIN_VALUE is treated as no date and leaves the second hint null.
                    // Otherwise the holder's SimpleDateFormat formats the millis and the first
                    // character is capitalised.
                    val date = millis
                        .takeUnless { it == Long.MIN_VALUE }
                        ?.let { CommonUtils.capitalizeCharAt(0, (h.pool.value as SimpleDateFormat).format(it)) }
                    val editText = layout.editText!!
                    editText as TwoHintsEditText
                    editText.setSecondHintText(date)
                    // Only the first RequiredRule is used, and its message is wrapped into the
                    // single rule handed to SecondHintTextSource together with the layout.
                    h.validatorTask = customField.rules
                        .firstNotNullOfOrNull { it as? RequiredRule }
                        ?.let {
                            SecondHintTextSource(
                                owner = h,
                                textLayout = layout,
                                rules = arrayOf(
                                    AddressFieldState(0, it.message, false)
                                )
                            )
                        }
                }
                if (h.recycled) {
                    h.recycled = false
                    val editText = layout.editText!!
                    editText.addTextChangedListener(h.textWatcher)
                    h.validatorTask?.let(h.validator::addItem)
                }
            }

            else -> throw UnsupportedOperationException(
                "Unsupported view type=${item.viewType}"
            )
        }
        (holder as? Toggleable)?.setEnabled(enabled)
    }

    /**
     * All holders share the same validator and state. The first three also get the tracking
     * dispatcher, while the date holder gets the date picker callback instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tracker = onTrackClientDataEntered
        val state = state
        val validator = validator
        val inflater = inflater
        return when (viewType) {
            1 -> {
                CheckBoxFieldHolder(
                    itemView = inflater.inflate(R.layout.cell_offer_checkbox, parent, false),
                    validator = validator,
                    state = state,
                    onTrackClientDataEntered = tracker,
                )
            }

            2 -> {
                TextFieldHolder(
                    itemView = inflater.inflate(R.layout.cell_offer_text, parent, false),
                    validator = validator,
                    state = state,
                    onTrackClientDataEntered = tracker,
                )
            }

            3 -> AutoCompleteFieldHolder(
                itemView = inflater.inflate(R.layout.cell_offer_dropdown, parent, false),
                validator = validator,
                state = state,
                onTrackClientDataEntered = tracker,
            )

            4 -> DatePickerFieldHolder(
                itemView = inflater.inflate(R.layout.cell_offer_date, parent, false),
                validator = validator,
                state = state,
                onDisplayDatePicker = onDisplayDatePicker,
            )

            else -> throw UnsupportedOperationException(
                "Unsupported view type=$viewType"
            )
        }
    }

    /**
     * Only holders that implement Recyclable are reset. Others keep their bound state until the
     * next bind.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? Recyclable)?.recycle()
    }

}
