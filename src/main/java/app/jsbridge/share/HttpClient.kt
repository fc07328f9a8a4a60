/*
 * Performs one blocking HTTP GET, optionally with extra request headers, and returns the whole
 * body decoded as UTF-8 text. The connection is disconnected in the finally block whether reading
 * succeeds or throws.
 */
package app.jsbridge.share

import java.net.HttpURLConnection
import java.net.URL

object HttpClient {

    class Response(val body: String?)

    /**
     * A plain GET. A status of 400 or above throws from reading the stream, as any failed request.
     */
    fun get(url: String, headers: Map<String, String>? = null, forceNetwork: Boolean = false): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            headers?.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            // With forceNetwork, caching is bypassed twice: the connection's cache flag is off and
            // a no-cache header is sent to the server.
            if (forceNetwork) {
                connection.useCaches = false
                connection.setRequestProperty("Cache-Control", "no-cache")
            }
            // The body is read fully into a String before disconnect runs, so the Response holds
            // no link to the connection.
            return Response(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
