/*
 * Declares starting a dialer with a Context and an address string, and stopping it.
 */
package online.talravex.app.contracts

import android.content.Context

interface IDialerService {
    fun start(context: Context, dialerAddr: String)
    fun stop()
}
