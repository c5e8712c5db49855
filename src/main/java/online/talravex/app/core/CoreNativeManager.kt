/*
 * Reports the version of the native proxy core through its Libcore binding.
 */
package online.talravex.app.core

import libcore.Libcore

object CoreNativeManager {
    /** Version of the proxy core library. */
    fun getLibVersion(): String = Libcore.checkVersionX()
}
