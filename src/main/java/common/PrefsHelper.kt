package common

import android.content.SharedPreferences
import org.json.JSONObject

object PrefsHelper {
    /** A stored "true" (any case); anything else, null included, is false. */
    @JvmStatic
    fun isTrue(value: String?): Boolean = value.toBoolean()

    /** Stores the JSON as a string under key and applies the edit. */
    @JvmStatic
    fun putJson(json: JSONObject, editor: SharedPreferences.Editor, key: String) {
        editor.putString(key, json.toString()).apply()
    }
}
