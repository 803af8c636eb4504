package app.adapter2

/**
 * One counted value of a report row: a symptom's name and how many times it was logged that day
 * (SymptomEntriesCursorLoader builds them, ModeComparator kind 17 sorts them by value, highest
 * first). Equal name and count make equal holders, so an unchanged week report compares equal.
 */
data class ValueHolder(val name: String, val value: Int)
