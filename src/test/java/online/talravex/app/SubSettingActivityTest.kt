/*
 * Robolectric tests of the subscription list, its editor and its update dialog. Subscriptions are
 * seeded through MmkvManager and checked there through remarks, which skips the built-in first
 * entry. Row icons are found by content description and indexed in list order. The update test
 * serves two VLESS links from the JDK's HttpServer on a loopback port and waits for them to land
 * in that subscription's server list.
 */
package online.talravex.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import online.talravex.app.dto.entities.SubscriptionItem
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.subscription.SubEditActivity
import online.talravex.app.ui.subscription.SubSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

class SubSettingActivityTest : AppTestBase() {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun text(id: Int) = rule.onNodeWithText(ctx.getString(id))
    private fun field(id: Int) = rule.onNode(hasText(ctx.getString(id)) and hasSetTextAction())
    /**
     * Picks one of the rows' icons that share a description, in list order. For example, the
     * remove icon of the top row is index 0.
     */
    private fun icon(id: Int, index: Int) = rule.onAllNodesWithContentDescription(ctx.getString(id))[index]
    private fun remarks() = MmkvManager.decodeSubscriptions().drop(1).map { it.subscription.remarks }
    /**
     * The URL is built from the name. The share check reads it back from the clipboard.
     */
    private fun store(name: String) = MmkvManager.encodeSubscription("", SubscriptionItem(name, "https://$name.example/sub"))

    @Test
    fun listReorderRemoveAndShare() {
        listOf("one", "two", "three").forEach(::store)
        // With confirmation on, a remove click first shows a dialog.
        MmkvManager.encodeSettings("pref_confirm_remove", true)
        ActivityScenario.launch(SubSettingActivity::class.java)
        // Gives the top of a row's text in root coordinates. It is used both to check the order
        // and to size the drag.
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("one") < top("two") && top("two") < top("three"))

        // Drag "one" by its handle, left of its name, below "three".
        val step = (top("three") - top("one")) / 8
        rule.onNodeWithText("one").performTouchInput {
            // The handle sits left of the name, so the press starts 20 dp left of the text node's
            // left edge, at its vertical centre.
            down(Offset(-20.dp.toPx(), centerY))
            repeat(10) { moveBy(Offset(0f, step)) }
            up()
        }
        rule.waitForIdle()
        // The new order is already in storage once the UI is idle.
        assertEquals(listOf("two", "three", "one"), remarks())

        icon(R.string.acc_remove, 0).performClick()
        // The count is still three, because the click only opened the confirmation dialog.
        assertEquals(3, remarks().size)
        text(R.string.confirm_delete_subscription_group).assertExists()
        text(R.string.delete).performClick()
        // After the reorder, the top row was "two", so that is the one removed.
        assertEquals(listOf("three", "one"), remarks())

        // With confirmation off, the next remove acts at once.
        MmkvManager.encodeSettings("pref_confirm_remove", false)
        // After the removal, row 1 is "one", and its link is shared to the clipboard.
        icon(R.string.acc_share_subscription, 1).performClick()
        text(R.string.share_subscription_clipboard).performClick()
        val clip = ctx.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The clipboard receives the subscription URL itself, and a success toast follows.
        assertEquals("https://one.example/sub", clip.getItemAt(0).text)
        assertEquals(ctx.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast())

        // Index 0 is now "three", and it is removed without a dialog.
        icon(R.string.acc_remove, 0).performClick()
        assertEquals(listOf("one"), remarks())

        icon(R.string.acc_share_subscription, 0).performClick()
        text(R.string.share_subscription_qrcode).performClick()
        // Choosing the QR code option shows the code in a dialog.
        rule.onNode(isDialog()).assertExists()
    }

    @Test
    fun editorAddsAndRefusesBadUrl() {
        val list = ActivityScenario.launch(SubSettingActivity::class.java)
        rule.onNodeWithContentDescription(ctx.getString(R.string.menu_item_add_sub)).performClick()
        var request: android.content.Intent? = null
        // The add action recorded the editor's intent. The list then moves to STARTED so the
        // editor becomes the resumed screen.
        list.onActivity { request = shadowOf(it).nextStartedActivity }
        list.moveToState(Lifecycle.State.STARTED)

        val editor = ActivityScenario.launch<SubEditActivity>(request!!)
        field(R.string.sub_setting_remarks).performTextReplacement("added")
        // An ftp URL is refused with a toast, and nothing is stored.
        field(R.string.sub_setting_url).performTextReplacement("ftp://bad.example")
        rule.onNodeWithContentDescription(ctx.getString(R.string.acc_save)).performClick()
        assertEquals(ctx.getString(R.string.toast_invalid_url), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), remarks())

        field(R.string.sub_setting_url).performTextReplacement("https://added.example/sub")
        rule.onNodeWithContentDescription(ctx.getString(R.string.acc_save)).performClick()
        // A valid https URL saves, and the editor closes itself.
        assertTrue(finishing(editor))
        editor.close()
        // After the list is resumed, the new entry appears under its remarks.
        list.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("added").assertExists()
    }

    @Test
    fun updateDialogPersistsSwitchesAndUpdatesServedSubscription() {
        val links = "vless://6d1f2c3e-0000-4000-8000-000000000001@a.example:443?security=tls&type=tcp#A\n" +
            "vless://6d1f2c3e-0000-4000-8000-000000000002@b.example:443?security=tls&type=tcp#B"
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub") { ex ->
                val body = links.toByteArray()
                // The body length is sent in advance, so the response has a fixed length instead
                // of being chunked.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val subId = MmkvManager.encodeSubscription("", SubscriptionItem("served", "http://127.0.0.1:${server.address.port}/sub"))
            ActivityScenario.launch(SubSettingActivity::class.java)
            rule.onNodeWithContentDescription(ctx.getString(R.string.menu_item_sub_update)).performClick()
            val switches = mapOf(
                R.string.title_sub_update to "pref_update_subscription",
                R.string.title_pref_auto_test_after_update_subscription to "pref_auto_test_after_update_subscription",
                R.string.title_pref_auto_remove_invalid_after_test to "pref_auto_remove_invalid_after_test",
                R.string.title_pref_auto_sort_after_test to "pref_auto_sort_after_test",
            )
            switches.forEach { (title, key) ->
                text(title).performClick()
                // Each switch is stored as true as soon as it is clicked, before OK is pressed.
                assertTrue(key, MmkvManager.decodeSettingsBool(key))
            }
            // OK starts the update of the served subscription.
            rule.onNodeWithText(ctx.getString(android.R.string.ok)).performClick()
            // The fetch runs in the background, so this polls for up to 10 s until both servers
            // are stored.
            rule.waitUntil(10_000) { MmkvManager.decodeServerList(subId).size == 2 }
            val names = MmkvManager.decodeServerList(subId).map { MmkvManager.decodeServerConfig(it)?.remarks }
            // The remarks come from the links' fragments, in link order.
            assertEquals(listOf("A", "B"), names)
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the finally
            // block makes it run even when an assertion fails.
            server.stop(0)
        }
    }
}
