/*
 * Drives a menu made of one main floating button and six extended action buttons. setExpanded
 * marks the main button activated, then either hides all six or shows a subset picked by
 * expandedState. Before showing them, it anchors each shown button to the one after it, so they
 * stack outward from the main button. expandedState must be set before setExpanded(true) is called
 * for it to take effect.
 */
package com.zennezo.ui.feeding

import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ads.view.CommerceCallback
import app.feeding.DispatchFunction
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zennezo.R

class FloatingActionsController(
    val root: CoordinatorLayout,
    @JvmField val mainFab: FloatingActionButton,
    private val firstAction: ExtendedFloatingActionButton,
    private val secondAction: ExtendedFloatingActionButton,
    private val thirdAction: ExtendedFloatingActionButton,
    private val fourthAction: ExtendedFloatingActionButton,
    private val fifthAction: ExtendedFloatingActionButton,
    private val sixthAction: ExtendedFloatingActionButton,
    val tracker: CommerceCallback,
    val store: DispatchFunction
) {

    /**
     * A new list of the six buttons, in order, is built on each read.
     */
    internal val actionButtons
        get() = listOf(
            firstAction,
            secondAction,
            thirdAction,
            fourthAction,
            fifthAction,
            sixthAction
        )

    /**
     * 0 shows no actions, 1 shows all six, and any other value shows all but the fourth. The main
     * button is activated in every case.
     */
    @JvmField var expandedState: Int = 0

    fun setExpanded(expanded: Boolean) {
        mainFab.isActivated = expanded

        with(mainFab.resources) {
            if (!expanded) {
                // Collapsing hides all six whatever expandedState is, so buttons shown under an
                // earlier state do not linger.
                actionButtons.forEach(ExtendedFloatingActionButton::hide)
            } else{
                val order = when (expandedState) {
                    0 -> emptyList()
                    1 -> listOf(
                        firstAction,
                        secondAction,
                        thirdAction,
                        fourthAction,
                        fifthAction,
                        sixthAction,
                    )
                    else -> listOf(
                        firstAction,
                        secondAction,
                        thirdAction,
                        fifthAction,
                        sixthAction
                    )
                }
                if (order.isNotEmpty()) {
                    val first = getDimension(R.dimen.fab_expanded_height)
                    val rest = getDimension(R.dimen.fab_small_expanded_height)
                    var anchorId = mainFab.id
                    // the button next to the main one gets a different offset than the rest
                    var translation = first
                    // Walking in reverse anchors the last button to mainFab and each earlier one
                    // to the button after it. With state 2, sixth hangs off mainFab at
                    // fab_expanded_height; fifth, third, second and first then each sit
                    // fab_small_expanded_height from their neighbour.
                    for (fab in order.asReversed()) {
                        with(fab.layoutParams as CoordinatorLayout.LayoutParams) {
                            this.anchorId = anchorId
                            // Assigning layoutParams back makes the view pick up the changed
                            // anchor.
                            fab.layoutParams = this
                        }
                        anchorId = fab.id
                        fab.translationY = translation
                        translation = rest
                    }
                    
                    // The buttons are shown only after their anchors and offsets are set, so each
                    // one appears in its new place.
                    order.forEach(ExtendedFloatingActionButton::show)
                }
            }
        }
    }

}
