/*
 * Pushes one connection state to both widget kinds, the switch widget and the wide widget, and
 * updates each kind only when at least one is placed.
 */
package online.talravex.app.receiver

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import online.talravex.app.R

/** Redraws every placed home-screen widget of the app with the connection state. */
object WidgetUpdater {
    fun update(context: Context, running: Boolean, serverName: String?, speed: String?) {
        // A null manager means there is no widget service, and then nothing is drawn.
        val manager = AppWidgetManager.getInstance(context) ?: return
        val notConnected = context.getString(R.string.connection_not_connected)
        val button = if (running) R.drawable.widget_btn_on else R.drawable.widget_btn_off

        // All placed instances of one kind share a single RemoteViews update.
        val switchIds = manager.getAppWidgetIds(ComponentName(context, WidgetSwitchProvider::class.java))
        if (switchIds.isNotEmpty()) {
            val views = RemoteViews(context.packageName, R.layout.widget_switch)
            views.setImageViewResource(R.id.image_switch, button)
            // Without a server name the label reads not connected, even when running is true.
            views.setTextViewText(R.id.text_label, serverName ?: notConnected)
            manager.updateAppWidget(switchIds, views)
        }

        val wideIds = manager.getAppWidgetIds(ComponentName(context, WidgetWideProvider::class.java))
        if (wideIds.isNotEmpty()) {
            val views = RemoteViews(context.packageName, R.layout.widget_wide)
            views.setTextViewText(R.id.wide_title, serverName ?: notConnected)
            // While running the subtitle shows the speed, or the connected text when speed is
            // null; when not running it always shows not connected.
            views.setTextViewText(R.id.wide_subtitle, if (running) speed ?: context.getString(R.string.connection_connected) else notConnected)
            views.setImageViewResource(R.id.wide_button, button)
            manager.updateAppWidget(wideIds, views)
        }
    }
}
