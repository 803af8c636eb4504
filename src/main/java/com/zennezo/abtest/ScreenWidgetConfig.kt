/*
 * Pairs an optional screen id with an optional widget id.
 */
package com.zennezo.abtest

data class ScreenWidgetConfig(val screenId: Int?, val widgetId: String?) {
    override fun toString(): String = "Config(screenId=$screenId, widgetId=$widgetId)"
}
