/*
 * Parcelable.Creator shared by five state classes. The constructor's type picks which class
 * createFromParcel rebuilds and which array newArray makes: 0 for CustomFieldsState, 1 for
 * FieldState, 2 for AdapterState, 3 for OffersState, and any other value for Metrics. Each branch
 * must read fields in the same order and encoding that the matching writeToParcel used.
 */
package app.offers

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

internal class FieldStateCreator(
    private val type : Int // 0 - CustomFieldsState, 1 - FieldState, 2 - AdapterState, 3 - OffersState, 4 - Metrics
) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel : Parcel) : Any {
        when (type) {
            0 -> {
                return CustomFieldsState().apply {
                    val map = this.states
                    val loader = FieldState::class.java.classLoader
                    // The typed readMap overload exists only from API level UPSIDE_DOWN_CAKE;
                    // older devices use the untyped overload with the same class loader.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        parcel.readMap(map, loader, String::class.java, FieldState::class.java)
                    } else {
                        parcel.readMap(map as MutableMap<Any?, Any?>, loader)
                    }
                }
            }
            1 -> {
                // A null Bundle throws here instead of producing a FieldState.
                return parcel.readBundle(FieldState::class.java.classLoader)!!.let { FieldState(it) }
            }
            2 -> {
                return AdapterState().apply {
                    // The boolean map is read into the new object's entries before the optional
                    // CustomFieldsState, which can come back null.
                    ParcelWebUriUtils.readBooleanMap(parcel, this.entries)
                    this.contentState = ParcelWebUriUtils.readNullableParcelable(
                        parcel,
                        CustomFieldsState::class.java.classLoader,
                        CustomFieldsState::class.java
                    )
                }
            }
            3 -> {
                val states = LinkedHashMap<String, Metrics>()
                val parcelableLoader = Metrics::class.java.classLoader
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    parcel.readMap(states, parcelableLoader, String::class.java, Metrics::class.java)
                } else {
                    parcel.readMap(states as MutableMap<Any?, Any?>, parcelableLoader)
                }
                // The done flag follows the map, and any nonzero int reads as true.
                val isDone = parcel.readInt() != 0
                return OffersState(states, isDone)
            }
            else -> {
                // Metrics fields are read in constructor order; nullable booleans go through the
                // helper, while plain booleans are stored as ints.
                val impressionRecorded = ParcelWebUriUtils.readBoolean(parcel)

                val submitAttempted = parcel.readInt() != 0
                val submitSuccess = ParcelWebUriUtils.readNullableBoolean(parcel)
                val visible = parcel.readInt() != 0
                val focused = parcel.readInt() != 0
                val cardMoved = parcel.readInt() != 0
                // For both positions, Int.MIN_VALUE marks a missing value, so it reads back as
                // null, and any other int, including 0 or -1, is kept.
                val actionAreaPos = parcel.readInt().let { if (it == Int.MIN_VALUE) null else it }
                val cardPos = parcel.readInt().let { if (it != Int.MIN_VALUE) it else null }
                val firstActionClick = ParcelWebUriUtils.readNullableBoolean(parcel)
                return Metrics(
                    impressionRecorded,
                    submitAttempted,
                    submitSuccess,
                    visible,
                    focused,
                    cardMoved,
                    actionAreaPos,
                    cardPos,
                    firstActionClick
                )
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    override fun newArray( size : Int ) : Array<Any?> {
        // The array element type follows the same type mapping, cast to Array<Any?> to fit the Any
        // creator.
        return when (type) {
            0 -> arrayOfNulls<CustomFieldsState>(size)
            1 -> arrayOfNulls<FieldState>(size)
            2 -> arrayOfNulls<AdapterState>(size)
            3 -> arrayOfNulls<OffersState>(size)
            else -> arrayOfNulls<Metrics>(size)
        } as Array<Any?>
    }
}
