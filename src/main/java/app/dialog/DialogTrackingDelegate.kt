/*
 * Supplies a dialog's tracking values as a ContentItem. Most getters forward to the nearest
 * ContentItem callback host found from the dialog and return null when there is none. Image url,
 * label and link are fixed by the type chosen at construction. Two MiscHelpers id stores are
 * restored from the saved bundle; getText2 and getCategory look up ids in them using the label as
 * key. The owning dialog must save both stores again in onSaveInstanceState, as ChildPickerDialog
 * does.
 */
package app.dialog

import android.os.Bundle
import app.community.DelegatingCallback
import app.dialog2.DialogBase
import app.tracking4.ContentItem
import app.tracking4.ScreenSourceContext
import lazyinit.LazyHolder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers

class DialogTrackingDelegate(dialog: DialogBase, savedState: Bundle?, private val type: Int) : ContentItem {
    /**
     * Stays null until the first getAction2 call builds the holder; later calls reuse it.
     */
    private var lazyDialogData: LazyHolder? = null

    @JvmField
    val trackable = CommonUtils.findCallbackHost(dialog, ContentItem::class.java)
    /**
     * Each store reads its own key from savedState on construction, so ids survive recreation only
     * if the dialog saved them.
     */
    val screenId = MiscHelpers(VALUES_SCREEN_ID).apply {
        this.restoreState(savedState)
    }
    val pageViewId = MiscHelpers(VALUES_PAGE_VIEW_ID).apply {
        this.restoreState(savedState)
    }

    override fun getSubSource(): String? {
        // Prefers the sub source of the lazily built action data; the host's value is used only
        // when that data is null.
        val dialogData = getAction2()
        return if (dialogData != null) {
            dialogData.subSource
        } else {
            trackable?.getSubSource()
        }
    }

    override fun getSubtitle(): String? {
        return trackable?.getSubtitle()
    }

    override fun getDescription(): String? {
        return trackable?.getDescription()
    }

    override fun getImageUrl(): String? {
        // SELECT_CHILD always reports the constant "tool"; any other type defers to the host.
        return when (type) {
            SELECT_CHILD -> {
                "tool"
            }
            else -> {
                trackable?.getImageUrl()
            }
        }
    }

    override fun isDisplayable(): Boolean {
        return trackable != null && trackable.isDisplayable()
    }

    override fun getAction2(): ScreenSourceContext? {
        // created on first access and kept for later calls
        var dialogData = lazyDialogData
        if (dialogData == null) {
            // The holder calls source.get only when its own get runs, so building the source costs
            // nothing until then.
            val source = DelegatingCallback(this, 5)
            dialogData = LazyHolder { source.get() }
            lazyDialogData = dialogData
        }
        return dialogData.get() as ScreenSourceContext?
    }

    override fun getLabel(): String? {
        // Every type other than SELECT_CHILD gets the stool id, so a new type silently reuses the
        // stool values.
        return when (type) {
            SELECT_CHILD -> {
                VALUES_SELECT_CHILD_ID
            }
            else -> {
                VALUES_STOOL_DESCRIPTION_ID
            }
        }
    }

    override fun getText2(): String? {
        val reference = getLabel()
        return if (reference != null) {
            // The label serves as the lookup key in the screen id store; getCategory below does
            // the same with the page view store.
            screenId.getScreenId(reference)
        } else {
            null
        }
    }

    override fun getLink(): String? {
        return when (type) {
            SELECT_CHILD -> {
                VALUES_SELECT_CHILD
            }
            else -> {
                VALUES_STOOL_DESCRIPTION
            }
        }
    }

    override fun getCategory(): String? {
        val reference = getLabel()
        return if (reference != null) {
            pageViewId.getScreenId(reference)
        } else {
            null
        }
    }

    companion object {
        /**
         * The only type constant defined here; ChildPickerDialog passes it when it builds this
         * delegate.
         */
        const val SELECT_CHILD = 0

        private const val VALUES_SCREEN_ID = "SnowplowDynamicTrackingIdDelegate.VALUES_SCREEN_ID"
        private const val VALUES_PAGE_VIEW_ID = "SnowplowDynamicTrackingIdDelegate.VALUES_PAGE_VIEW_ID"
        private const val VALUES_SELECT_CHILD_ID = "2ee73696814e4177b2e299a69fa53616"
        private const val VALUES_STOOL_DESCRIPTION_ID = "d8082e8c60014e018f04abbcd19e9273"
        private const val VALUES_SELECT_CHILD = "select_child"
        private const val VALUES_STOOL_DESCRIPTION = "stool_description"
    }
}
