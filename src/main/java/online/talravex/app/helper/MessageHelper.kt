/*
 * Sends a keyed message to the app's UI: the integer what goes under EXTRA_KEY and the text under
 * EXTRA_CONTENT, and only receivers registered for ACTION_UI get it.
 */
package online.talravex.app.helper

import android.content.Context
import android.content.Intent

/** Sends messages to the app's own UI as a broadcast limited to this package. */
object MessageHelper {
    const val ACTION_UI = "online.talravex.app.action.UI"
    const val EXTRA_KEY = "key"
    const val EXTRA_CONTENT = "content"

    fun sendMsg2UI(ctx: Context, what: Int, content: String) {
        ctx.sendBroadcast(
            Intent(ACTION_UI).setPackage(ctx.packageName)
                .putExtra(EXTRA_KEY, what)
                .putExtra(EXTRA_CONTENT, content)
        )
    }
}
