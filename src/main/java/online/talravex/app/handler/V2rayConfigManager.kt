/*
 * Turns a profile into the core's JSON config with a single outbound tagged proxy, whose protocol
 * is the lowercased EConfigType name. createConfigFromProfile checks the address and port, fills a
 * settings map by protocol, and then streamSettings adds the transport block and a TLS or REALITY
 * block. All values go into plain maps, and Gson serializes them pretty-printed, leaving null
 * entries out by default, so an unset option simply has no key.
 */
package online.talravex.app.handler

import com.google.gson.GsonBuilder
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.enums.NetworkType
import online.talravex.app.extension.nullIfBlank

object V2rayConfigManager {
    /**
     * The proxy core's JSON configuration with the profile as its one outbound, or null when the
     * profile has no address or no valid port (or is a raw custom config).
     */
    fun createConfigFromProfile(profile: ProfileItem): String? {
        // A blank or missing address rejects the profile.
        val address = profile.server.nullIfBlank() ?: return null
        // The port must parse and lie in 1..65535, so "0", "70000" or "abc" give null.
        val port = profile.serverPort?.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
        // Each protocol branch adds its own keys to this map, which then goes under vnext or
        // servers.
        val target = mutableMapOf<String, Any?>("address" to address, "port" to port)
        val settings: Map<String, Any?> = when (profile.configType) {
            // A CUSTOM profile returns before any output is built.
            EConfigType.CUSTOM -> return null
            EConfigType.VMESS, EConfigType.VLESS -> {
                val user = mutableMapOf<String, Any?>("id" to profile.password.orEmpty())
                if (profile.configType == EConfigType.VMESS) {
                    // The VMess cipher defaults to auto and VLESS encryption to none when the
                    // method is blank.
                    user["security"] = profile.method.nullIfBlank() ?: "auto"
                } else {
                    user["encryption"] = profile.method.nullIfBlank() ?: "none"
                    user["flow"] = profile.flow.nullIfBlank()
                }
                target["users"] = listOf(user)
                mapOf("vnext" to listOf(target))
            }
            // Credentials are added only when there is a username; a password without a username
            // is dropped.
            EConfigType.SOCKS, EConfigType.HTTP -> {
                if (!profile.username.isNullOrEmpty()) {
                    target["users"] = listOf(mapOf("user" to profile.username, "pass" to profile.password.orEmpty()))
                }
                mapOf("servers" to listOf(target))
            }
            // localAddress and reserved are comma lists, e.g. "1, 2,x" gives reserved [1, 2],
            // dropping entries that are not numbers.
            EConfigType.WIREGUARD -> {
                target["publicKey"] = profile.publicKey
                target["preSharedKey"] = profile.preSharedKey.nullIfBlank()
                mapOf(
                    "secretKey" to profile.secretKey,
                    "address" to profile.localAddress?.split(",")?.map { it.trim() },
                    "mtu" to profile.mtu,
                    "reserved" to profile.reserved?.split(",")?.mapNotNull { it.trim().toIntOrNull() },
                    "servers" to listOf(target)
                )
            }
            else -> {
                // Trojan, Shadowsocks and Hysteria2 land here; the method is set only for
                // Shadowsocks.
                target["password"] = profile.password.orEmpty()
                target["method"] = profile.method.takeIf { profile.configType == EConfigType.SHADOWSOCKS }
                mapOf("servers" to listOf(target))
            }
        }
        val outbound = mapOf(
            "tag" to "proxy",
            "protocol" to profile.configType.name.lowercase(),
            "settings" to settings,
            "streamSettings" to streamSettings(profile)
        )
        return GsonBuilder().setPrettyPrinting().create().toJson(mapOf("outbounds" to listOf(outbound)))
    }

    private fun streamSettings(profile: ProfileItem): Map<String, Any?> {
        // A blank network means tcp.
        val network = profile.network.nullIfBlank() ?: NetworkType.TCP.type
        val stream = mutableMapOf<String, Any?>("network" to network, "security" to profile.security.nullIfBlank())
        val transport: Map<String, Any?> = when (network) {
            // TCP and KCP default the header type to none.
            NetworkType.TCP.type -> mapOf("header" to mapOf("type" to (profile.headerType ?: "none")))
            NetworkType.KCP.type -> mapOf(
                "header" to mapOf("type" to (profile.headerType ?: "none")),
                "seed" to profile.seed.nullIfBlank(), "mtu" to profile.kcpMtu, "tti" to profile.kcpTti
            )
            // The editors keep the gRPC and XHTTP mode in the header dropdown, gRPC's authority in host
            // and its service name in path.
            NetworkType.GRPC.type -> mapOf(
                "serviceName" to profile.path.nullIfBlank(), "authority" to profile.host.nullIfBlank(),
                "multiMode" to (profile.headerType == "multi")
            )
            // The mode is passed through exactly as the header dropdown stored it.
            NetworkType.XHTTP.type -> mapOf(
                "host" to profile.host.nullIfBlank(), "path" to profile.path.nullIfBlank(), "mode" to profile.headerType
            )
            else -> mapOf("host" to profile.host.nullIfBlank(), "path" to profile.path.nullIfBlank())
        }
        // The key is the network name plus Settings, e.g. ws gives wsSettings and httpupgrade
        // gives httpupgradeSettings.
        stream["${network}Settings"] = transport
        // "h2, ,http/1.1" gives [h2, http/1.1]; a value that is all blanks gives null, so no alpn
        // key is written.
        val alpn = profile.alpn?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
        // Only tls and reality add a settings block, and ALPN and pinning are sent only with tls;
        // any other value only sets security.
        when (profile.security) {
            "tls" -> stream["tlsSettings"] = mapOf(
                "serverName" to (profile.sni.nullIfBlank() ?: profile.host.nullIfBlank()),
                "allowInsecure" to (profile.insecure == true),
                "fingerprint" to profile.fingerPrint.nullIfBlank(),
                "alpn" to alpn,
                "pinnedPeerCertificateChainSha256" to profile.pinnedCA256.nullIfBlank()?.let { listOf(it) }
            )
            "reality" -> stream["realitySettings"] = mapOf(
                "serverName" to profile.sni.nullIfBlank(),
                "fingerprint" to profile.fingerPrint.nullIfBlank(),
                "publicKey" to profile.publicKey.nullIfBlank(),
                "shortId" to profile.shortId.nullIfBlank(),
                "spiderX" to profile.spiderX.nullIfBlank()
            )
        }
        return stream
    }
}
