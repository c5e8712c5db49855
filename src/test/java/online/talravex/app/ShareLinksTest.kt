/*
 * Tests for ShareLinks, which turns a ProfileItem into a share link and parses the link back. Each
 * profile below must come back equal after toLink and then parse. They include awkward values such
 * as '#', '&', '@', ':', '+', '/', '=', spaces, a non-ASCII remark and an IPv6 host. A gRPC VLESS
 * link must also produce the expected grpcSettings in the V2rayConfigManager config and give back
 * the identical link. Alternative spellings of schemes, encodings and VMess JSON must import into
 * the same fields.
 */
package online.talravex.app

import java.util.Base64
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.ShareLinks
import online.talravex.app.handler.V2rayConfigManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShareLinksTest : AppTestBase() {
    @Test
    fun everyFormatRoundTripsItsFields() {
        // One profile per type, with values that need escaping in a URI. The !! fails the test if
        // toLink gives null, and equality of profiles compares every field set here.
        listOf(
            ProfileItem(
                EConfigType.VMESS, remarks = "v m#1", server = "v.example", serverPort = "443", password = "id-1",
                method = "auto", network = "grpc", headerType = "multi", host = "a.example", path = "svc",
                security = "tls", sni = "sni.example", alpn = "h2,http/1.1", fingerPrint = "chrome"
            ),
            ProfileItem(
                EConfigType.VLESS, remarks = "vl&ess", server = "2001:db8::1", serverPort = "8443", password = "id-2",
                method = "none", flow = "xtls-rprx-vision", network = "xhttp", headerType = "auto", path = "/p?a=b",
                host = "h.example", security = "reality", publicKey = "pk+/=", shortId = "ab", spiderX = "/", insecure = false
            ),
            ProfileItem(EConfigType.TROJAN, server = "t.example", serverPort = "443", password = "p@ss:wo rd", network = "ws", insecure = true),
            ProfileItem(EConfigType.SHADOWSOCKS, remarks = "ß", server = "ss.example", serverPort = "8388", method = "aes-256-gcm", password = "a:b+c"),
            ProfileItem(EConfigType.SOCKS, server = "s.example", serverPort = "1080", username = "u", password = "p:w"),
            ProfileItem(
                EConfigType.HYSTERIA2, server = "h.example", serverPort = "443", password = "auth", obfsPassword = "ob",
                portHopping = "20000-30000", sni = "h.example", insecure = true, pinnedCA256 = "AB:CD"
            ),
            ProfileItem(
                EConfigType.WIREGUARD, server = "w.example", serverPort = "51820", secretKey = "priv+/key=", publicKey = "pub+/=",
                preSharedKey = "psk=", reserved = "1,2,3", localAddress = "10.0.0.2/32,fd00::2/128", mtu = 1280
            ),
        ).forEach { assertEquals(it, ShareLinks.parse(ShareLinks.toLink(it)!!)) }
    }

    @Test
    fun grpcLinkRoundTripsThroughTheConfig() {
        val link = "vless://id-3@g.example:443?type=grpc&mode=multi&authority=auth.example.org&serviceName=svc-grpc&encryption=none#g"
        val profile = ShareLinks.parse(link)!!
        // Builds the core config JSON and digs out the first outbound's gRPC settings.
        val grpc = JSONObject(V2rayConfigManager.createConfigFromProfile(profile)!!).getJSONArray("outbounds").getJSONObject(0)
            .getJSONObject("streamSettings").getJSONObject("grpcSettings")
        // mode=multi becomes multiMode true. serviceName and authority are copied as given.
        assertEquals(listOf("svc-grpc", "auth.example.org", true), listOf(grpc.get("serviceName"), grpc.get("authority"), grpc.get("multiMode")))
        // Parsing and then sharing must reproduce the link exactly, including the parameter order.
        assertEquals(link, ShareLinks.toLink(profile))
    }

    @Test
    fun foreignSpellingsImport() {
        // The hy2 scheme maps to HYSTERIA2, insecure=1 to true, and obfs-password to obfsPassword.
        // %20 in the fragment decodes to a space in the remarks.
        val hy2 = ShareLinks.parse("hy2://pw@h.example:443/?insecure=1&obfs=salamander&obfs-password=x#H%20Y")!!
        assertEquals(listOf(EConfigType.HYSTERIA2, "pw", true, "x", "H Y"), listOf(hy2.configType, hy2.password, hy2.insecure, hy2.obfsPassword, hy2.remarks))
        // SIP002 also allows a plain percent-encoded user part
        val ss = ShareLinks.parse("ss://2022-blake3-aes-128-gcm:a%2Bb%3D@ss.example:8388")!!
        // %2B and %3D in the user part decode to '+' and '='.
        assertEquals(listOf("2022-blake3-aes-128-gcm", "a+b="), listOf(ss.method, ss.password))
        // a plain user part is not read as base64, and base64 padding may come percent-encoded
        val plain = ShareLinks.parse("ss://aes-256-gcm:pwjo@ss.example:8388")!!
        // %3D%3D is percent-encoded '=' padding, which must be restored before the Base64 user
        // part is decoded.
        val padded = ShareLinks.parse("ss://YWVzLTI1Ni1nY206cGFzcw%3D%3D@ss.example:8388")!!
        assertEquals(listOf("aes-256-gcm", "pwjo", "pass"), listOf(plain.method, plain.password, padded.password))
        // port comes as a JSON number and must be read as the string "443". With net kcp, the path
        // value becomes the seed, and path stays null.
        val json = """{"v":"2","ps":"n","add":"v.example","port":443,"id":"x","net":"kcp","path":"sd"}"""
        val vmess = ShareLinks.parse("vmess://" + Base64.getEncoder().encodeToString(json.toByteArray()))!!
        assertEquals(listOf("443", "sd", null), listOf(vmess.serverPort, vmess.seed, vmess.path))
        // Malformed input gives null rather than a profile or an exception.
        assertNull(ShareLinks.parse("vless://id@nohost"))
    }
}
