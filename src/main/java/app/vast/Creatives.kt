/*
 * Wraps the list of creatives that an inline ad holds.
 */
package app.vast

data class Creatives(val creatives: ArrayList<Creative>)
