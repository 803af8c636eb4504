package app.entry.ui

import com.zennezo.utils.Toggleable

/**
 * A tools-tab row that can be switched on and off (ToolsAdapter sends the enabled state as a bind
 * payload to the rows that are ToggleableItems).
 */
interface ToggleableItem : Toggleable
