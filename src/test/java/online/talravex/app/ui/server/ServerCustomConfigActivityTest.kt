/*
 * Tests the raw JSON profile editor in two steps. First, malformed JSON is refused with a toast
 * and nothing is stored. Then, valid JSON is saved under the given subscription as a CUSTOM
 * profile with its remark, and its raw text is kept verbatim.
 */
package online.talravex.app.ui.server

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.AppConfig
import online.talravex.app.AppTestBase
import online.talravex.app.R
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ServerCustomConfigActivityTest : AppTestBase() {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun invalidJsonIsRefusedAndValidJsonStored() {
        ActivityScenario.launch<ServerCustomConfigActivity>(
            Intent(ctx, ServerCustomConfigActivity::class.java).putExtra("subscriptionId", AppConfig.MYSUBSCRPTIONID)
        )
        compose.onNodeWithText(ctx.getString(R.string.server_lab_remarks)).performTextInput("raw")
        // The content editor is taken as the last node that accepts text input, after the remarks
        // field.
        val content = compose.onAllNodes(hasSetTextAction()).onLast()
        content.performTextInput("{ not json")
        // iconButtons is the matcher from ServerActivityTest in the same package; its last match
        // is save.
        compose.onAllNodes(iconButtons).onLast().performClick()
        assertEquals(ctx.getString(R.string.toast_malformed_json), ShadowToast.getTextOfLatestToast())
        assertTrue(MmkvManager.decodeAllServerList().isEmpty())

        val json = """{"outbounds":[{"protocol":"freedom"}]}"""
        // Replacement clears the broken text, so only the valid JSON is saved.
        content.performTextReplacement(json)
        compose.onAllNodes(iconButtons).onLast().performClick()
        // single() also asserts that exactly one profile was stored after the refused attempt.
        val guid = MmkvManager.decodeServerList(AppConfig.MYSUBSCRPTIONID).single()
        assertEquals(EConfigType.CUSTOM to "raw", MmkvManager.decodeServerConfig(guid)!!.let { it.configType to it.remarks })
        // The raw text is compared whole, so any reformatting on save would fail this check.
        assertEquals(json, MmkvManager.decodeServerRaw(guid))
    }
}
