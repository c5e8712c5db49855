/*
 * Wraps one shared Gson instance, for serializing and for parsing that returns null instead of
 * throwing.
 */
package online.talravex.app.util

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonUtil {
    private val gson = Gson()

    fun toJson(src: Any?): String = gson.toJson(src)

    /**
     * The Class overload forwards to the Type one, so both get the same handling of blank input
     * and errors.
     */
    fun <T> fromJsonSafe(json: String?, cls: Class<T>): T? = fromJsonSafe(json, cls as Type)

    /** Null for null, blank or malformed JSON. */
    fun <T> fromJsonSafe(json: String?, type: Type): T? = try {
        if (json.isNullOrBlank()) null else gson.fromJson<T>(json, type)
    } catch (e: Exception) {
        null
    }
}
