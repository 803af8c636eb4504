/*
 * Value holder pairing a list of nullable products with an optional shopping-links module;
 * equality and hash code use both fields the way a data class would, with a null module
 * contributing zero to the hash.
 */
package app.dailydeals

import java.util.ArrayList
import schedule.DateScheduleModule

internal class ProductsResponse(
    val products: ArrayList<Product?>,
    val shoppingLinksModule: DateScheduleModule?) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is ProductsResponse &&
                products == other.products &&
                shoppingLinksModule == other.shoppingLinksModule
    }

    override fun hashCode(): Int {
        var result: Int = products.hashCode()
        result = result * 31 + (shoppingLinksModule?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Response(products=$products, shoppingLinksModule=$shoppingLinksModule)"
    }
}
