package consent

import com.lansano.otpublishers.headless.cmp.d_2

/**
 * The consent SDK's JSON keys differ between its legacy data ("Type", "SubGroups") and the CMP
 * data ("type", "children"): resolve picks the one of the data in use.
 */
object CmpKeyNames {
    @JvmStatic
    fun resolve(legacyKey: String, cmpKey: String): String = if (d_2.a) cmpKey else legacyKey
}
