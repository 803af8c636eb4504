/*
 * Defines a query that asks for only the cardId of each recap. b() passes just the week variable
 * to the writer through the b_2.e adapter wrapped by b_2.c; the other five fields default to f_2.e
 * and b() never reads them.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import G2.f_2
import app.adapter.Present as g_2
import H2.a_2

// Only the week variable is ever set; the others always stay absent.
data class PregnancyRecapContentAvailabilityQuery(
    val month: f_2 = f_2.e,
    val week: g_2<Int?>,
    val entirePregnancy: f_2 = f_2.e,
    val trimester: f_2 = f_2.e,
    val isTwins: f_2 = f_2.e,
    val babySize: f_2 = f_2.e
) : G2.e_2 {
  override fun name(): String = "PregnancyRecapContentAvailability"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    writer.x("week")
    b_2.c(b_2.e).L(writer, customScalarAdapters, week)
  }

  companion object {
    /**
     * All six variables are nullable in the document, so a request that sends only week is still
     * valid GraphQL.
     */
    const val OPERATION_DOCUMENT: String =
        "query PregnancyRecapContentAvailability(${'$'}month: Int, ${'$'}week: Int, ${'$'}entirePregnancy: Boolean, ${'$'}trimester: Int, ${'$'}isTwins: Boolean, ${'$'}babySize: String) { recaps(month: ${'$'}month, week: ${'$'}week, entirePregnancy: ${'$'}entirePregnancy, trimester: ${'$'}trimester, isTwins: ${'$'}isTwins, babySize: ${'$'}babySize) { recaps { cardId } } }"
  }
}
