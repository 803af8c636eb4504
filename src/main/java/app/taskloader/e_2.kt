package app.taskloader

/**
 * The short name some callbacks use for [Loader].
 */
typealias e_2 = Loader<*>
