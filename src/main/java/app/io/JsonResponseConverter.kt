/*
 * Turns an HTTP response body into a value of the given Kotlin type. It reads the whole body as
 * text, decodes it with one shared, preconfigured JSON instance, and closes the body afterwards; a
 * null body gives null.
 */
package app.io

import kotlin.reflect.KType
import okhttp3.ResponseBody

class JsonResponseConverter(
    private val kType: KType,
) : Converter<ResponseBody, Any?> {

    override fun convert(value: ResponseBody?): Any? {
        return value?.use {
            it.string()?.let { body ->
                val deserializer = k5.b_2.R(w9.b_2.d.b, kType) as r9.b_2<Any?>
                json.a(body, deserializer)
            }
        }
    }

    companion object {
        private val json: w9.b_2 = a.a_2.G { builder: w9.e_2 ->
            builder.c = true
            builder.a = true
            builder.b = false
            builder.d = true
        }
    }
}
