/*
 * Carries eight optional strings that describe where a screen was reached from, and can be copied
 * or sent through a Parcel. writeToParcel writes the fields in a fixed order, and
 * ScreenSourceContextCreator reads them back in that same order. A field added here has to be
 * written and read at the same position in both.
 */
package app.tracking4

import android.os.Parcel
import android.os.Parcelable

data class ScreenSourceContext(
    @JvmField var subSource: String? = null,
    @JvmField var tactic: String? = null,
    @JvmField var section: String? = null,
    @JvmField var pageType: String? = null,
    @JvmField var pageId: String? = null,
    @JvmField var formId: String? = null,
    @JvmField var formPage: String? = null,
    @JvmField var contentStage: String? = null
) : Parcelable {

    /**
     * Every field at its default (null); the mask names which defaults are taken, and all are.
     */
    constructor(@Suppress("UNUSED_PARAMETER") defaultsMask: Int) : this()

    /**
     * A null source leaves every field null, the same as the no-argument constructor. Otherwise
     * each field is copied by reference, and Strings are immutable.
     */
    constructor(other: ScreenSourceContext?): this() {
        if (other != null) {
            subSource = other.subSource
            tactic = other.tactic
            section = other.section
            pageType = other.pageType
            pageId = other.pageId
            formId = other.formId
            formPage = other.formPage
            contentStage = other.contentStage
        }
    }

    companion object {
        @JvmField
        val CREATOR: ScreenSourceContextCreator = ScreenSourceContextCreator()
    }

    /**
     * Zero means the parcel holds no file descriptors, and only strings are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nulls are written as null strings and read back as null. Reordering these writes without
     * changing createFromParcel would swap field values on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(subSource)
            writeString(tactic)
            writeString(section)
            writeString(pageType)
            writeString(pageId)
            writeString(formId)
            writeString(formPage)
            writeString(contentStage)
        }
    }
}
