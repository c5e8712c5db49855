/*
 * Converts profiles to share links and back, using one set of tables for both directions: schemes
 * maps types to URI schemes, queryFields pairs query keys with ProfileItem properties, and
 * vmessSlots chooses which properties fill the type, host and path keys of the vmess JSON. toLink
 * reads these properties by reflection and parse writes them, so a key added to a table works both
 * ways. parse catches every exception and returns null for anything it cannot read.
 */
package online.talravex.app.handler

import android.net.Uri
import android.util.Base64
import kotlin.reflect.KMutableProperty1
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import org.json.JSONObject

/**
 * A settable nullable String property of ProfileItem; the link tables read and write it through
 * reflection.
 */
private typealias Field = KMutableProperty1<ProfileItem, String?>

/**
 * Share links, both ways: vmess:// (base64 JSON) and the URI formats
 * scheme://userinfo@host:port?query#remarks (vless, trojan, ss SIP002, socks, hysteria2/hy2, wireguard).
 */
object ShareLinks {
    // Used in both directions; parse also accepts hy2 as a spelling of hysteria2, but toLink
    // always writes hysteria2.
    private val schemes = mapOf(
        EConfigType.VMESS to "vmess", EConfigType.VLESS to "vless", EConfigType.TROJAN to "trojan",
        EConfigType.SHADOWSOCKS to "ss", EConfigType.SOCKS to "socks", EConfigType.HYSTERIA2 to "hysteria2",
        EConfigType.WIREGUARD to "wireguard"
    )

    /**
     * Query parameters of the URI formats. The gRPC and XHTTP "mode" is kept in headerType, gRPC's
     * "authority" in host and its "serviceName" in path, where the editors show them.
     */
    private fun queryFields(type: EConfigType, network: String?): List<Pair<String, Field>> = when (type) {
        // WireGuard links carry only its keys, reserved bytes and local address; no transport or
        // security keys.
        EConfigType.WIREGUARD -> listOf(
            "publickey" to ProfileItem::publicKey, "presharedkey" to ProfileItem::preSharedKey,
            "reserved" to ProfileItem::reserved, "address" to ProfileItem::localAddress
        )
        else -> listOf(
            "type" to ProfileItem::network,
            (if (network == "grpc" || network == "xhttp") "mode" else "headerType") to ProfileItem::headerType,
            (if (network == "grpc") "authority" else "host") to ProfileItem::host,
            (if (network == "grpc") "serviceName" else "path") to ProfileItem::path, "seed" to ProfileItem::seed,
            "quicSecurity" to ProfileItem::quicSecurity, "key" to ProfileItem::quicKey,
            "extra" to ProfileItem::xhttpExtra, "security" to ProfileItem::security,
            "sni" to ProfileItem::sni, "fp" to ProfileItem::fingerPrint, "alpn" to ProfileItem::alpn,
            "pbk" to ProfileItem::publicKey, "sid" to ProfileItem::shortId, "spx" to ProfileItem::spiderX,
            "pqv" to ProfileItem::mldsa65Verify, "ech" to ProfileItem::echConfigList, "flow" to ProfileItem::flow,
            "obfs-password" to ProfileItem::obfsPassword, "mport" to ProfileItem::portHopping,
            "pinSHA256" to ProfileItem::pinnedCA256
        ) + if (type == EConfigType.VLESS) listOf("encryption" to ProfileItem::method) else emptyList()
    }

    /** vmess JSON "type", "host", "path" by network. */
    private fun vmessSlots(network: String?): List<Field> = when (network) {
        "kcp" -> listOf(ProfileItem::headerType, ProfileItem::host, ProfileItem::seed)
        "quic" -> listOf(ProfileItem::headerType, ProfileItem::quicSecurity, ProfileItem::quicKey)
        else -> listOf(ProfileItem::headerType, ProfileItem::host, ProfileItem::path)
    }
    // Index i of a vmessSlots list goes under key i here, so for kcp the seed travels as path, and
    // for quic quicSecurity travels as host and quicKey as path.
    private val vmessSlotKeys = listOf("type", "host", "path")

    // Accepts the standard or URL-safe alphabet, with or without padding or whitespace: - and _
    // become + and /, then = is added up to a multiple of 4. For length 10 that is (4 - 2) % 4 = 2
    // pads, for length 12 none. Text that is not base64 gives null.
    fun decodeBase64(text: String): String? = try {
        val s = text.replace(Regex("\\s"), "").replace('-', '+').replace('_', '/')
        String(Base64.decode(s + "=".repeat((4 - s.length % 4) % 4), Base64.DEFAULT), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        null
    }

    // The URL-safe form has no padding and no line breaks, so it fits in the userinfo part of a
    // link; the standard form only drops line breaks.
    private fun encodeBase64(text: String, url: Boolean = false): String =
        Base64.encodeToString(text.toByteArray(), if (url) Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING else Base64.NO_WRAP)

    /** The share link of [p], or null for a type without a link format (HTTP, CUSTOM). */
    fun toLink(p: ProfileItem): String? {
        val scheme = schemes[p.configType] ?: return null
        if (p.configType == EConfigType.VMESS) {
            // aid is always "0"; org.json's put with a null value removes the key, so unset fields
            // are left out of the JSON.
            val o = JSONObject().put("v", "2").put("ps", p.remarks).put("add", p.server).put("port", p.serverPort)
                .put("id", p.password).put("aid", "0").put("scy", p.method).put("net", p.network)
                .put("tls", p.security).put("sni", p.sni).put("alpn", p.alpn).put("fp", p.fingerPrint)
            // Writes the network's three slot properties under type, host and path.
            vmessSlots(p.network).forEachIndexed { i, f -> o.put(vmessSlotKeys[i], f.get(p)) }
            return "vmess://" + encodeBase64(o.toString())
        }
        val user = when (p.configType) {
            // Shadowsocks userinfo is URL-safe base64 of method:password; SOCKS uses
            // username:password in the same way and has no userinfo when both are null.
            EConfigType.SHADOWSOCKS -> encodeBase64("${p.method.orEmpty()}:${p.password.orEmpty()}", true)
            EConfigType.SOCKS -> if (p.username == null && p.password == null) null
                else encodeBase64("${p.username.orEmpty()}:${p.password.orEmpty()}", true)
            // WireGuard puts its private key in the userinfo; the other types put the password
            // there, percent-encoded.
            EConfigType.WIREGUARD -> p.secretKey?.let { Uri.encode(it) }
            else -> p.password?.let { Uri.encode(it) }
        }
        // Only non-null properties are written; insecure, obfs and mtu are added after the table
        // keys, and insecure is written as 1 or 0.
        val query = queryFields(p.configType, p.network).mapNotNull { (k, f) -> f.get(p)?.let { k to it } } +
            listOfNotNull(
                p.insecure?.let { (if (p.configType == EConfigType.HYSTERIA2) "insecure" else "allowInsecure") to if (it) "1" else "0" },
                p.obfsPassword?.let { "obfs" to "salamander" },
                p.mtu?.let { "mtu" to it.toString() }
            )
        // IPv6 addresses contain colons and are bracketed, e.g. ::1 becomes [::1], so the colon
        // before the port stays unambiguous.
        val host = p.server.orEmpty().let { if (':' in it) "[$it]" else it }
        // The # is always written, so a link without remarks ends in #.
        return "$scheme://" + (user?.let { "$it@" } ?: "") + "$host:${p.serverPort.orEmpty()}" +
            (if (query.isEmpty()) "" else query.joinToString("&", "?") { "${it.first}=${Uri.encode(it.second)}" }) +
            "#" + Uri.encode(p.remarks)
    }

    /** The profile of one share link, or null when [line] is none or malformed. */
    fun parse(line: String): ProfileItem? = try {
        // The scheme is matched case-insensitively; a line without :// yields the whole line as
        // both scheme and rest, which ends as null.
        val scheme = line.substringBefore("://").lowercase()
        val rest = line.substringAfter("://")
        if (scheme == "vmess") parseVmess(rest) else {
            // Reverse lookup in schemes, with hy2 as an extra spelling of hysteria2; an unknown
            // scheme gives null.
            val type = schemes.entries.firstOrNull { it.value == scheme }?.key
                ?: EConfigType.HYSTERIA2.takeIf { scheme == "hy2" }
            type?.let { parseUri(it, rest) }
        }
    } catch (e: Exception) {
        null
    }

    private fun parseVmess(rest: String): ProfileItem? {
        // JSONObject throws for text that is not an object, and the catch in parse turns that into
        // null.
        val o = JSONObject(decodeBase64(rest) ?: return null)
        // Reads any JSON type as text, e.g. a numeric port 443 becomes "443"; a missing key or
        // JSON null gives null.
        fun s(k: String) = o.opt(k)?.takeIf { it != JSONObject.NULL }?.toString()
        val p = ProfileItem(
            configType = EConfigType.VMESS, remarks = s("ps").orEmpty(), server = s("add"), serverPort = s("port"),
            password = s("id"), method = s("scy"), network = s("net"), security = s("tls"), sni = s("sni"),
            alpn = s("alpn"), fingerPrint = s("fp")
        )
        vmessSlots(p.network).forEachIndexed { i, f -> f.set(p, s(vmessSlotKeys[i])) }
        // Kept only with a non-empty server and a numeric port.
        return p.takeIf { !p.server.isNullOrEmpty() && p.serverPort?.toIntOrNull() != null }
    }

    private fun parseUri(type: EConfigType, rest: String): ProfileItem? {
        // The remarks after # are cut first, so a ? or @ inside the remarks cannot disturb the
        // rest of the parsing.
        val withoutFragment = rest.substringBefore('#')
        // Drops a slash before the query, e.g. host:443/?type=ws gives host:443.
        val main = withoutFragment.substringBefore('?').trimEnd('/')
        // Splitting at the last @ keeps any earlier @ inside the user part.
        val user = if ('@' in main) main.substringBeforeLast('@') else null
        val hostPort = main.substringAfterLast('@')
        // [::1]:443 gives ::1 and 443; otherwise the last colon splits, so example.com:8443 gives
        // example.com and 8443. An opening bracket without a closing one throws, and the catch in
        // parse turns that into null.
        val (host, port) = if (hostPort.startsWith("[")) {
            hostPort.substring(1, hostPort.indexOf(']')) to hostPort.substringAfter("]:", "")
        } else {
            hostPort.substringBeforeLast(':') to hostPort.substringAfterLast(':', "")
        }
        if (host.isEmpty() || port.toIntOrNull() == null) return null
        // Keys and values are percent-decoded; a key without = maps to an empty value, and for a
        // repeated key the last one wins.
        val params = withoutFragment.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            .associate { Uri.decode(it.substringBefore('=')) to Uri.decode(it.substringAfter('=', "")) }
        // Remarks are the percent-decoded fragment, empty when there is no #.
        val p = ProfileItem(configType = type, remarks = Uri.decode(rest.substringAfter('#', "")), server = host, serverPort = port)
        when (type) {
            // The decoded user part is used as method:password (username:password for SOCKS) if it
            // contains a colon, otherwise its base64 decoding is tried; if neither has a colon,
            // the whole text becomes the method or username and the password is empty.
            EConfigType.SHADOWSOCKS, EConfigType.SOCKS -> user?.let { u ->
                val pair = Uri.decode(u).let { d -> if (':' in d) d else decodeBase64(d)?.takeIf { ':' in it } ?: d }
                if (type == EConfigType.SOCKS) p.username = pair.substringBefore(':') else p.method = pair.substringBefore(':')
                p.password = pair.substringAfter(':', "")
            }
            EConfigType.WIREGUARD -> p.secretKey = user?.let { Uri.decode(it) }
            else -> p.password = user?.let { Uri.decode(it) }
        }
        // The type parameter picks the grpc and xhttp key names, so it is read before the other
        // keys; keys not in the table are ignored.
        queryFields(type, params["type"]).forEach { (k, f) -> params[k]?.let { f.set(p, it) } }
        (params["insecure"] ?: params["allowInsecure"])?.let { p.insecure = it == "1" || it == "true" }
        // A missing or non-numeric mtu leaves null.
        p.mtu = params["mtu"]?.toIntOrNull()
        return p
    }
}
