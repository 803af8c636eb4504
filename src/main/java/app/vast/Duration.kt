/*
 * Wraps a duration kept as its raw string, with no parsing.
 */
package app.vast

data class Duration(val value: String)
