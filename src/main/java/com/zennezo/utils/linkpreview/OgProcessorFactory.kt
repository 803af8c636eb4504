/*
 * Creates a new OgProcessorImpl with the default image selector on each call.
 */
package com.zennezo.utils.linkpreview

import kotlin.jvm.JvmStatic

object OgProcessorFactory {
    @JvmStatic
    fun getInstance(): OgProcessor = OgProcessorImpl()
}
