/*
 * Protocol kinds of a profile; V2rayConfigManager writes the lowercase name as the outbound
 * protocol.
 */
package online.talravex.app.enums

enum class EConfigType {
    VMESS,
    VLESS,
    SHADOWSOCKS,
    SOCKS,
    HTTP,
    TROJAN,
    WIREGUARD,
    HYSTERIA2,
    CUSTOM
}
