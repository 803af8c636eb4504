/*
 * Defines the SubmitLeadGenOffer mutation, which returns only a success flag. b() passes the name
 * input, calls writer.y, writes each list element with one shared adapter from InputAdapters, then
 * calls writer.v; an empty list still gets both calls.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import H2.a_2
import adapter.InputAdapters

data class SubmitLeadGenOfferMutation(
    val input: List<Any?>
) : G2.e_2 {
  override fun name(): String = "SubmitLeadGenOffer"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    writer.x("input")
    val adapter = b_2.b(InputAdapters.leadGenOfferInputList)
    writer.y()
    for (element in input) {
      adapter.u(writer, customScalarAdapters, element)
    }
    writer.v()
  }

  companion object {
    const val OPERATION_DOCUMENT: String =
        "mutation SubmitLeadGenOffer(${'$'}input: [LeadGenOfferMutationInput!]!) { leadGenOffer(input: ${'$'}input) { success } }"
  }
}
