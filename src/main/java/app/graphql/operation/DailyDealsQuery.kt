/*
 * Builds the DailyDeals query: a() returns the fixed document, name() matches its operation name,
 * and b() passes the single limit variable to the writer through the b_2.e adapter wrapped by
 * b_2.c.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import app.adapter.Present as g_2
import H2.a_2

data class DailyDealsQuery(
        val limit: g_2<Int?>
) : G2.e_2 {
  override fun name(): String = "DailyDeals"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    writer.x("limit")
    b_2.c(b_2.e).L(writer, customScalarAdapters, limit)
  }

  companion object {
    const val OPERATION_DOCUMENT: String =
        "query DailyDeals(${'$'}limit: Int) { activeDeals(limit: ${'$'}limit) { skuCode name price priceUpdatedAt priceOriginal priceDiscountPercentage zdPurchaseUrl purchaseUrl media { url credit } retailerProduct { retailer { name } } } }"
  }
}
