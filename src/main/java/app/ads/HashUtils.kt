package app.ads

import java.util.Locale

/**
 * The player's ad clients, by name and by the type number an ad config carries in
 * MediaSource2.mediaSourceType: 1 VAST (AdConfigBuilder), 2 IMA (model.Draft), 3 IMA DAI
 * (model.Wrapper), as MediaSourceJson builds them. "GOOGIMA_SDKS" and "IMA_DAI" are the client
 * labels the app's own ad bridges put in the page's payloads (ImaAdSession, DaiPlaybackHelper);
 * "VAST" names the plain VAST client (no label for it is shown; only the app's own parcelled JSON,
 * written by toName and read back by fromName, carries it).
 */
object HashUtils {

    const val VAST = 1
    const val IMA = 2
    const val DAI = 3

    private val NAMES = arrayOf("VAST", "GOOGIMA_SDKS", "IMA_DAI")

    /** The client type of [name], in any letter case; null or an unknown name throws, as an enum's valueOf does. */
    @JvmStatic
    fun fromName(name: String?): Int {
        val index = if (name == null) -1 else NAMES.indexOf(name.uppercase(Locale.US))
        if (index < 0) {
            throw IllegalArgumentException("No ad client named $name")
        }
        return index + 1
    }

    /** The name of client [type] (1-3); any other type throws. */
    @JvmStatic
    fun toName(type: Int): String {
        if (type < VAST || type > DAI) {
            throw IllegalArgumentException("No ad client of type $type")
        }
        return NAMES[type - 1]
    }
}
