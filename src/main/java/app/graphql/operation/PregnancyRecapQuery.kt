/*
 * Defines the full recap query, selecting headline text, stats, media items, bullets and calls to
 * action for each recap. b() writes month, week, entirePregnancy and trimester only when the field
 * is a g_2, then always writes isTwins and babySize.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import G2.f_2
import app.adapter.Present as g_2
import H2.a_2

data class PregnancyRecapQuery(
    val month: k6.e_2<Int?> = f_2.e,
    val week: k6.e_2<Int?> = f_2.e,
    val entirePregnancy: k6.e_2<Boolean?> = f_2.e,
    val trimester: k6.e_2<Int?> = f_2.e,
    val isTwins: g_2<Boolean?>,
    val babySize: g_2<String?>
) : G2.e_2 {
  override fun name(): String = "PregnancyRecap"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    // Optional variables are written only when present
    if (month is g_2) {
      writer.x("month")
      // Int variables use the b_2.e adapter and Boolean ones b_2.f, each wrapped by b_2.c; the
      // same pairing holds in the checks below.
      b_2.c(b_2.e).L(writer, customScalarAdapters, month)
    }
    if (week is g_2) {
      writer.x("week")
      b_2.c(b_2.e).L(writer, customScalarAdapters, week)
    }
    if (entirePregnancy is g_2) {
      writer.x("entirePregnancy")
      b_2.c(b_2.f).L(writer, customScalarAdapters, entirePregnancy)
    }
    if (trimester is g_2) {
      writer.x("trimester")
      b_2.c(b_2.e).L(writer, customScalarAdapters, trimester)
    }
    // isTwins and babySize are always written, even when they hold null. This differs from the
    // four optional variables above.
    writer.x("isTwins")
    b_2.c(b_2.f).L(writer, customScalarAdapters, isTwins)
    writer.x("babySize")
    // babySize is the only String variable and is the only one that takes b_2.d.
    b_2.c(b_2.d).L(writer, customScalarAdapters, babySize)
  }

  companion object {
    /**
     * Each variable name and type here must match what b() passes to writer.x, for example isTwins
     * as Boolean and babySize as String.
     */
    const val OPERATION_DOCUMENT: String =
        "query PregnancyRecap(${'$'}month: Int, ${'$'}week: Int, ${'$'}entirePregnancy: Boolean, ${'$'}trimester: Int, ${'$'}isTwins: Boolean, ${'$'}babySize: String) { recaps(month: ${'$'}month, week: ${'$'}week, entirePregnancy: ${'$'}entirePregnancy, trimester: ${'$'}trimester, isTwins: ${'$'}isTwins, babySize: ${'$'}babySize) { recaps { cardId sortOrder template trackingTopic headline subHeadline stat deck media { layoutType items { type url scaleType secureImageId provider } } bullets { text } primaryCta { text url } secondaryCta { text url } } } }"
  }
}
