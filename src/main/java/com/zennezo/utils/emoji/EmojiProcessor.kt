/*
 * Runs text through EmojiCompat only after it has finished loading, and otherwise returns the
 * input unchanged. Null and empty input are returned as given.
 */
package com.zennezo.utils.emoji

import android.text.TextUtils

import androidx.emoji2.text.EmojiCompat

object EmojiProcessor {

    @JvmStatic
    fun process(text: CharSequence?): CharSequence? {
        var result = text
        if (!TextUtils.isEmpty(text)) {
            val emojiCompat = EmojiCompat.get()
            if (emojiCompat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                try {
                    result = emojiCompat.process(result!!)
                } catch (e: IllegalStateException) {
                    // Leave the text unprocessed if EmojiCompat cannot process it.
                }

            }
        }
        return result
    }
}
