package extras

import android.os.Bundle
import app.notification.ExtrasResolverFactory
import org.json.JSONObject

/**
 * Reads the extras in the form JsonMapper.toContentValues writes them: an object under "extras",
 * each of its keys carrying its type before "]" (s string, b boolean, i int, l long, d double,
 * f float), e.g. {"extras": {"i]count": 5}}.
 */
object DefaultExtrasResolverFactory : ExtrasResolverFactory {

    override val resolver: ExtrasResolverFactory.Resolver = object : ExtrasResolverFactory.Resolver {
        override fun parse(json: String?): Bundle? {
            if (json == null) {
                return null
            }
            val source = JSONObject(json).getJSONObject("extras")
            val extras = Bundle(source.length())
            for (typedKey in source.keys()) {
                val split = typedKey.indexOf(']')
                if (split < 1) {
                    throw IllegalArgumentException("Untyped extras key: $typedKey")
                }
                val key = typedKey.substring(split + 1)
                when (typedKey.substring(0, split)) {
                    "s" -> extras.putString(key, source.getString(typedKey))
                    "b" -> extras.putBoolean(key, source.getBoolean(typedKey))
                    "i" -> extras.putInt(key, source.getInt(typedKey))
                    "l" -> extras.putLong(key, source.getLong(typedKey))
                    "d" -> extras.putDouble(key, source.getDouble(typedKey))
                    "f" -> extras.putFloat(key, source.getDouble(typedKey).toFloat())
                    else -> throw IllegalArgumentException("Unsupported extras type: $typedKey")
                }
            }
            return extras
        }
    }
}
