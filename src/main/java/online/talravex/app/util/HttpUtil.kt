/*
 * Fetches a URL's body as text with HttpURLConnection, either directly or through a local HTTP
 * proxy with Basic proxy credentials. One call returns the body and also fills the caller's header
 * map, from which MainDataSource reads the subscription expiry. Failures do not throw: they are
 * logged and turned into null, and the connection is disconnected in finally on every path.
 */
package online.talravex.app.util

import online.talravex.app.dto.UrlContentRequest
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.util.Base64

object HttpUtil {
    /**
     * GETs the request's URL, directly or, when httpPort > 0, through the local HTTP proxy on that
     * port. Returns null on any failure or a non-2xx status. The response headers, names in lower
     * case, go into responseHeaders when it is given.
     */
    fun getUrlContent(request: UrlContentRequest, responseHeaders: MutableMap<String, String>? = null): String? {
        var conn: HttpURLConnection? = null
        return try {
            val proxy = if (request.httpPort > 0) {
                // The proxy is always on the loopback address; only the port comes from the
                // request.
                Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", request.httpPort))
            } else {
                Proxy.NO_PROXY
            }
            conn = (URL(request.url).openConnection(proxy) as HttpURLConnection).apply {
                connectTimeout = request.timeout
                readTimeout = request.timeout
                // Credentials are sent only with a proxy and a non-empty username, and a null
                // password becomes empty. Example: user a with password b sends "Basic " followed
                // by the base64 of "a:b".
                if (request.httpPort > 0 && !request.username.isNullOrEmpty()) {
                    val token = "${request.username}:${request.password.orEmpty()}"
                    setRequestProperty(
                        "Proxy-Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(token.toByteArray())
                    )
                }
            }
            // A non-2xx status returns null before any headers are copied, so the caller's map
            // stays as it was.
            if (conn.responseCode !in 200..299) return null
            // The status line comes with a null name and is skipped. A repeated header keeps only
            // its first value, and lower-cased names let callers look up a header in any case.
            conn.headerFields.forEach { (name, values) ->
                if (name != null && values.isNotEmpty()) responseHeaders?.put(name.lowercase(), values.first())
            }
            conn.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            LogUtil.e("online.talravex.app.fdroid", "GET ${request.url} failed", e)
            null
        } finally {
            conn?.disconnect()
        }
    }
}
