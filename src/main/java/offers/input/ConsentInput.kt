/*
 * Pairs an integer consent id with its label as immutable data.
 */
package offers.input

data class ConsentInput(
        val id: Int,
        val label: String
)
