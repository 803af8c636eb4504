/*
 * Parcel helpers for a nullable CharSequence list. writeTexts writes a length prefix, with -1
 * meaning null, followed by each text in TextUtils parcel form. readTexts must consume exactly
 * what writeTexts produced.
 */
@file:JvmName("SnapshotItemKt")

package com.zennezo.consent.inappconsent.snapshot

import android.os.Parcel
import android.text.TextUtils

internal fun readTexts(parcel: Parcel): List<CharSequence>? {
    val len = parcel.readInt()
    return if (len >= 0) {
        ArrayList<CharSequence>(len).also { texts ->
            repeat(len) {
                texts.add(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel))
            }
        }
    } else {
        null
    }
}

internal fun writeTexts(dest: Parcel, texts: List<CharSequence>?, flags: Int) {
    if (texts == null) {
        dest.writeInt(-0x1)
    } else {
        dest.writeInt(texts.size)
        for (text in texts) {
            TextUtils.writeToParcel(text, dest, flags)
        }
    }
}
