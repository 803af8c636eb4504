package app.intents

import android.content.Intent
import java.io.Serializable

/** Typed reads of intent extras (API 33 and later). */
object IntentExtras {

    /** The serializable extra under key, or null when the intent has none. */
    @JvmStatic
    fun read(key: String, intent: Intent): Serializable? =
        intent.getSerializableExtra(key, Serializable::class.java)
}
