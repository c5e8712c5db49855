/*
 * Declares a start and stop pair for tun2socks, with no arguments or results.
 */
package online.talravex.app.contracts

interface Tun2SocksControl {
    fun startTun2Socks()
    fun stopTun2Socks()
}
