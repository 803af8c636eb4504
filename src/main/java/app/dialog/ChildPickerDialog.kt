/*
 * Shows a list of children passed in the arguments, preselects the first one and returns the
 * selected child to the dialog's listener when the negative button is pressed. The list comes from
 * the CHILDREN_KEY parcelable array and is shown in a RecyclerView through ConsentListAdapter2,
 * which receives this dialog as auxData_. onViewCreated also creates a DialogTrackingDelegate and
 * a DialogTrackingManagerDelegate, restoring them from the saved state. onSaveInstanceState writes
 * their state back, so it depends on onViewCreated having run first: reading an uninitialized
 * lateinit property throws.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ConsentListAdapter2
import app.ads2.Child
import app.dialog2.DialogBase
import app.dialog2.DialogTrackingManagerDelegate
import app.tracking4.TrackedScreen
import com.zennezo.R
import com.zennezo.utils.CommonUtils

class ChildPickerDialog : DialogBase() {
    override fun getType(): Int {
        // Result type sent with the bundle in onNegativeClick, so the listener can tell this
        // dialog's result apart from others.
        return 35
    }

    companion object {
        @JvmField
        val CHILDREN_KEY = ChildPickerDialog::class.java.name + ".CHILDREN"

        @JvmField
        val CHOSEN_CHILD_KEY = ChildPickerDialog::class.java.name + ".CHOSEN_CHILD"
    }

    /**
     * Null when the arguments are missing or hold no children; otherwise onViewCreated sets it to
     * the first child.
     */
    var selectedChild: Child? = null
    lateinit var trackable: DialogTrackingDelegate
    private lateinit var dialogTracker: DialogTrackingManagerDelegate

    override fun getLayoutId(): Int {
        return R.layout.child_picker_dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        trackable.screenId.saveState(outState)
        trackable.pageViewId.saveState(outState)
        // Stores the tracked flag under the same key string that DialogTrackingManagerDelegate's
        // name suggests it reads, next to the two id helpers saved above.
        outState.putBoolean("DialogTrackingManagerDelegate.IS_TRACKED", dialogTracker.tracked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val args = arguments
        if (args != null) {
            // A missing list becomes an empty one, so the code below still builds the adapter and
            // leaves selectedChild null.
            val children = CommonUtils.getParcelableArrayListCompat(args, CHILDREN_KEY, Child::class.java) ?: ArrayList()
            selectedChild = if (children.isNotEmpty()) children[0] else null
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_children)
            val linearLayoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = linearLayoutManager
            val consentListAdapter2 = ConsentListAdapter2(context, children)
            consentListAdapter2.auxData_ = this
            recyclerView.adapter = consentListAdapter2
        }
        // The negative button is the confirm action here; it stays disabled with no arguments or
        // an empty list, because selectedChild is then null.
        negativeButton.isEnabled = selectedChild != null
        trackable = DialogTrackingDelegate(this, savedInstanceState, DialogTrackingDelegate.SELECT_CHILD)
        val trackingData = FeedingScreenCallback(this)
        // The dialog's callback host must implement TrackedScreen; the result is forced non-null
        // before it is handed to the tracking manager.
        val screen = CommonUtils.requireCallbackHost(this, TrackedScreen::class.java)!!
        dialogTracker = DialogTrackingManagerDelegate(this, savedInstanceState, trackable, screen, trackingData)
        // Registering the observer lets dialogTracker react to this dialog's lifecycle events
        // after setup.
        lifecycle.addObserver(dialogTracker.lifecycleObserver)
    }

    override fun onNegativeClick(view: View) {
        val result = Bundle(1)
        // Puts selectedChild into the result; because the button is disabled while it is null,
        // this normally carries a child.
        result.putParcelable(CHOSEN_CHILD_KEY, selectedChild)
        listener.onResultReceived(getType(), result)
        dismiss()
    }
}
