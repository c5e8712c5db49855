package online.talravex.app.receiver

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import online.talravex.app.handler.TrafficStatsHub

/** Wide widget: server name, speed and on/off image; drawn from the last known state. */
class WidgetWideProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val name = TrafficStatsHub.serverName
        WidgetUpdater.update(context, name != null, name, null)
    }
}
