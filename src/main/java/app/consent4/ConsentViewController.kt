/*
 * Renders a ConsentConfig as legal text plus a column of checkbox rows. Row holders are reused by
 * position from a SparseArrayCompat pool. setConfig stores the config, drops saved states for ids
 * that are no longer configured, then calls bind. bind inflates missing rows, rebinds text and
 * checked state, re-registers each row's error presenter with the shared validator, and removes
 * surplus rows. The validator starts with one rule on the legal text that needs a config and a
 * submit button. buildSnapshot turns the current config and state into a ConsentSnapshot.
 */
package app.consent4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import app.ad.webbridge.AppUiHelper
import app.forms.ErrorTextHelper
import app.forms.ValidationRule
import app.helpers.ConfigHelpers
import app.log.CrashLog
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.support.LazyConsentCueHolder
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Recyclable
import com.zennezo.utils.ViewActionListener

open class ConsentViewController(
    private val checkboxesContainer: ViewGroup,
    private val submitButtonDelegate: TaskCallback,
    private val legalTextView: TextView,
    private val linkClickListener: ViewActionListener,
    @JvmField val savedState: ConsentViewState
) {
    constructor(
        checkboxesContainer: ViewGroup,
        submitButton: Button,
        submitButtonClickListener: View.OnClickListener,
        legalTextView: TextView,
        linkClickListener: ViewActionListener,
        savedState: ConsentViewState
    ) : this(
        checkboxesContainer = checkboxesContainer,
        submitButtonDelegate = LazyConsentCueHolder().apply {
            source = submitButton
            config = submitButtonClickListener
            listener = savedState
            cache = ViewClickDispatcher(this, 10)
        },
        legalTextView = legalTextView,
        linkClickListener = linkClickListener,
        savedState = savedState
    )

    /**
     * Fixed true, so the container is hidden whenever there are no checkbox rows.
     */
    private val hideWhenEmpty: Boolean = true

    private val inflater: LayoutInflater = LayoutInflater.from(checkboxesContainer.context)
    /**
     * Keys are row positions; removals happen only from the top, so the keys stay contiguous from
     * 0.
     */
    private val viewPool = SparseArrayCompat<RecyclerView.ViewHolder>(2)

    @JvmField
    val validator: MiscHelpers =
        MiscHelpers(checkboxesContainer.context, 1).also {
            // The bound reference reads config at validation time, so the rule sees configs set
            // later.
            val buttonState = ConsentValidationDefaultRule(this::config) { savedState }
            it.addItem(ErrorTextHelper(legalTextView, arrayOf<ValidationRule>(buttonState), 1))
        }

    var config: ConsentConfig? = null
        private set

    open fun bind(config: ConsentConfig?) {
        // The delegate gets the config first, even when it is null.
        submitButtonDelegate.onTaskResult(this, config)

        AppUiHelper.setTextWithLinks(config?.legalText, legalTextView, linkClickListener)

        // Bind checkboxes
        val configItems = config?.checkboxes
        // count stays 0 for a null config or null checkboxes, which hides the container. Existing
        // rows are then left in place, because the surplus loop below is skipped.
        var count = 0
        if (configItems != null) {
            count = configItems.size
            for (i in 0 until count) {
                // Inflate view if needed
                val holder = (viewPool.get(i) ?: run {
                    inflater.inflate(2131624620, checkboxesContainer, false).let {
                        ConsentCheckboxHolder(it, linkClickListener, savedState, validator)
                    }.also {
                        viewPool.put(i, it)
                        checkboxesContainer.addView(it.itemView)
                    }
                }) as ConsentCheckboxHolder
                val item = configItems[i]
                // Bind item data to view
                holder.titleView.text = item.title
                holder.titleView.visibility = if (holder.titleView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                AppUiHelper.setTextWithLinks(item.text, holder.subtitleView, holder.linkClickListener)
                holder.checkbox.let { checkbox ->
                    checkbox.tag = item.id
                    // A saved value wins over the item's default; with no saved entry, isChecked
                    // from the config is used.
                    checkbox.isChecked = holder.saveInstanceState.getChecked(item.id, item.isChecked)
                    holder.checkboxStyle.optional = !item.isRequired
                    holder.checkboxBinding.let {
                        // Removing before adding keeps a reused holder's presenter from being
                        // added again on every bind.
                        holder.validator.removeItem(it)
                        holder.validator.addItem(it)
                    }
                }
            }
            // Remove surplus items
            val pooled = viewPool.size()
            // For example, with 5 pooled rows and 3 items, indices 3 and 4 are removed.
            for (i in count until pooled) {
                viewPool.get(i)?.let {
                    checkboxesContainer.removeView(it.itemView)
                    viewPool.remove(i)
                    // Recycle the holder
                    if (it is Recyclable) {
                        // Recycling takes the row's presenter out of the validator, so removed
                        // rows no longer take part in validation.
                        it.recycle()
                    }
                }
            }
        }
        checkboxesContainer.visibility = if (count > 0 || !hideWhenEmpty) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setCheckboxesEnabled(enabled: Boolean) {
        val n = viewPool.size()
        // get(i) looks up by key; this covers every row only because the keys run from 0 to n-1.
        for (i in 0 until n) {
            val v = viewPool.get(i)
            if (v is ConsentCheckboxHolder) {
                v.checkbox.isEnabled = enabled
                v.titleView.isEnabled = enabled
                v.subtitleView.isEnabled = enabled
            }
        }
    }

    fun setConfig(config: ConsentConfig?) {
        this.config = config
        // Purge states of checkboxes that are no longer configured
        savedState.checkedState.run {
            // Iterates over a copy of the keys, because entries are removed from the map itself.
            // For example, saved {a, b, c} with config {b} leaves {b}; a null config clears every
            // entry.
            val purge = LinkedHashSet(keys)
            config?.checkboxes?.forEach { item ->
                purge.remove(item.id)
            }
            purge.forEach { remove(it) }
        }
        bind(config)
    }

    fun buildSnapshot() : ConsentSnapshot? {
        // Without a config there is nothing to snapshot.
        val config = config ?: return null
        return try {
            ConfigHelpers.buildConsentButtons(config, savedState)
        } catch (e: IllegalStateException) {
            CrashLog.logErrorWithCause("InAppConsentViewController", "Unable to assemble snapshot", e)
            null
        }
    }
}
