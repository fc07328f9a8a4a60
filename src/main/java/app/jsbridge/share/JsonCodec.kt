/*
 * One shared Gson instance turns values into JSON and parses JSON into a given class.
 */
package app.jsbridge.share

import com.google.gson.Gson

object JsonCodec {

    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
