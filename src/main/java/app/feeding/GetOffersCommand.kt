/*
 * Fetches the offers for a location and turns the JSON reply into a sorted list of bounty and
 * lead-gen Offer objects stored in the result Bundle. createBody builds an OffersQuery from a pair
 * derived from the context, location id and cache flag. processJsonResponse opens a JsonReader
 * over the response, runs parseOffers and hands the list to deliverItems; if parsing throws
 * IllegalStateException or AssertionError, it writes an error status with code 500 instead.
 * parseOffers reads the stream in one pass, building each offer's form questions, validation rules
 * and consent checkboxes, and drops offers that lack the pieces they need. The three constructor
 * values take part in equals, hashCode and parceling.
 */
package app.feeding

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.adapter.CommandRequest
import app.breastfeeding.ModeComparator
import app.bridge.status.ResultStatus
import app.community.AbstractJsonCommand
import app.community.JsonCommand
import app.forms2.Bounty
import app.forms2.CallToAction
import app.forms2.CheckboxQuestion
import app.forms2.ChoiceOption
import app.forms2.ConsentData
import app.forms2.CustomField
import app.forms2.DataSharing
import app.forms2.DateQuestion
import app.forms2.DropdownQuestion
import app.forms2.FieldType
import app.forms2.Leadgen
import app.forms2.MaxDate
import app.forms2.MaxLength
import app.forms2.MaxValue
import app.forms2.MinDate
import app.forms2.MinLengthRule
import app.forms2.MinValueRule
import app.forms2.Offer
import app.forms2.RegexRule
import app.forms2.RequiredRule
import app.forms2.TextQuestion
import app.graphql.operation.OffersQuery
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.hooks.Hook
import okhttp3.Response
import okhttp3.ResponseBody
import app.sync2.ProviderUtils
import com.zennezo.R
import com.zennezo.ui.feeding.ParcelCreator
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.UrlUtils
import java.io.IOException
import java.util.LinkedList
import java.util.regex.Pattern

class GetOffersCommand : AbstractJsonCommand {

	/**
	 * Passed to AppHelpers.buildAnalyticsPair when the request body is built, and compared in
	 * equals and hashCode.
	 */
	val locationId: Long
	/**
	 * Also passed to AppHelpers.buildAnalyticsPair; it has no other effect on the parsing here.
	 */
	val useCache: Boolean
	/**
	 * When false, parseOffers drops every offer whose isPreviewOffer is true; when true, preview
	 * offers are kept like any other offer.
	 */
	val showPreviewOffers: Boolean

	constructor(account: Account, locationId: Long, useCache: Boolean, showPreviewOffers: Boolean) : super(account) {
		this.locationId = locationId
		this.useCache = useCache
		this.showPreviewOffers = showPreviewOffers
	}

	override fun getUrlResId(): Int = R.string.api_url_offers

	@Throws(IOException::class)
	override fun processJsonResponse(requestId: Int, response: Response, entity: ResponseBody, bundle: Bundle) {
		var reader: JsonReader? = null
		try {
			reader = JsonCommand.openJsonReader(entity)
			val items = parseOffers(reader)
			deliverItems(items, requestId, bundle)
		} catch (e: IllegalStateException) {
			logFailure("Unable to parse Offers response", e)
			// The error status is written with 500 rather than with requestId, unlike the success
			// status written by deliverItems.
			ResultStatus.ERROR.writeToBundle(500, bundle)
		} catch (e: AssertionError) {
			logFailure("Unable to parse Offers response", e)
			ResultStatus.ERROR.writeToBundle(500, bundle)
		} finally {
			CommonUtils.closeQuietly(reader)
		}
	}

	override fun createHandler(): Hook {
		// Wraps a LinearDuration built around this command in the chain returned by
		// ConfigHelpers.buildDecoderChain.
		val delegate = LinearDuration(this, 26)
		return ConfigHelpers.buildDecoderChain(257, delegate)
	}

	override fun createBody(): CommandRequest {
		// The first value of the pair becomes the first OffersQuery argument and the second value
		// becomes the second argument.
		val analyticsHelpers = AppHelpers.buildAnalyticsPair(context, locationId, useCache)
		val lgInput = analyticsHelpers.first
		val bInput = analyticsHelpers.second
		return OffersQuery(lgInput, bInput)
	}

	/**
	 * Parses the bounty and lead gen offers listed under "data".
	 * Returns null if "data" is missing or null.
	 */
	@Throws(IOException::class)
	fun parseOffers(reader: JsonReader): LinkedList<Offer>? {
		// Expected shape: {"data": {"bountyOffers": [...], "leadGenOffers": [...]}}; other keys at
		// either level are skipped. Both arrays feed one list, and an offer's kind comes from its
		// __typename, not from the array it sits in. If "data" is absent, items stays null.
		var items: LinkedList<Offer>? = null
		reader.beginObject()
		while (reader.hasNext()) {
			if (reader.nextName() == "data") {
				if (reader.peek() != JsonToken.NULL) {
					items = LinkedList()
					// Created once per "data" object and used only to parse the date validation
					// qualifiers.
					val questionFactory = MiscHelpers(22)
					reader.beginObject()
					while (reader.hasNext()) {
						val offersName = reader.nextName()
						if (offersName == "bountyOffers" || offersName == "leadGenOffers") {
							if (reader.peek() != JsonToken.NULL) {
								reader.beginArray()
								while (reader.hasNext()) {
									// Starts as null, so a null array entry and every rejected
									// offer fall through to the final null check without being
									// added.
									var item: Offer? = null
									if (reader.peek() != JsonToken.NULL) {
										// consentData holds the offer's top-level consent
										// checkboxes, customData its form questions, and
										// dataSharingData the checkboxes nested under individual
										// custom fields.
										val consentData = LinkedList<CheckboxQuestion>()
										val customData = LinkedList<CustomField>()
										val dataSharingData = LinkedList<CheckboxQuestion>()

										// Set when a custom field has an unknown inputType or an
										// empty id; a set flag rejects the whole offer.
										var hasInvalidCustomData = false
										// Defaults to TYPE_BASE, so an offer without a recognised
										// __typename is dropped in the build step.
										var offerType = TYPE_BASE
										var id: String? = null
										var val_isPreviewOffer = false
										var val_sortOrder = 0
										var val_title: String? = null
										var val_bodyCopy: String? = null
										var val_logoImgUrl: String? = null
										var val_thumbnailImgUrl: String? = null
										var val_buttonText: String? = null

										// Bounty offer params
										var val_trackingUrl: String? = null

										// Leadgen offer params
										var val_addressRequired = false
										var val_clientName: String? = null
										var val_clientPrivacyPolicyText: String? = null
										var val_clientPrivacyPolicyUrl: String? = null
										var val_clientTermsOfUseText: String? = null
										var val_clientTermsOfUseUrl: String? = null
										var val_userDataExplanation: String? = null
										var val_consentDisclosureText: String? = null
										var userData: LinkedList<String>? = null

										// Keys may come in any order. Values are collected into
										// locals and the offer is built only after the object
										// ends, so a __typename that arrives after trackingUrl
										// still works.
										reader.beginObject()
										while (reader.hasNext()) {
											when (reader.nextName()) {
												"id" -> id = ProviderUtils.readString(reader, null)
												"isPreviewOffer" -> val_isPreviewOffer = ProviderUtils.readBoolean(reader, false)
												"sortOrder" -> val_sortOrder = reader.nextInt()
												"title" -> val_title = ProviderUtils.readString(reader, null)
												"bodyCopy" -> val_bodyCopy = ProviderUtils.readString(reader, null)
												"logoImgUrl" -> val_logoImgUrl = UrlUtils.toAgoraImageUrl(ProviderUtils.readString(reader, null))
												"thumbnailImgUrl" -> val_thumbnailImgUrl = UrlUtils.toAgoraImageUrl(ProviderUtils.readString(reader, null))
												"buttonText" -> val_buttonText = ProviderUtils.readString(reader, null)
												"__typename" -> {
													// Only these two type names produce an offer; any
													// other value, including null, maps to TYPE_BASE.
													when (ProviderUtils.readString(reader, null)) {
														"BountyOffersQueryResult" -> offerType = TYPE_BOUNTY
														"LeadGenOffersQueryResult" -> offerType = TYPE_LEADGEN
														else -> offerType = TYPE_BASE
													}
												}
												// LeadGen params
												"addressRequired" -> val_addressRequired = ProviderUtils.readBoolean(reader, false)
												"clientName" -> val_clientName = ProviderUtils.readString(reader, null)
												"clientPrivacyPolicyText" -> val_clientPrivacyPolicyText = ProviderUtils.readString(reader, null)
												"clientPrivacyPolicyUrl" -> val_clientPrivacyPolicyUrl = ProviderUtils.readString(reader, null)
												"clientTermsOfUseText" -> val_clientTermsOfUseText = ProviderUtils.readString(reader, null)
												"clientTermsOfUseUrl" -> val_clientTermsOfUseUrl = ProviderUtils.readString(reader, null)
												"consentDisclosureText" -> val_consentDisclosureText = ProviderUtils.readString(reader, null)
												"userDataExplanation" -> val_userDataExplanation = ProviderUtils.readString(reader, null)
												"userData" -> {
													// A null array leaves userData null. Null entries
													// inside the array are skipped, so ["First Name",
													// null] yields a one-item list.
													if (reader.peek() != JsonToken.NULL) {
														userData = LinkedList<String>()
														reader.beginArray()
														while (reader.hasNext()) {
															val name = ProviderUtils.readString(reader, null)
															if (name != null) {
																userData.add(name)
															}
														}
														reader.endArray()
													} else {
														reader.skipValue()
														userData = null
													}
												}
												"consentData" -> FormParser.parseFormFields(reader, consentData)
												// Bounty params
												"trackingUrl" -> val_trackingUrl = ProviderUtils.readString(reader, null)
												"customData" -> {
													// Each array element is one form-field object,
													// handled by the loop below.
													if (reader.peek() != JsonToken.NULL) {
														reader.beginArray()
														// Cleared when the array opens; any rejected field
														// in the array sets it again.
														hasInvalidCustomData = false
														while (reader.hasNext()) {
															// Collects the checkboxes nested under this field.
															// They reach dataSharingData only if the field
															// itself is kept.
															val fieldItems = LinkedList<CheckboxQuestion>()
															// Defaults to FIELD_TYPE_ID_NULL, so a field with no
															// inputType, or one not handled in the mapping
															// below, is treated as invalid.
															var typeId = FIELD_TYPE_ID_NULL
															var sID: String? = null
															var inputTextType = INPUT_TEXT_TYPE_OTHER
															var sortOrder = 0
															var label: String? = null
															var placeholder: String? = null
															var explanatory: String? = null
															var defaultValue: String? = null
															var options: LinkedList<ChoiceOption>? = null
															var validationRules: LinkedList<FieldType>? = null
															reader.beginObject()
															while (reader.hasNext()) {
																when (reader.nextName()) {
																	"consentData" -> FormParser.parseFormFields(reader, fieldItems)
																	"id" -> sID = ProviderUtils.readString(reader, null)
																	"inputType" -> when (ProviderUtils.readString(reader, null)) {
																		"text" -> typeId = FIELD_TYPE_ID_TEXT
																		"dropdown" -> typeId = FIELD_TYPE_ID_LIST
																		"date" -> typeId = FIELD_TYPE_ID_DATE
																		else -> typeId = FIELD_TYPE_ID_NULL
																	}
																	"inputTextType" -> when (ProviderUtils.readString(reader, null)) {
																		"alpha" -> inputTextType = INPUT_TEXT_TYPE_ALPHA
																		"numeric" -> inputTextType = INPUT_TEXT_TYPE_NUMERIC
																		else -> inputTextType = INPUT_TEXT_TYPE_OTHER
																	}
																	"sortOrder" -> sortOrder = reader.nextInt()
																	"label" -> label = ProviderUtils.readString(reader, null)
																	"placeholder" -> placeholder = ProviderUtils.readString(reader, null)
																	"explanation" -> explanatory = ProviderUtils.readString(reader, null)
																	"defaultValue" -> defaultValue = ProviderUtils.readString(reader, null)
																	"options" -> {
																		// Options with a null or empty label are dropped,
																		// while a null value is kept. A null "options"
																		// leaves the list null, which later rejects a
																		// dropdown field.
																		if (reader.peek() != JsonToken.NULL) {
																			options = LinkedList()
																			reader.beginArray()
																			while (reader.hasNext()) {
																				var optDisplayText: String? = null
																				var optValue: String? = null
																				var optSortOrder = 0
																				reader.beginObject()
																				while (reader.hasNext()) {
																					when (reader.nextName()) {
																						"sortOrder" -> optSortOrder = reader.nextInt()
																						"label" -> optDisplayText = ProviderUtils.readString(reader, null)
																						"value" -> optValue = ProviderUtils.readString(reader, null)
																						else -> reader.skipValue()
																					}
																				}
																				reader.endObject()
																				if (!optDisplayText.isNullOrEmpty()) {
																					options.add(ChoiceOption(optDisplayText, optValue, optSortOrder))
																				}
																			}
																			reader.endArray()
																			// Sort options
																			if (options.size > 1) {
																				// Sorted only when there are at least two options.
																				options.sortWith(ModeComparator(26))
																			}
																		} else {
																			reader.skipValue()
																			options = null
																		}
																	}
																	"validationRules" -> {
																		// Each rule object gives a name, an error message
																		// and an optional qualifier string. Unknown keys
																		// inside a rule are skipped.
																		if (reader.peek() != JsonToken.NULL) {
																			validationRules = LinkedList()
																			reader.beginArray()
																			while (reader.hasNext()) {
																				var validationName: String? = null
																				var validationQualifier: String? = null
																				var validationMessage: String? = null
																				reader.beginObject()
																				while (reader.hasNext()) {
																					when (reader.nextName()) {
																						"name" -> validationName = ProviderUtils.readString(reader, null)
																						"errorMessage" -> validationMessage = ProviderUtils.readString(reader, null)
																						"validationValue" -> validationQualifier = ProviderUtils.readString(reader, null)
																						else -> reader.skipValue()
																					}
																				}
																				reader.endObject()
																				if (!validationName.isNullOrEmpty()) {
																					// Numeric qualifiers use toIntOrNull or
																					// toLongOrNull, so "maxLength" with "20" gives
																					// MaxLength(message, 20), while "abc" gives null and
																					// the rule is dropped. Date qualifiers go through
																					// questionFactory.parseDate. Unknown names also give
																					// null.
																					val rule = when (validationName) {
																						"required" -> RequiredRule(validationMessage)
																						"maxLength" -> validationQualifier?.toIntOrNull()?.let { maxLength ->
																							MaxLength(validationMessage, maxLength)
																						}
																						"minLength" -> validationQualifier?.toIntOrNull()?.let { minLength ->
																							MinLengthRule(validationMessage, minLength)
																						}
																						"minValue" -> validationQualifier?.toLongOrNull()?.let { minValue ->
																							MinValueRule(validationMessage, minValue)
																						}
																						"maxValue" -> validationQualifier?.toLongOrNull()?.let { maxValue ->
																							MaxValue(validationMessage, maxValue)
																						}
																						"textRegex" -> if (validationQualifier.isNullOrEmpty()) {
																							null // fail gracefully
																						} else {
																							// Expected as /pattern/ with an optional trailing 'i' flag
																							var beginIndex = validationQualifier.indexOf('/')
																							// Traces "/^[a-z]+$/i": the first slash is at 0, so
																							// beginIndex becomes 1. The last slash is at 9, so
																							// the pattern is "^[a-z]+$". The character at 10 is
																							// 'i', which selects CASE_INSENSITIVE. Text before
																							// the first slash is ignored, and only the single
																							// character after the last slash is checked.
																							if (beginIndex > -1) {
																								val endIndex = validationQualifier.lastIndexOf('/')
																								++beginIndex
																								// Fails for "/abc", where both slashes are the same
																								// index, and for "//", whose pattern would be empty.
																								if (beginIndex < endIndex) {
																									val pattern = validationQualifier.substring(beginIndex, endIndex)
																									val flags = if (endIndex + 1 < validationQualifier.length
																										&& validationQualifier[endIndex + 1] == 'i')
																										Pattern.CASE_INSENSITIVE
																									else
																										0
																									Pair(pattern, flags)
																								} else {
																									null // fail gracefully
																								}
																							} else {
																								null // fail gracefully
																							}
																						}?.let { (pattern, flags) ->
																							RegexRule(validationMessage, pattern, flags)
																						}

																						"fieldDateLatestSelectable" -> questionFactory.parseDate(validationQualifier, { year, month, dayOfMonth ->
																							MaxDate(validationMessage, year, month, dayOfMonth)
																						}) as MaxDate?
																						"fieldDateEarliestSelectable" -> questionFactory.parseDate(validationQualifier, { year, month, dayOfMonth ->
																							MinDate(validationMessage, year, month, dayOfMonth)
																						}) as MinDate?
																						else -> null
																					}
																					// Rules whose qualifier could not be parsed are not
																					// added.
																					if (rule != null) {
																						validationRules.add(rule)
																					}
																				}
																			}
																			reader.endArray()
																		} else {
																			reader.skipValue()
																			validationRules = null
																		}
																	}
																	else -> reader.skipValue()
																}
															} // ~while (reader.hasNext()) for a field
															reader.endObject()

															// A field is kept only with a handled inputType and
															// a non-empty id. Otherwise the field is discarded
															// and the whole offer is marked invalid.
															if (typeId != FIELD_TYPE_ID_NULL && !sID.isNullOrEmpty()) {

																// Keeps only the rules that suit the field type.
																// Text fields keep length, value, regex and required
																// rules; dropdowns keep only required; dates keep
																// required, min and max dates. For example, a
																// dropdown sent with maxLength and required keeps
																// only required. A null rule list becomes an empty
																// list.
																val inputFieldValidationRules: List<FieldType> = validationRules?.filter { rule ->
																	when (typeId) {
																		FIELD_TYPE_ID_CHECKBOX -> {
																			rule is RequiredRule
																		}
																		FIELD_TYPE_ID_TEXT -> {
																			rule is MaxLength
																				|| rule is MaxValue
																				|| rule is MinLengthRule
																				|| rule is MinValueRule
																				|| rule is RegexRule
																				|| rule is RequiredRule
																		}
																		FIELD_TYPE_ID_LIST -> {
																			rule is RequiredRule
																		}
																		FIELD_TYPE_ID_DATE -> {
																			rule is RequiredRule
																				|| rule is MinDate
																				|| rule is MaxDate
																		}
																		else -> false
																	}
																} ?: emptyList()


																// A dropdown with no options yields null. That field
																// and its nested checkboxes are then left out, but
																// the offer is not marked invalid.
																val field = when (typeId) {
																	FIELD_TYPE_ID_TEXT -> {
																		TextQuestion(
																			sID,
																			sortOrder,
																			label,
																			placeholder,
																			explanatory,
																			defaultValue,
																			inputTextType,
																			inputFieldValidationRules)
																	}

																	FIELD_TYPE_ID_LIST -> {
																		if (options?.isNotEmpty() == true) {
																			DropdownQuestion(
																				sID,
																				sortOrder,
																				label,
																				options,
																				inputFieldValidationRules)
																		} else {
																			null
																		}
																	}

																	FIELD_TYPE_ID_DATE -> {
																		DateQuestion(
																			sID,
																			sortOrder,
																			label,
																			explanatory,
																			inputFieldValidationRules)
																	}
																	else -> {
																		throw UnsupportedOperationException(
																			"Unsupported field type: $typeId")
																	}
																}
																if (field != null) {
																	// For an optional field, each required nested
																	// checkbox gets dependentOn set to that field. For
																	// example, an optional phone field with a required
																	// consent box links the box to the phone field.
																	if (field.rules.find { it is RequiredRule } == null) {
																		// The field is optional: its required consent items depend on it
																		fieldItems.filter { fieldItem ->
																			fieldItem.rules.find { it is RequiredRule } != null
																		}.forEach { it.dependentOn = field }
																	}

																	// Nested checkboxes are moved into the offer-wide
																	// list only together with their kept field.
																	dataSharingData.addAll(fieldItems)
																	customData.add(field)
																}
															} else {
																hasInvalidCustomData = true
															}
														}
														reader.endArray()
													} else {
														reader.skipValue()
														hasInvalidCustomData = false
													}
												}
												else -> reader.skipValue()
											}
										} // ~while (reader.hasNext())

										// Sort items
										if (customData.size > 1) {
											// Each list is sorted on its own with its own
											// comparator, and only when it holds two or more
											// items.
											customData.sortWith(ModeComparator(23))
										}
										if (dataSharingData.size > 1) {
											dataSharingData.sortWith(ModeComparator(24))
										}
										if (consentData.size > 1) {
											consentData.sortWith(ModeComparator(25))
										}

										// Merge
										consentData.addAll(dataSharingData)

										// Closes the offer object; the build step below uses only
										// the locals gathered above.
										reader.endObject()
										// Build the deal
										// Skip the offer if ID is missing.
										if (!id.isNullOrEmpty()
											// or skip preview offers if not allowed
											&& (val_isPreviewOffer == false || showPreviewOffers)
											// Skip the offer with invalid custom fields
											&& hasInvalidCustomData == false) {
											when (offerType) {
												TYPE_BOUNTY -> {
													// A bounty needs both button text and a tracking
													// URL. The URL is passed through
													// UrlUtils.fixContentUrl.
													if (val_buttonText.isNullOrEmpty() || val_trackingUrl.isNullOrEmpty()) {
														item = null // skip
													} else {
														val cta = CallToAction(
															val_buttonText,
															UrlUtils.fixContentUrl(val_trackingUrl))
														// clientName is passed to the bounty too, whenever
														// the offer sent one.
														item = Bounty(
															id,
															val_sortOrder,
															val_isPreviewOffer,
															val_title,
															val_bodyCopy,
															val_logoImgUrl,
															val_clientName,
															val_thumbnailImgUrl,
															cta)
													}
												}
												TYPE_LEADGEN -> {
													// A lead-gen offer needs button text; its
													// call-to-action URL is empty in both branches
													// below.
													if (val_buttonText.isNullOrEmpty()) {
														item = null // skip
													} else {
														var cta: CallToAction
														// Only when no address is required and userData is
														// non-empty do exact, case-sensitive matches of
														// "First Name" and "Last Name" add built-in text
														// fields. They are appended after sorting, so they
														// come last in customData.
														if (!val_addressRequired
															&& userData != null
															&& userData.isNotEmpty()) {
															cta = CallToAction(
																val_buttonText, "")
															if (userData.contains("First Name")) {
																customData.add(FormParser.createTextField(
																	"app:FIRST_NAME",
																	context.getString(R.string.field_first_name),
																	context.getString(R.string.error_missing_first_name),
																	context.getString(R.string.error_invalid_first_name)))
															}
															if (userData.contains("Last Name")) {
																customData.add(FormParser.createTextField(
																	"app:LAST_NAME",
																	context.getString(R.string.field_last_name),
																	context.getString(R.string.error_missing_last_name),
																	context.getString(R.string.error_invalid_last_name)))
															}
														} else {
															cta = CallToAction(
																val_buttonText, ""
															)
														}
														// DataSharing is attached only for non-empty
														// userData. ConsentData is attached when there is
														// disclosure text or at least one checkbox, so
														// top-level checkboxes come first, followed by the
														// nested ones. customData is passed even when empty.
														item = Leadgen(
															id,
															val_sortOrder,
															val_isPreviewOffer,
															val_title,
															val_bodyCopy,
															val_logoImgUrl,
															val_clientName,
															val_thumbnailImgUrl,
															cta,
															FormParser.createLink(val_clientPrivacyPolicyText, val_clientPrivacyPolicyUrl),
															FormParser.createLink(val_clientTermsOfUseText, val_clientTermsOfUseUrl),
															if (userData?.isNotEmpty() == true)
																DataSharing(val_userDataExplanation, userData)
															else
																null,
															val_addressRequired,
															if (!val_consentDisclosureText.isNullOrEmpty()
																|| consentData.isNotEmpty())
																ConsentData(val_consentDisclosureText, consentData)
															else
																null,
															customData)
													}
												}
												else -> {
													item = null // skip
												}
											}
										} else {
											item = null // skip
										}
									} else {
										// A null entry in the offers array is consumed and adds
										// nothing.
										reader.skipValue()
									}
									// The null-item check comprehends all the skip-cases
									if (item != null) {
										items.add(item)
									}
								}
								reader.endArray()
							} else {
								reader.skipValue()
							}
						} else {
							reader.skipValue()
						}
					}
					reader.endObject()
					// Sort offers
					if (items.size > 1) {
						// The final list is sorted once across both arrays, so bounty and lead-gen
						// offers are interleaved by that comparator.
						items.sortWith(ModeComparator(22))
					}
				} else {
					// A null "data" value returns null, so deliverItems writes nothing to the
					// Bundle.
					reader.skipValue()
					items = null
				}
			} else {
				reader.skipValue()
			}
		}
		reader.endObject()
		return items
	}

	override fun describeContents() = 0

	override fun equals(other: Any?): Boolean {
		// Equality needs the same runtime class and equal superclass state, then equal values for
		// all three constructor properties.
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false

		other as GetOffersCommand

		if (locationId != other.locationId) return false
		if (useCache != other.useCache) return false
		if (showPreviewOffers != other.showPreviewOffers) return false

		return true
	}

	override fun hashCode(): Int {
		// Mixes the same three properties that equals compares, using the usual multiply-by-31
		// scheme, so equal commands hash equally.
		var result = super.hashCode()
		result = 31 * result + locationId.hashCode()
		result = 31 * result + useCache.hashCode()
		result = 31 * result + showPreviewOffers.hashCode()
		return result
	}

	override fun buildResult(): Bundle {
		return super.buildResult()
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// The write order must match the Parcel constructor: superclass data first, then the long,
		// then the two booleans. writeBoolean stores an int, which the constructor reads back with
		// readInt() != 0.
		super.writeToParcel(dest, flags)
		dest.writeLong(locationId)
		dest.writeBoolean(useCache)
		dest.writeBoolean(showPreviewOffers)
	}

	constructor(source: Parcel) : super(source) {
		// Reads back in exactly the order writeToParcel wrote the values.
		locationId = source.readLong()
		useCache = source.readInt() != 0
		showPreviewOffers = source.readInt() != 0
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<GetOffersCommand> = ParcelCreator(19)

		/**
		 * Offer kinds chosen from __typename; TYPE_BASE offers are never added.
		 */
		private const val TYPE_BASE = 0
		private const val TYPE_BOUNTY = 1
		private const val TYPE_LEADGEN = 2

		/**
		 * Field kinds chosen from inputType; FIELD_TYPE_ID_NULL marks an unusable field.
		 */
		private const val FIELD_TYPE_ID_NULL = 0
		private const val FIELD_TYPE_ID_CHECKBOX = 1
		private const val FIELD_TYPE_ID_TEXT = 2
		private const val FIELD_TYPE_ID_LIST = 3
		private const val FIELD_TYPE_ID_DATE = 4

		/**
		 * Text input kinds chosen from inputTextType and passed to TextQuestion; any other value
		 * maps to OTHER.
		 */
		private const val INPUT_TEXT_TYPE_OTHER = 0
		private const val INPUT_TEXT_TYPE_ALPHA = 1
		private const val INPUT_TEXT_TYPE_NUMERIC = 2

		/**
		 * Bundle key under which the parsed offers are stored.
		 */
		private const val EXTRA_ITEMS = "GetOffersCommand.ITEMS"

		@JvmStatic
		fun deliverItems(items: LinkedList<Offer>?, requestId: Int, result: Bundle) {
			// A null list writes neither the items nor a status. A non-null list, even an empty
			// one, is copied into an ArrayList for putParcelableArrayList and marked SUCCESS with
			// the requestId.
			if (items != null) {
				result.putParcelableArrayList(EXTRA_ITEMS, ArrayList(items))
				ResultStatus.SUCCESS.writeToBundle(requestId, result)
			}
		}
	}
}
