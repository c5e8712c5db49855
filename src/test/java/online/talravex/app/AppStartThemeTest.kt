package online.talravex.app

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.AboutActivity
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class AppStartThemeTest : AppTestBase() {
    @get:Rule val rule = createAndroidComposeRule<AboutActivity>()

    @Test
    fun appStartsAndThemeFollowsStoredMode() {
        assertSame(ApplicationProvider.getApplicationContext<Context>(), AngApplication.application)
        assertTrue(MmkvManager.decodeSubscriptions().any { it.guid == AppConfig.MYSUBSCRPTIONID })

        ThemeManager.setThemeMode("2")
        assertEquals("2", MmkvManager.decodeSettingsString("pref_ui_mode_night"))
        var background = Color.Unspecified
        rule.runOnUiThread { rule.activity.setContent { AppTheme { background = MaterialTheme.colorScheme.background } } }
        rule.waitForIdle()
        assertEquals(darkColorScheme().background, background)

        MmkvManager.encodeSettings("pref_ui_mode_night", "1")
        ThemeManager.refresh()
        rule.waitForIdle()
        assertEquals("1", ThemeManager.themeMode.value)
        assertEquals(lightColorScheme().background, background)
    }
}
