/*
 * Holds a correlator string that can travel through a Parcel, and creates new ones from a random
 * number padded to sixteen digits.
 */
package com.zennezo.ad

import android.os.Parcel
import android.os.Parcelable
import java.text.DecimalFormat
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.random.Random

data class Correlator(val value: String) : Parcelable {
    /**
     * Relies on writeToParcel having written a non-null string, since a null read throws here.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun toString(): String = "Correlator(value=$value)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Correlator> {
            override fun createFromParcel(parcel: Parcel): Correlator {
                return Correlator(parcel)
            }

            override fun newArray(size: Int): Array<out Correlator?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun generate(): Correlator {
            // Random non-negative int, zero-padded to 16 digits
            val decimalFormat = DecimalFormat("#").apply {
                minimumIntegerDigits = 16
            }
            // Random.nextInt excludes its upper bound, so values run from 0 to Int.MAX_VALUE - 1;
            // for example, 42 becomes 0000000000000042.
            val value = decimalFormat.format(Random.nextInt(0, Int.MAX_VALUE))
            return Correlator(value)
        }
    }
}
