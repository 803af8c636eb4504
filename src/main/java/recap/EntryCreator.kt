/*
 * A single Parcelable.Creator class serves every recap parcel type, and each class's CREATOR is an
 * instance with its own integer code. createFromParcel reads fields in the exact order the
 * matching writeToParcel writes them, so the two must change together. Codes 0 to 9 select named
 * classes, and any other code falls through to MediaGroup. newArray uses the same code to build an
 * array of the matching element type.
 */
package recap

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zennezo.utils.ParcelWebUriUtils

class EntryCreator(val type: Int) : Parcelable.Creator<Any> {
    /**
     * A mismatch in read order silently misreads later fields. The !! asserts make a null where a
     * non-null value is expected throw a NullPointerException rather than build an object.
     */
    override fun createFromParcel(source: Parcel): Any {
        return when (type) {
            0 -> Bullet(source.readString())
            1 -> CallToAction(source.readString()!!, source.readString())
            // A Recap is rebuilt only from a list of RecapEntry values, read with RecapEntry's
            // class loader. A null list throws.
            2 -> Recap(
                ParcelWebUriUtils.readArrayList(source, RecapEntry::class.java.classLoader, RecapEntry::class.java)!!
            )
            // Order follows ErrorEntry.writeToParcel: cardId, sortOrder, headline, description,
            // then three nullable parcelables for secondaryCta, primaryCta and medias.
            3 -> ErrorEntry(
                source.readString()!!,
                source.readInt(),
                source.readString(),
                source.readString(),
                ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java),
                ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java),
                ParcelWebUriUtils.readNullableParcelable(source, MediaGroup::class.java.classLoader, MediaGroup::class.java)
            )
            // Codes 4 and 5 hand the parcel to a constructor, so their field order is defined in
            // those classes.
            4 -> BasicEntry(source)
            5 -> ItemData(source)
            // stat is read with TextUtils' CharSequence creator to pair with
            // TextUtils.writeToParcel in SummaryEntry. bullets is read as a Bullet list before the
            // three nullable parcelables.
            6 -> SummaryEntry(
                source.readString()!!,
                source.readInt(),
                source.readString(),
                source.readString(),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                ParcelWebUriUtils.readArrayList(source, Bullet::class.java.classLoader, Bullet::class.java)!!,
                ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java),
                ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java),
                ParcelWebUriUtils.readNullableParcelable(source, MediaGroup::class.java.classLoader, MediaGroup::class.java)
            )
            // Codes 7, 8 and 9 read media items from plain ints and strings. Code 9 reads two
            // required strings before its int.
            7 -> AppResource(
                source.readInt(),
                source.readInt()
            )
            8 -> ImageItem(
                source.readString()!!,
                source.readInt()
            )
            9 -> SecureImageItem(
                source.readString()!!,
                source.readString()!!,
                source.readInt()
            )
            else -> MediaGroup(
                source.readInt(),
                ParcelWebUriUtils.readArrayList(source, Media::class.java.classLoader, Media::class.java)!!
            )
        }
    }

    /**
     * Returns an all-null array typed to the same class that createFromParcel picks for this code.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (type) {
            0 -> arrayOfNulls<Bullet>(size)
            1 -> arrayOfNulls<CallToAction>(size)
            2 -> arrayOfNulls<Recap>(size)
            3 -> arrayOfNulls<ErrorEntry>(size)
            4 -> arrayOfNulls<BasicEntry>(size)
            5 -> arrayOfNulls<ItemData>(size)
            6 -> arrayOfNulls<SummaryEntry>(size)
            7 -> arrayOfNulls<AppResource>(size)
            8 -> arrayOfNulls<ImageItem>(size)
            9 -> arrayOfNulls<SecureImageItem>(size)
            else -> arrayOfNulls<MediaGroup>(size)
        }
    }

}
