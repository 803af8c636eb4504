/*
 * Callback that receives a chosen date range as long values from and to.
 */
package com.zennezo.ui.feeding

interface OnDateRangeSetListener {
    fun onDateRangeSet(from: Long, to: Long)
}
