package com.zennezo.ui.feeding

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.breastfeeding.FeedingGestureListener

internal class GestureInterceptor(
    private val fragment: JournalSymptomsFragment
) : RecyclerView.OnItemTouchListener {
    private var gestureDetector: GestureDetector? = null

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // While the account state does not allow level 1, every touch is intercepted and sent to the
        // gesture detector, which is created on first use.
        if (!fragment.presenter.getAuthState().shouldSync(1)) {
            if (gestureDetector == null) {
                gestureDetector = GestureDetector(rv.context, FeedingGestureListener(fragment, 3))
            }
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!fragment.presenter.getAuthState().shouldSync(1)) {
            gestureDetector?.onTouchEvent(e)
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
