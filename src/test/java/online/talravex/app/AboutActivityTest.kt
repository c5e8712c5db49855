/*
 * Robolectric test of the about screen. Each link entry, clicked by its localized title, must
 * start an ACTION_VIEW intent carrying its URL. The open-source licence entry opens a dialog, and
 * its OK button closes it. The native core's version must appear somewhere on the screen.
 */
package online.talravex.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import online.talravex.app.core.CoreNativeManager
import online.talravex.app.ui.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AboutActivityTest : AppTestBase() {
    @get:Rule val rule = createAndroidComposeRule<AboutActivity>()

    /**
     * Scrolls to the entry before clicking, because the list may be taller than the screen and a
     * click on an off-screen node would not reach it.
     */
    private fun click(id: Int) = rule.onNodeWithText(rule.activity.getString(id)).performScrollTo().performClick()

    @Test
    fun entriesOpenLinksAndLicenceDialog() {
        val links = mapOf(
            R.string.title_source_code to "https://github.com/example-org/sample-app",
            R.string.title_pref_feedback to "https://github.com/example-org/sample-app/issues",
            R.string.title_tg_channel to "https://t.me/example_channel",
            R.string.title_privacy_policy to "https://app.example/privacy"
        )
        for ((title, url) in links) {
            click(title)
            // Each click records exactly one started activity, so taking the next one pairs it
            // with the entry just clicked.
            val started = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }

        click(R.string.title_oss_license)
        val licence = rule.activity.getString(R.string.content_oss_license)
        rule.onNodeWithText(licence).assertIsDisplayed()
        rule.onNodeWithText(rule.activity.getString(R.string.dialog_ok)).performClick()
        rule.onNodeWithText(licence).assertDoesNotExist()

        // The match uses substring because the version is shown inside a longer line of text.
        rule.onNodeWithText(CoreNativeManager.getLibVersion(), substring = true).assertExists()
    }
}
