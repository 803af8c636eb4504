/*
 * Sends the same two inputs as OffersQuery but asks only for the id and isPreviewOffer of each
 * offer list. b() writes leadGenInput and then bountyInput, each through its own InputAdapters
 * entry wrapped by b_2.b.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import H2.a_2
import adapter.InputAdapters
import offers.input.BountyOffersQueryInput
import offers.input.LeadGenOffersQueryInput

data class PingOffersQuery(
    val leadGenInput: LeadGenOffersQueryInput,
    val bountyInput: BountyOffersQueryInput
) : G2.e_2 {
  override fun name(): String = "PingOffers"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    writer.x("leadGenInput")
    b_2.b(InputAdapters.leadGenInput).u(writer, customScalarAdapters,
        leadGenInput)
    writer.x("bountyInput")
    b_2.b(InputAdapters.bountyInput).u(writer, customScalarAdapters,
        bountyInput)
  }

  companion object {
    /**
     * The selection spreads no fragments, so unlike the Offers document this one needs no fragment
     * definitions.
     */
    const val OPERATION_DOCUMENT: String =
        "query PingOffers(${'$'}leadGenInput: LeadGenOffersQueryInput!, ${'$'}bountyInput: BountyOffersQueryInput!) { leadGenOffers(input: ${'$'}leadGenInput) { id isPreviewOffer } bountyOffers(input: ${'$'}bountyInput) { id isPreviewOffer } }"
  }
}
