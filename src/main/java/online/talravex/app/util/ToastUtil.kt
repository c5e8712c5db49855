/*
 * Shows toasts from any thread by posting to the main looper when the caller is elsewhere.
 */
package online.talravex.app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    /** Shows the toast on the main thread, whichever thread calls. */
    fun showToast(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // Built with the application context, so the toast does not keep a reference to the
        // context that was passed in.
        val show = { Toast.makeText(context.applicationContext, text, duration).show() }
        // On the main thread the toast shows at once. From other threads a new Handler posts it,
        // so it shows later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }
}
