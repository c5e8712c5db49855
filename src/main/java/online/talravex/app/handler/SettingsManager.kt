/*
 * Higher-level settings on top of MmkvManager: it makes sure the built-in group exists at start,
 * reads the local proxy port and credentials, edits routing rules by list index, and probes a
 * server's TLS certificate. Each routing edit decodes the full list, changes it and writes all of
 * it back. The certificate probe parses a generated core config on a worker thread, opens a TLS
 * socket to the first outbound's server, and hands the result back on the main looper.
 */
package online.talravex.app.handler

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import online.talravex.app.AppConfig
import online.talravex.app.R
import online.talravex.app.dto.TlsCertInfo
import online.talravex.app.dto.entities.RulesetItem
import online.talravex.app.dto.entities.SubscriptionItem
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread

object SettingsManager {
    /**
     * Used when the port setting is missing or not a number, e.g. "abc" gives 10809.
     */
    private const val DEFAULT_HTTP_PORT = 10809

    /** At start: the built-in group, which holds the servers added by hand, always exists. */
    fun initApp(context: Context) {
        // Creates the group only when its record is missing, so remarks edited later are kept
        // across restarts.
        if (MmkvManager.decodeSubscription(AppConfig.MYSUBSCRPTIONID) == null) {
            MmkvManager.encodeSubscription(
                AppConfig.MYSUBSCRPTIONID,
                SubscriptionItem(remarks = context.getString(R.string.title_server))
            )
        }
    }

    /** Port of the local HTTP proxy. */
    fun getHttpPort(): Int =
        MmkvManager.decodeSettingsString("pref_http_port")?.toIntOrNull() ?: DEFAULT_HTTP_PORT

    fun getSocksUsername(): String? = MmkvManager.decodeSettingsString("pref_socks_username")

    fun getSocksPassword(): String? = MmkvManager.decodeSettingsString("pref_socks_password")

    /**
     * An out-of-range index gives null instead of throwing.
     */
    fun getRoutingRuleset(index: Int): RulesetItem? = MmkvManager.decodeRoutingRulesets().getOrNull(index)

    /** Replaces the rule at index, or appends it for an index outside the list (-1). */
    fun saveRoutingRuleset(index: Int, ruleset: RulesetItem) {
        val rulesets = MmkvManager.decodeRoutingRulesets()
        // With three rules, index 1 replaces the second one, while -1 or 3 appends a fourth.
        if (index in rulesets.indices) rulesets[index] = ruleset else rulesets.add(ruleset)
        MmkvManager.encodeRoutingRulesets(rulesets)
    }

    /**
     * An out-of-range index is ignored and nothing is written.
     */
    fun removeRoutingRuleset(index: Int) {
        val rulesets = MmkvManager.decodeRoutingRulesets()
        if (index in rulesets.indices) {
            rulesets.removeAt(index)
            MmkvManager.encodeRoutingRulesets(rulesets)
        }
    }

    /**
     * Connects with TLS to the first outbound of the config and reads the server's certificate.
     * Any certificate is accepted, since it is only read. The callback runs on the main thread with
     * the certificate's info, or with an error text.
     */
    fun fetchTlsCertInfo(config: String, callback: (TlsCertInfo?, String?) -> Unit) {
        // Captured on the calling thread; the worker posts through it so the callback always runs
        // on the main thread.
        val main = Handler(Looper.getMainLooper())
        // Each call starts its own thread for the network I/O.
        thread(isDaemon = true) {
            // A missing key, an empty array or a network failure all throw here and end in the
            // catch as an error text.
            val result = try {
                val outbound = JsonParser.parseString(config).asJsonObject
                    .getAsJsonArray("outbounds")[0].asJsonObject
                val settings = outbound.getAsJsonObject("settings")
                // VMess and VLESS keep the target under vnext, the other protocols under servers,
                // the same layout V2rayConfigManager writes.
                val target = (settings.getAsJsonArray("vnext") ?: settings.getAsJsonArray("servers"))[0].asJsonObject
                val address = target.get("address").asString
                val port = target.get("port").asInt
                val stream = outbound.getAsJsonObject("streamSettings")
                // The name comes from tlsSettings, then from realitySettings, and falls back to
                // the address; a blank serverName counts as absent.
                val serverName = listOf("tlsSettings", "realitySettings")
                    .firstNotNullOfOrNull { stream?.getAsJsonObject(it)?.stringOrNull("serverName") } ?: address
                readCertificate(address, port, serverName) to null
            } catch (e: Exception) {
                // Exactly one side of the pair is non-null: the certificate info or the error
                // text.
                null to (e.message ?: e.toString())
            }
            main.post { callback(result.first, result.second) }
        }
    }

    /**
     * Gives null for a missing, non-primitive or empty value; JSON null is not a primitive, so it
     * gives null as well.
     */
    private fun JsonObject.stringOrNull(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.ifEmpty { null }

    private fun readCertificate(address: String, port: Int, serverName: String): TlsCertInfo {
        val acceptAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(acceptAll), SecureRandom()) }
        (context.socketFactory.createSocket() as SSLSocket).use { socket ->
            socket.connect(InetSocketAddress(address, port), 10_000)
            // Read timeout of 10 s for the handshake, matching the 10 s connect timeout above.
            socket.soTimeout = 10_000
            if (serverName.any { it.isLetter() } && !serverName.contains(':')) {
                socket.sslParameters = socket.sslParameters.apply { serverNames = listOf(SNIHostName(serverName)) }
            }
            socket.startHandshake()
            // The first peer certificate is the server's own, ahead of any intermediates.
            val cert = socket.session.peerCertificates[0] as X509Certificate
            // Each digest byte becomes two hex digits, e.g. 0x0a becomes "0a", so the result is 64
            // characters long.
            val sha256 = MessageDigest.getInstance("SHA-256").digest(cert.encoded).joinToString("") { "%02x".format(it) }
            return TlsCertInfo(cert.subjectX500Principal.name, cert.issuerX500Principal.name, sha256)
        }
    }
}
