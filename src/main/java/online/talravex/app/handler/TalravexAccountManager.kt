// Stand-in for the client of the provider's account service, which cannot be had here: it asks no
// service and never grants free access.
package online.talravex.app.handler

/**
 * Gives a fixed answer without contacting anything.
 */
object TalravexAccountManager {
    data class FreeAccessResult(val granted: Boolean, val message: String? = null)

    /**
     * Built anew on every read, always with granted set to false.
     */
    val freeAccess: FreeAccessResult
        get() = FreeAccessResult(granted = false, message = "account service not available")
}
