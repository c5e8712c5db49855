/*
 * Transport networks, each with the lowercase name that profiles and the core config use.
 */
package online.talravex.app.enums

enum class NetworkType(val type: String) {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    H2("h2"),
    GRPC("grpc"),
    QUIC("quic")
}
