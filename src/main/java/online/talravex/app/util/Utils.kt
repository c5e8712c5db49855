/*
 * Helpers for opening a URI in another app, reading the uTLS fingerprint list from resources, and
 * making random ids.
 */
package online.talravex.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import online.talravex.app.AngApplication
import online.talravex.app.R
import java.util.UUID

object Utils {
    fun openUri(context: Context, uriString: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. When no app can open
        // the URI, the failure is logged and the call returns normally.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.e("online.talravex.app.fdroid", "No app opens $uriString", e)
        }
    }

    /** The uTLS fingerprints offered in the editors. */
    fun UtlsItems(): List<String> =
        AngApplication.application.resources.getStringArray(R.array.streamsecurity_utls).toList()

    /**
     * The result is a random UUID with its hyphens removed, so it is always 32 hex characters.
     */
    fun getUuid(): String = UUID.randomUUID().toString().replace("-", "")
}
