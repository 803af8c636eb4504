/*
 * Wraps the list of extension entries that an inline ad may carry.
 */
package app.vast

data class  Extensions(val extension: ArrayList<Extension>)
