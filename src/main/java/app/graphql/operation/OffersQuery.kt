/*
 * Pairs the Offers query document with its two required input variables. b() hands the writer the
 * name leadGenInput and its value, then bountyInput and its value, each through an adapter taken
 * from InputAdapters and wrapped by b_2.b. The document selects lead-gen and bounty offers through
 * fragments, so it has to carry every fragment definition it spreads.
 */
package app.graphql.operation

import G2.b_2
import G2.c_2
import H2.a_2
import adapter.InputAdapters
import offers.input.BountyOffersQueryInput
import offers.input.LeadGenOffersQueryInput

data class OffersQuery(
    val leadGenInput: LeadGenOffersQueryInput,
    val bountyInput: BountyOffersQueryInput
) : G2.e_2 {
  override fun name(): String = "Offers"
  override fun a(): String = OPERATION_DOCUMENT
  override fun b(writer: a_2, customScalarAdapters: c_2):
      Unit {
    // Both variables are non-null in the document and neither field is nullable here, so b()
    // always writes both, with no presence check.
    writer.x("leadGenInput")
    b_2.b(InputAdapters.leadGenInput).u(writer, customScalarAdapters,
        leadGenInput)
    writer.x("bountyInput")
    b_2.b(InputAdapters.bountyInput).u(writer, customScalarAdapters,
        bountyInput)
  }

  companion object {
    /**
     * CustomDataFragment spreads ConsentDataFragment, so removing ConsentDataFragment would break
     * both it and LeadGenOffersQueryResultFragment.
     */
    const val OPERATION_DOCUMENT: String =
        "query Offers(${'$'}leadGenInput: LeadGenOffersQueryInput!, ${'$'}bountyInput: BountyOffersQueryInput!) { leadGenOffers(input: ${'$'}leadGenInput) { __typename ...LeadGenOffersQueryResultFragment } bountyOffers(input: ${'$'}bountyInput) { __typename ...BountyOffersQueryResultFragment } }  fragment ConsentDataFragment on ConsentData { id label required defaultValue errorMessage sortOrder }  fragment CustomDataFragment on CustomData { defaultValue explanation id inputTextType inputType label options { label sortOrder value } placeholder sortOrder validationRules { errorMessage name validationValue } consentData { __typename ...ConsentDataFragment } }  fragment LeadGenOffersQueryResultFragment on LeadGenOffersQueryResult { bodyCopy buttonText clientPrivacyPolicyText clientPrivacyPolicyUrl clientTermsOfUseText clientTermsOfUseUrl consentDisclosureText consentData { __typename ...ConsentDataFragment } customData { __typename ...CustomDataFragment } id logoImgUrl optOutUrl sortOrder thumbnailImgUrl title userData userDataExplanation addressRequired isPreviewOffer }  fragment BountyOffersQueryResultFragment on BountyOffersQueryResult { bodyCopy buttonText id logoImgUrl sortOrder thumbnailImgUrl title trackingUrl isPreviewOffer }"
  }
}
