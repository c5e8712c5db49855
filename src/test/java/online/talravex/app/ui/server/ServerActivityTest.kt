/*
 * UI tests for the server profile editor. Each test opens ServerActivity with intent extras:
 * createConfigType and subscriptionId for a new profile, or guid for a stored one. It types and
 * clicks through Compose semantics, then presses the first (delete) or last (save) icon-only
 * button. Results are read back through MmkvManager, and stream details are read from the first
 * outbound of the JSON that V2rayConfigManager builds from the saved profile. The form is
 * scrollable, so fields below the fold are reached by scrolling the single scrollable node to
 * their label first.
 */
package online.talravex.app.ui.server

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.AppConfig
import online.talravex.app.AppTestBase
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.V2rayConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The top bars' icon buttons carry no description: delete (when shown) first, save last. */
val iconButtons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

class ServerActivityTest : AppTestBase() {
    // The rule is empty because every test launches its activity through ActivityScenario or
    // Robolectric.
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private fun label(id: Int) = ctx.getString(id)

    // Extras are applied with the intent as receiver, so each test adds only the keys it needs.
    private fun open(extras: Intent.() -> Unit) =
        ActivityScenario.launch<ServerActivity>(Intent(ctx, ServerActivity::class.java).apply(extras))

    // This requires exactly one node with a scroll-to-node action. After scrolling, the field is
    // found again by its label, because the scroll call returns the container.
    private fun field(id: Int) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label(id)))
        .let { compose.onNodeWithText(label(id)) }

    // The first outbound is taken as the profile's own outbound. A null config makes !! throw,
    // which fails the test.
    private fun outbound(profile: ProfileItem) =
        JSONObject(V2rayConfigManager.createConfigFromProfile(profile)!!).getJSONArray("outbounds").getJSONObject(0)

    // An empty guid stores a new profile. The returned key is what later lookups and the guid
    // extra use.
    private fun storeVmess() = MmkvManager.encodeServerConfig(
        "", ProfileItem(EConfigType.VMESS, AppConfig.MYSUBSCRPTIONID, "old", server = "a.example", serverPort = "443", password = "id-1")
    )

    @Test
    fun newVlessProfileIsTypedAndSaved() {
        open { putExtra("createConfigType", EConfigType.VLESS.ordinal); putExtra("subscriptionId", AppConfig.MYSUBSCRPTIONID) }
        compose.onNodeWithText(label(R.string.server_lab_remarks)).performTextInput("mine")
        compose.onNodeWithText(label(R.string.server_lab_address)).performTextInput("v.example")
        // Replacement sets the field's whole text instead of appending to what it already shows.
        compose.onNodeWithText(label(R.string.server_lab_port)).performTextReplacement("8443")
        compose.onNodeWithText(label(R.string.server_lab_id)).performTextInput("uuid-1")
        field(R.string.server_lab_network).performClick()
        // performScrollTo brings the option into view in case the list of network types runs past
        // the visible area.
        compose.onNodeWithText("grpc").performScrollTo().performClick()
        field(R.string.server_lab_mode_type).performClick()
        compose.onNodeWithText("multi").performClick()
        field(R.string.server_lab_request_host_grpc).performTextInput("auth.example.org")
        field(R.string.server_lab_path_grpc).performTextInput("svc-grpc")
        // The last icon-only button is save.
        compose.onAllNodes(iconButtons).onLast().performClick()

        // single() also asserts that exactly one profile was added to the subscription.
        val guid = MmkvManager.decodeServerList(AppConfig.MYSUBSCRPTIONID).single()
        val saved = MmkvManager.decodeServerConfig(guid)!!
        assertEquals(EConfigType.VLESS, saved.configType)
        assertEquals(listOf("mine", "v.example", "8443", "uuid-1"), listOf(saved.remarks, saved.server, saved.serverPort, saved.password))
        assertEquals(label(R.string.toast_success), ShadowToast.getTextOfLatestToast())
        val stream = outbound(saved).getJSONObject("streamSettings")
        assertEquals("grpc", stream.getString("network"))
        val grpc = stream.getJSONObject("grpcSettings")
        // The gRPC request-host field ends up as authority, the path ends up as serviceName, and
        // the "multi" mode ends up as multiMode true.
        assertEquals(listOf("svc-grpc", "auth.example.org", true), listOf(grpc.get("serviceName"), grpc.get("authority"), grpc.get("multiMode")))
    }

    @Test
    fun storedVmessProfileIsEdited() {
        val guid = storeVmess()
        open { putExtra("guid", guid) }
        // The remarks field is found by the stored remark it shows.
        compose.onNodeWithText("old").performTextReplacement("renamed")
        field(R.string.server_lab_network).performClick()
        compose.onNodeWithText("xhttp").performScrollTo().performClick()
        compose.onAllNodes(iconButtons).onLast().performClick()

        val saved = MmkvManager.decodeServerConfig(guid)!!
        assertEquals(listOf("renamed", "a.example", "id-1"), listOf(saved.remarks, saved.server, saved.password))
        // Security left untouched: the empty method builds as "auto".
        val user = outbound(saved).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getJSONArray("users").getJSONObject(0)
        assertEquals("auto", user.getString("security"))
        // The TCP header "none" does not carry over as the XHTTP mode.
        assertEquals("auto", outbound(saved).getJSONObject("streamSettings").getJSONObject("xhttpSettings").getString("mode"))
        // Editing keeps the same guid and adds no second entry to the subscription list.
        assertEquals(listOf(guid), MmkvManager.decodeServerList(AppConfig.MYSUBSCRPTIONID))
    }

    @Test
    fun xhttpProfileWithoutModeKeepsAValidMode() {
        // This profile has no subscription and an xhttp network with no mode set. Saving it
        // unchanged must still produce a valid mode.
        val guid = MmkvManager.encodeServerConfig(
            "", ProfileItem(EConfigType.VLESS, server = "a.example", serverPort = "443", password = "id", network = "xhttp")
        )
        open { putExtra("guid", guid) }
        compose.onAllNodes(iconButtons).onLast().performClick()
        val stream = outbound(MmkvManager.decodeServerConfig(guid)!!).getJSONObject("streamSettings")
        assertEquals("auto", stream.getJSONObject("xhttpSettings").getString("mode"))
    }

    @Test
    fun profileIsDeletedThroughTheDialog() {
        val guid = storeVmess()
        open { putExtra("guid", guid) }
        // The first icon-only button is delete, which is present only when a stored profile is
        // open.
        compose.onAllNodes(iconButtons).onFirst().performClick()
        // Deletion waits for confirmation in a dialog; the dialog's text must be shown before the
        // delete button is pressed.
        compose.onNodeWithText(label(R.string.confirm_delete_profile)).assertExists()
        compose.onNodeWithText(label(R.string.delete)).performClick()

        assertNull(MmkvManager.decodeServerConfig(guid))
        // Deleting also removes the guid from the subscription's list, not just the profile
        // itself.
        assertTrue(MmkvManager.decodeServerList(AppConfig.MYSUBSCRPTIONID).isEmpty())
    }

    @Test
    fun emptyAddressIsRefused() {
        open { putExtra("createConfigType", EConfigType.VMESS.ordinal) }
        compose.onAllNodes(iconButtons).onLast().performClick()

        // When the address is empty, the refusal toast shows the address label itself.
        assertEquals(label(R.string.server_lab_address), ShadowToast.getTextOfLatestToast())
        // Nothing is stored under any subscription.
        assertTrue(MmkvManager.decodeAllServerList().isEmpty())
    }

    @Test
    fun customTypeOpensTheJsonEditor() {
        val intent = Intent(ctx, ServerActivity::class.java).putExtra("createConfigType", EConfigType.CUSTOM.ordinal)
        // The activity is only created, not resumed, because it is expected to hand off inside
        // onCreate. No Compose tree is needed.
        val activity = Robolectric.buildActivity(ServerActivity::class.java, intent).create().get()
        // The next started activity recorded by Robolectric must be the custom JSON editor.
        assertEquals(ServerCustomConfigActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
