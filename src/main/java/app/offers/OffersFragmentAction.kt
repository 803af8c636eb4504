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
                // When remote content is not allowed the remote config is not read and the default
                // content is used.
                val content: OffersScreenContent = if (CommonUtils.isRemoteContentAllowed(context)) {
                    val json: String? = RemoteConfigReader.getProvider(context).getOffersScreenStagePickerContent()
                    var parsed: OffersScreenContent? = null
                    // A null or empty string skips parsing and falls through to the built-in
                    // content.
                    if (!json.isNullOrEmpty()) {
                        val reader = JsonReader(StringReader(json))
                        try {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                // Only "LeadgenOffers" is parsed; other values are skipped to keep
                                // the reader in step. If the key repeats, the last one wins.
                                if (reader.nextName() == "LeadgenOffers") {
                                    parsed = AbTestParser.readOffersScreenContent(context, reader)
                                } else {
                                    reader.skipValue()
                                }
                            }
                            reader.endObject()
                        } catch (e: IllegalStateException) {
                            CrashLog.e("OffersScreenContentReader", "Unable to parse content", e)
                        } catch (e: IOException) {
                            CrashLog.e("OffersScreenContentReader", "Unable to parse content", e)
                        } finally {
                            // The reader is closed on success and on failure.
                            CommonUtils.closeQuietly(reader)
                        }
                    }
                    // Built-in content has only a header; the other four fields are null.
                    if (parsed == null) {
                        CrashLog.w("OffersScreenContentReader", "Leadgen Offers content is missing or malformed")
                        // Built-in fallback content
                        val header = HeaderIconUiData(
                            "https://images.example/offers/img_offer_giftCoin.png",
                            context.getString(2132018816),
                            context.getString(2132018813),
                            context.getString(2132018811),
                            true
                        )
                        parsed = OffersScreenContent(null, header, null, null, null)
                    }
                    parsed
                } else {
                    RemoteConfigReader.DEFAULT_OFFERS_CONTENT
                }
                content
            }
            1 -> {
                // The flag is set before performClose, so a second call, including one made from
                // within performClose, does nothing.
                if (!fragment.closeHandled) {
                    fragment.closeHandled = true
                    fragment.performClose()
                }
                Unit
            }
            else -> FragmentDelegate(fragment, 17)
        }
    }
}
