/*
 * Runs one of three fragment tasks, chosen by action, when invoked: loading the offers screen
 * content, closing the screen at most once, or creating a fragment delegate. Content loading reads
 * remote configuration only for US locales and parses the LeadgenOffers entry from its JSON. It
 * falls back to built-in content when that entry is missing or cannot be parsed.
 */
package app.offers

import android.util.JsonReader
import app.delegate.FragmentDelegate
import app.log.CrashLog
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.HeaderIconUiData
import com.zennezo.abtest.OffersScreenContent
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import java.io.IOException
import java.io.StringReader

// 0: reads the offers screen content, 1: closes the screen once, else: creates the fragment delegate
internal class OffersFragmentAction(
    private val fragment: OffersFragment,
    private val action: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (action) {
            0 -> {
                val context = fragment.requireContext()
                // Outside the US, the remote value is never read and
                // RemoteConfigReader.DEFAULT_CONFIG is used instead.
                val content: OffersScreenContent = if (CommonUtils.isLocaleIn(context, "US")) {
                    val json: String? = RemoteConfigReader.getProvider(context).getOffersScreenStagePickerContent()
                    var parsed: OffersScreenContent? = null
                    if (!json.isNullOrEmpty()) {
                        val reader = JsonReader(StringReader(json))
                        try {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                // Every other top-level key is skipped. If LeadgenOffers occurs
                                // twice, the later one wins.
                                if (reader.nextName() == "LeadgenOffers") {
                                    parsed = AbTestParser.readCardConfig(context, reader)
                                } else {
                                    reader.skipValue()
                                }
                            }
                            reader.endObject()
                        } catch (e: IllegalStateException) {
                            CrashLog.logErrorWithCause("OffersScreenContentReader", "Unable to parse content", e)
                        } catch (e: IOException) {
                            CrashLog.logErrorWithCause("OffersScreenContentReader", "Unable to parse content", e)
                        } finally {
                            // Runs on success and failure alike, so the reader is always closed.
                            CommonUtils.closeQuietly(reader)
                        }
                    }
                    if (parsed == null) {
                        CrashLog.logError("OffersScreenContentReader", "Leadgen Offers content is missing or malformed")
                        // Built-in fallback content
                        val header = HeaderIconUiData(
                            true,
                            "https://images.example/offers/img_offer_giftCoin.png",
                            context.getString(2132018816),
                            context.getString(2132018813),
                            context.getString(2132018811)
                        )
                        parsed = OffersScreenContent(null, header, null, null, null)
                    }
                    parsed
                } else {
                    RemoteConfigReader.DEFAULT_CONFIG
                }
                content
            }
            1 -> {
                // The flag is set before closeOffers is called, so repeated invocations, including
                // any made during closeOffers, do nothing.
                if (!fragment.closeHandled) {
                    fragment.closeHandled = true
                    fragment.closeOffers()
                }
                Unit
            }
            else -> FragmentDelegate(fragment, 17)
        }
    }
}
