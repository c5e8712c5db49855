/*
 * Checks that a single traffic tick reaches both home-screen widget layouts and the UI broadcast,
 * and that a stored day total from an earlier day is dropped rather than added to. The test seeds
 * the traffic preferences with yesterday's date and 5 MB, reports a connection, and sends one
 * tick. It then reads the rendered widget views and the last UI broadcast to check the name, speed
 * text, switch icon and the pipe-separated figures.
 */
package online.talravex.app

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.handler.TrafficStatsHub
import online.talravex.app.helper.MessageHelper
import online.talravex.app.receiver.WidgetSwitchProvider
import online.talravex.app.receiver.WidgetWideProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class TrafficStatsHubTest : AppTestBase() {
    @Test
    fun tickUpdatesWidgetsAndUiAndRestartsDayTotal() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val switchId = widgets.createWidget(WidgetSwitchProvider::class.java, R.layout.widget_switch)
        val wideId = widgets.createWidget(WidgetWideProvider::class.java, R.layout.widget_wide)
        // The stored day is yesterday, so the day total must restart at this tick's 4096 bytes
        // instead of growing from 5 000 000. commit() rather than apply() makes the write land
        // before the hub reads it.
        app.getSharedPreferences("talravex_traffic", Context.MODE_PRIVATE).edit()
            .putString("day", LocalDate.now().minusDays(1).toString()).putLong("bytes", 5_000_000L).commit()

        TrafficStatsHub.onConnected(app, "Berlin")
        TrafficStatsHub.onTick(app, upBps = 1000.0, downBps = 250000.0, deltaBytes = 4096L)

        val name = "Berlin"
        val wide = widgets.getViewFor(wideId)
        assertEquals(name, wide.requireViewById<TextView>(R.id.wide_title).text.toString())
        // The expected text is in megabits with a comma decimal. The 250 000 B/s download alone is
        // 2 000 000 bit/s, and the 1000 B/s upload is too small to change the first decimal.
        assertEquals("2,0 Мбит/с", wide.requireViewById<TextView>(R.id.wide_subtitle).text.toString())
        val small = widgets.getViewFor(switchId)
        assertEquals(name, small.requireViewById<TextView>(R.id.text_label).text.toString())
        val image = small.requireViewById<ImageView>(R.id.image_switch)
        assertEquals(R.drawable.widget_btn_on, shadowOf(image.drawable).createdFromResId)

        val msg = shadowOf(app).broadcastIntents.last { it.action == MessageHelper.ACTION_UI }
        assertEquals(app.packageName, msg.`package`)
        assertEquals(81, msg.getIntExtra(MessageHelper.EXTRA_KEY, 0))
        val figures = msg.getStringExtra(MessageHelper.EXTRA_CONTENT)!!.split("|")
        // down | up | session | today (yesterday's 5 MB not carried over) | session start
        assertEquals(listOf("250000", "1000", "4096", "4096"), figures.take(4))
        // The fifth field is a session start time. Only its sign is checked, because its exact
        // value depends on the clock.
        assertTrue(figures[4].toLong() > 0)
    }
}
