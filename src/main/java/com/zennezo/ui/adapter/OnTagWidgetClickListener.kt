/*
 * Receives a click on a tag widget together with its view and URL string.
 */
package com.zennezo.ui.adapter

import android.view.View

interface OnTagWidgetClickListener {
    fun onClick(view: View, url: String)
}
