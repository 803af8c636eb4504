/*
 * Supplies one Comparator whose ordering rule is chosen by the integer mode fixed at construction,
 * so callers can sort children, items, authors, rectangles, views, messages, byte arrays, JSON
 * name records, form entries and checkbox items through a single class. Each compare call branches
 * on mode, casts both arguments to the type that mode expects and derives a sort key from them.
 * Modes with no branch fall through to ordering by CheckboxItem sortOrder. The comparator holds no
 * state besides mode, so one instance can be reused for any number of sorts.
 */
package app.breastfeeding

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.activity.JournalSymptomsEntry
import app.adapter2.ValueHolder
import app.ads2.Child
import app.consent4.CheckboxItem
import app.feed.model.Author
import app.forms2.CheckboxQuestion
import app.forms2.ChoiceOption
import app.forms2.CustomField
import app.forms2.Offer
import app.inappmessage.Message
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.feeding.Symptom
import models.Item
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * mode is read on every compare call and never changes, so every comparison made by one instance
 * uses the same rule. The caller must pass elements that match the mode, or the casts throw
 * ClassCastException.
 */
class ModeComparator(
    val mode: Int
) : Comparator<Any?> {
    /**
     * Returns a negative number when a sorts before b, zero when they are equal and a positive
     * number otherwise. Branches that return inside the when skip the CheckboxItem fallback at the
     * end.
     */
    override fun compare(a: Any?, b: Any?) : Int {
        when (mode) {
            0 -> {
                a as Child; b as Child
                // Unreported births first, then the latest birthday first
                return if (a.hasReportedBirth == b.hasReportedBirth) {
                    // The arguments are swapped, so a later birthday gives a negative result and
                    // sorts first.
                    b.birthday.compareTo(a.birthday)
                } else when (a.hasReportedBirth) {
                    true -> 1
                    else -> -1
                }
            }
            1 -> {
                a as IntArray; b as IntArray
                // Orders int arrays ascending by their first element only. An empty array throws
                // on the index.
                return a[0] - b[0]
            }
            2 -> {
                a as Item; b as Item
                // Pinned items sort after unpinned ones, because a pinned a alone returns 1.
                // Within the same pinned state, the lower rank comes first.
                val aPinned = a.isPinned()
                val bPinned = b.isPinned()
                return if (aPinned == bPinned) {
                    a.rank.compareTo(b.rank)
                } else when {
                    aPinned -> 1
                    else -> -1
                }
            }
            3 -> {
                a as Author; b as Author
                // Both names are lowercased before the comparison, so "bob" and "Bob" compare
                // equal and "alice" comes before "Bob".
                return compareValues(a.name.lowercase(), b.name.lowercase())
            }
            4 -> {
                a as Rect; b as Rect
                // The key mixes size and position. For example, Rect(10, 20, 40, 60) has width 30
                // and height 40, giving 30 + 40 + 10 + 20 = 100.
                return compareValues(
                    a.width() + a.height() + a.left + a.top,
                    b.width() + b.height() + b.left + b.top
                )
            }
            5 -> {
                a as View; b as View
                // The view with the larger z value sorts first.
                val aElevation = androidx.core.view.ViewCompat.getZ(a)
                val bElevation = androidx.core.view.ViewCompat.getZ(b)
                // Returning -1 for the larger z gives descending order. Equal z values return 0,
                // so a stable sort keeps their input order.
                return when {
                    aElevation > bElevation -> -1
                    aElevation < bElevation -> 1
                    else -> 0
                }
            }
            9 -> {
                // b is compared against a, so messages with a higher priority sort first.
                b as Message; a as Message
                return compareValues(b.priority, a.priority)
            }
            10 -> {
                a as ByteArray; b as ByteArray
                // Shorter arrays sort first.
                return a.size - b.size
            }
            11 -> {
                // TVGoogleVendors
                a as JSONObject
                b as JSONObject
                // The names start empty so that a JSONException from getString, such as one for a
                // missing "name" key, is logged and the comparison still returns a result instead
                // of aborting the sort.
                var aName = ""
                var bName = ""
                try {
                    aName = a.getString("name").lowercase(Locale.ENGLISH)
                    // If a's name was read and the lookup for b fails, aName keeps its value while
                    // bName stays at its initial value.
                    bName = b.getString("name").lowercase(Locale.ENGLISH)
                } catch (err: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                        "error while sorting VL json object lists,err : ",
                        err,
                        "TVGoogleVendors"
                    )
                }
                return aName.compareTo(bName)
            }
            12 -> {
                // TVSdkList
                a as JSONObject; b as JSONObject
                var aName = ""
                var bName = ""
                try {
                    // This mode reads the capitalized "Name" key, while the other JSON modes read
                    // "name".
                    aName = a.getString("Name").lowercase(Locale.ENGLISH)
                    bName = b.getString("Name").lowercase(Locale.ENGLISH)
                } catch (err: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                        "error while sorting VL json object lists,err : ",
                        err,
                        "TVSdkList"
                    )
                }
                return aName.compareTo(bName)
            }
            13 -> {
                // TVVendorlist
                a as JSONObject; b as JSONObject
                var aName = ""
                var bName = ""
                try {
                    aName = a.getString("name").lowercase(Locale.ENGLISH)
                    bName = b.getString("name").lowercase(Locale.ENGLISH)
                } catch (err: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                        "error while sorting VL json object lists,err : ",
                        err,
                        "TVVendorlist"
                    )
                }
                return aName.compareTo(bName)
            }
            14 -> {
                // TVGoogleVendors
                a as JSONObject?; b as JSONObject?
                var aName = ""
                var bName = ""
                try {
                    aName =  (a?.getString("name") ?: "").lowercase()
                    bName =  (b?.getString("name") ?: "").lowercase()
                } catch (err: JSONException) {
                    OTLogger.h(
                        "TVGoogleVendors",
                        "error while sorting VL json object lists,err : $err"
                    )
                }
                return aName.compareTo(bName)
            }
            15 -> {
                // TVSdkList
                a as JSONObject; b as JSONObject
                var aName = ""
                var bName = ""
                try {
                    // lowercase() with no argument uses the invariant locale, while modes 11 to 13
                    // pass Locale.ENGLISH.
                    aName = a.getString("name").lowercase()
                    bName = b.getString("name").lowercase()
                } catch (err: JSONException) {
                    OTLogger.h(
                        "TVSdkList",
                        "error while sorting VL json object lists,err : $err"
                    )
                }
                return aName.compareTo(bName)
            }
            16 -> {
                // TVVendorlist
                a as JSONObject?; b as JSONObject?
                var aName = ""
                var bName = ""
                try {
                    aName = (a?.getString("name") ?: "").lowercase()
                    bName = (b?.getString("name") ?: "").lowercase()
                } catch (err: JSONException) {
                    OTLogger.h(
                        "TVVendorlist",
                        "error while sorting VL json object lists,err : $err"
                    )
                }
                return aName.compareTo(bName)
            }
            17 -> {
                b as ValueHolder; a as ValueHolder
                // The arguments are reversed, which gives descending order by value.
                return compareValues(b.value, a.value)
            }
            18 -> {
                a as JournalSymptomsEntry; b as JournalSymptomsEntry
                // compareValues orders null before any non-null value, and this holds in every
                // branch that uses it.
                return compareValues(a.startTime, b.startTime)
            }
            19 -> {
                a as Symptom; b as Symptom
                // name is converted to a string, so Symptom entries sort case-sensitively by that
                // text.
                return compareValues(a.name.toString(), b.name.toString())
            }
            20 -> {
                a as Pair<*, *>; b as Pair<*, *>
                // Pairs are ordered by their second component, which must be a String or null, or
                // the cast throws.
                return compareValues(a.second as String?, b.second as String?)
            }
            21 -> {
                a as Symptom; b as Symptom
                return compareValues(a.name.toString(), b.name.toString())
            }
            22 -> {
                a as Offer; b as Offer
                // Orders ascending by sortOrder. Modes 22 to 26 apply this same rule to different
                // form types.
                return compareValues(a.sortOrder, b.sortOrder)
            }
            23 -> {
                a as CustomField; b as CustomField
                return compareValues(a.sortOrder, b.sortOrder)
            }
            24 -> {
                a as CheckboxQuestion; b as CheckboxQuestion
                return compareValues(a.sortOrder, b.sortOrder)
            }
            25 -> {
                a as CheckboxQuestion; b as CheckboxQuestion
                return compareValues(a.sortOrder, b.sortOrder)
            }
            26 -> {
                a as ChoiceOption; b as ChoiceOption
                return compareValues(a.sortOrder, b.sortOrder)
            }
            27 -> {
                a as Child; b as Child
                // Unreported births first, then the latest birthday first
                return if (a.hasReportedBirth == b.hasReportedBirth) {
                    // Same rule as mode 0, with the unreported and latest-birthday ordering.
                    b.birthday.compareTo(a.birthday)
                } else when (a.hasReportedBirth) {
                    true -> 1
                    else -> -1
                }
            }
        }
        // Reached for every mode without a branch, including 6 to 8, values above 27 and negative
        // values.
        a as CheckboxItem; b as CheckboxItem
        return compareValues(a.sortOrder, b.sortOrder)
    }
}
