/*
 * Keeps a byte count for the current connection and a byte total for the current day, and pushes
 * both to the UI and the widget on every tick. onConnected resets the connection counters and sets
 * the server name, so it has to run before the ticks of a new connection. Each onTick adds its
 * delta to both totals and saves the daily total in shared preferences. It then sends a
 * pipe-delimited message and refreshes the widget with the formatted download speed. The counters
 * live in this singleton, and only serverName is volatile.
 */
package online.talravex.app.handler

import android.content.Context
import online.talravex.app.helper.MessageHelper
import online.talravex.app.receiver.WidgetUpdater
import online.talravex.app.ui.main.serverDisplayName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TrafficStatsHub {
    @Volatile var serverName: String? = null
        private set
    private var sessionBytes: Long = 0
    private var sessionStartMs: Long = 0
    private const val PREFS = "talravex_traffic"
    private const val KEY_DAY = "day"
    private const val KEY_BYTES = "bytes"

    fun onConnected(ctx: Context, remarks: String?) {
        // The name is null when the remarks are null, and the widget then gets a null name.
        serverName = remarks?.let { serverDisplayName(it) }
        sessionBytes = 0
        sessionStartMs = System.currentTimeMillis()
        WidgetUpdater.update(ctx, true, serverName, null)
    }

    fun onTick(ctx: Context, upBps: Double, downBps: Double, deltaBytes: Long) {
        sessionBytes += deltaBytes
        val today = addToday(ctx, deltaBytes)
        // down|up|session|today|sessionStartMs
        MessageHelper.sendMsg2UI(
            ctx, 81,
            "${downBps.toLong()}|${upBps.toLong()}|$sessionBytes|$today|$sessionStartMs"
        )
        WidgetUpdater.update(ctx, true, serverName, formatSpeed(downBps))
    }

    private fun addToday(ctx: Context, delta: Long): Long {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The date string comes from the US locale, so it has ASCII digits and works as a stable
        // key that changes at midnight.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // When the stored day is yesterday, saved is 0, so the first tick of a new day stores just
        // its own delta.
        val saved = if (prefs.getString(KEY_DAY, null) == day) prefs.getLong(KEY_BYTES, 0L) else 0L
        val total = saved + delta
        prefs.edit().putString(KEY_DAY, day).putLong(KEY_BYTES, total).apply()
        return total
    }

    /**
     * The thresholds are binary. For example, 1,610,612,736 bytes gives "1,5 ГБ", because the
     * Russian locale uses a decimal comma.
     */
    fun sessionText(): String = when {
        sessionBytes >= 1024L * 1024 * 1024 -> String.format(Locale("ru"), "%.1f ГБ", sessionBytes / (1024.0 * 1024 * 1024))
        sessionBytes >= 1024L * 1024 -> String.format(Locale("ru"), "%.0f МБ", sessionBytes / (1024.0 * 1024))
        else -> String.format(Locale("ru"), "%.0f КБ", sessionBytes / 1024.0)
    }

    // битрейт в Кбит/с или Мбит/с
    fun formatSpeed(bytesPerSec: Double): String {
        // The speed is converted from bytes to bits with decimal units. For example, 200,000 B/s
        // gives 1,600,000 bit/s, shown as "1,6 Мбит/с", and anything under 125 B/s shows "0
        // Кбит/с".
        val bps = bytesPerSec * 8
        return when {
            bps >= 1_000_000 -> String.format(Locale("ru"), "%.1f Мбит/с", bps / 1_000_000)
            bps >= 1_000 -> String.format(Locale("ru"), "%.0f Кбит/с", bps / 1_000)
            else -> "0 Кбит/с"
        }
    }
}
