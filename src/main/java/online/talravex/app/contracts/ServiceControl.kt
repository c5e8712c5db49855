/*
 * Describes control of a backing Service: starting, stopping and protecting a socket;
 * setUnderlyingNetworks returns false unless overridden.
 */
package online.talravex.app.contracts

import android.app.Service
import android.net.Network

interface ServiceControl {
    val service: Service

    fun startService()

    fun stopService()

    fun vpnProtect(socket: Int): Boolean

    fun setUnderlyingNetworks(networks: Array<Network>): Boolean {
        return false
    }
}
