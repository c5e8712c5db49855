/*
 * Redraws the app's widgets whenever the system asks, using the last server name known to
 * TrafficStatsHub.
 */
package online.talravex.app.receiver

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import online.talravex.app.handler.TrafficStatsHub

/** Small widget: on/off image and the server name; drawn from the last known state. */
class WidgetSwitchProvider : AppWidgetProvider() {
    /**
     * A known server name counts as running and no speed is passed; WidgetUpdater redraws every
     * placed widget of both kinds, not only these ids.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val name = TrafficStatsHub.serverName
        WidgetUpdater.update(context, name != null, name, null)
    }
}
