package app.adapter

/**
 * The GraphQL operation a JSON command posts as its body (name, document and variables).
 */
typealias CommandRequest = G2.e_2
