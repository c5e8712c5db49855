/*
 * Checks three things. At start, the application object and the built-in subscription are in
 * place. Picking the third night-mode option in the drawer turns the main screen's background
 * dark. That choice is stored as "2" and still applies on a fresh launch. The background is
 * compared, as one ARGB pixel, with the default Material 3 light and dark scheme backgrounds.
 */
package online.talravex.app

import android.content.Context
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * captureToImage needs native graphics mode to return real pixels under Robolectric.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartThemeTest : AppTestBase() {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** The main screen's background, read off its bottom right corner, where nothing is drawn on it. */
    private fun background() = rule.onRoot().captureToImage().let { it.toPixelMap()[it.width - 2, it.height - 2].toArgb() }

    @Test
    fun appStartsAndDarkThemeChosenInTheDrawerStays() {
        assertSame(app, AngApplication.application)
        assertTrue(MmkvManager.decodeSubscriptions().any { it.guid == AppConfig.MYSUBSCRPTIONID })

        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals(lightColorScheme().background.toArgb(), background())
            rule.onNodeWithContentDescription(app.getString(R.string.acc_open_menu)).performClick()
            rule.onNodeWithText(app.getString(R.string.title_pref_ui_mode_night)).performClick()
            // Index 2 of the night-mode options is the one that turns the background dark. The
            // setting read back below is "2".
            rule.onNodeWithText(app.resources.getStringArray(R.array.ui_mode_night)[2]).performClick()
            assertEquals(darkColorScheme().background.toArgb(), background())
        }
        // This is read after the first scenario has closed, so the value comes from storage and
        // not from the live activity. The second launch then has to apply it on its own.
        assertEquals("2", MmkvManager.decodeSettingsString("pref_ui_mode_night"))
        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals(darkColorScheme().background.toArgb(), background())
        }
    }
}
