/*
 * Wraps one required widget id; toString prints it as Config.
 */
package com.zennezo.abtest

data class WidgetConfig(
    val widgetId: String,
) {
    override fun toString(): String = "Config(widgetId=$widgetId)"
}
