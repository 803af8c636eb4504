package views

/**
 * The recap card's content under the name its callbacks use.
 */
typealias ViewProvider = recap.AdContent
