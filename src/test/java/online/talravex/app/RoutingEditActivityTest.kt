/*
 * Robolectric tests of the routing rule editor and the screens around it. Activities are started
 * by hand. A click in one screen records an intent through the Robolectric shadows. The test reads
 * that intent, moves the calling scenario back to STARTED and launches the next screen from it, so
 * only one screen is resumed and holds the Compose tree at a time. Saved rules are checked in
 * MmkvManager, and finishing decides whether an editor closed itself after a save or a delete.
 */
package online.talravex.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.dto.entities.RulesetItem
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.ui.apppicker.AppPickerActivity
import online.talravex.app.ui.main.MainActivity
import online.talravex.app.ui.routing.RoutingEditActivity
import online.talravex.app.ui.routing.RoutingSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RoutingEditActivityTest : AppTestBase() {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /**
     * position is the rule's index in the stored list. The add button passes -1, and open(-1)
     * followed by a save stores a new rule.
     */
    private fun open(position: Int) = ActivityScenario.launch<RoutingEditActivity>(
        Intent(ctx, RoutingEditActivity::class.java).putExtra("position", position)
    )

    /**
     * Matches a text field by its label together with its edit action, then scrolls it into view,
     * so other texts with the same label are not picked.
     */
    private fun field(id: Int) = rule.onNode(hasText(ctx.getString(id)) and hasSetTextAction()).performScrollTo()

    private fun save() = rule.onNodeWithContentDescription(ctx.getString(R.string.save)).performClick()

    /**
     * Each call consumes one intent recorded by startActivity from any activity of the
     * application.
     */
    private fun started() = shadowOf(ctx as Application).nextStartedActivity

    @Test
    fun ruleIsAddedFromTheDrawersRoutingListAndOpensForEdit() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithContentDescription(ctx.getString(R.string.acc_open_menu)).performClick()
            rule.onNodeWithText(ctx.getString(R.string.routing_settings_title)).performClick()
        }
        // The drawer item recorded an intent for the routing list, and the main scenario is
        // already closed, so the list is launched from that intent.
        val list = ActivityScenario.launch<RoutingSettingActivity>(started())
        rule.onNodeWithContentDescription(ctx.getString(R.string.acc_add_rule)).performClick()
        val add = started()
        assertEquals(-1, add.getIntExtra("position", 0))
        // The list moves back to STARTED so that the editor alone is resumed and receives the
        // input.
        list.moveToState(Lifecycle.State.STARTED)
        val editor = ActivityScenario.launch<RoutingEditActivity>(add)
        field(R.string.sub_setting_remarks).performTextInput("mine")
        // The domain text is split on commas, trimmed, and cleared of blank entries. For example,
        // " a, ,b " is stored as a and b.
        field(R.string.routing_settings_domain).performTextInput(" a, ,b ")
        // An outbound tag of only spaces is stored as "proxy".
        field(R.string.routing_settings_outbound_tag).performTextReplacement("  ")
        save()
        val stored = MmkvManager.decodeRoutingRulesets().single()
        assertEquals(listOf("a", "b"), stored.domain)
        assertEquals("proxy", stored.outboundTag)
        // finishing is checked before close, because close destroys the activity and would make
        // the check pass regardless.
        assertTrue(finishing(editor))
        editor.close()

        // After the list is resumed, the new rule appears under its remarks.
        list.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("mine").assertExists()
        rule.onNodeWithContentDescription(ctx.getString(R.string.acc_edit)).performClick()
        val edit = started()
        list.moveToState(Lifecycle.State.STARTED)
        ActivityScenario.launch<RoutingEditActivity>(edit)
        // The stored domains read back in the field as comma-joined text with no spaces.
        field(R.string.routing_settings_domain).assertTextContains("a,b")
    }

    @Test
    fun storedRuleIsEditedAndDeletedAfterConfirm() {
        // Position -1 appends, so first ends up at index 0 and second at index 1.
        SettingsManager.saveRoutingRuleset(-1, RulesetItem(remarks = "first", outboundTag = "direct"))
        SettingsManager.saveRoutingRuleset(-1, RulesetItem(remarks = "second", ip = listOf("geoip:private")))
        val first = open(1)
        // Only the remarks change. The ip check below shows the rule's other fields are kept.
        field(R.string.sub_setting_remarks).performTextReplacement("edited")
        save()
        assertTrue(finishing(first))
        first.close()
        // Editing replaces the rule in place instead of appending a new one.
        assertEquals(listOf("first", "edited"), MmkvManager.decodeRoutingRulesets().map { it.remarks })
        assertEquals(listOf("geoip:private"), SettingsManager.getRoutingRuleset(1)?.ip)

        val scenario = open(0)
        // Delete asks first. The rule stays stored until the dialog's own Delete button is
        // clicked.
        rule.onNodeWithContentDescription(ctx.getString(R.string.delete)).performClick()
        rule.onNodeWithText(ctx.getString(R.string.confirm_delete_routing_rule)).assertExists()
        rule.onNodeWithText(ctx.getString(R.string.delete)).performClick()
        assertEquals(listOf("edited"), MmkvManager.decodeRoutingRulesets().map { it.remarks })
        assertTrue(finishing(scenario))
    }

    @Test
    fun pickedAppFillsProcessField() {
        // Two installed packages with labels give the picker something to list.
        for ((pkg, label) in listOf("com.example.alpha" to "Alpha", "com.example.beta" to "Beta")) {
            shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
        }
        val editor = open(-1)
        rule.onNodeWithText(ctx.getString(R.string.routing_settings_process_select)).performScrollTo().performClick()
        lateinit var request: Intent
        // The editor launched the picker for a result. Robolectric records that request instead of
        // starting it.
        editor.onActivity { request = shadowOf(it).nextStartedActivityForResult.intent }
        assertEquals(AppPickerActivity::class.java.name, request.component?.className)
        // The editor moves to STARTED so the picker becomes the resumed screen.
        editor.moveToState(Lifecycle.State.STARTED)

        val picker = ActivityScenario.launchActivityForResult<AppPickerActivity>(request)
        rule.onNodeWithText("Alpha").assertExists()
        rule.onNodeWithText("Beta").performClick()
        picker.recreate() // the checks survive a rotation
        rule.onNodeWithContentDescription(ctx.getString(R.string.acc_save)).performClick()
        // Saving in the picker finishes it with RESULT_OK, and the chosen packages go in its
        // result data.
        assertEquals(Activity.RESULT_OK, picker.result.resultCode)
        picker.close()

        editor.moveToState(Lifecycle.State.RESUMED)
        // The picker's result is delivered by hand and matched to the recorded request, once the
        // editor is resumed again.
        editor.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, picker.result.resultData) }
        // The picked package's name, not its label, fills the process field.
        rule.onNodeWithText("com.example.beta").assertExists()
        save()
        assertEquals(listOf("com.example.beta"), MmkvManager.decodeRoutingRulesets().single().process)
    }
}

/** Whether the activity has finished (Robolectric may leave a finishing activity resumed). */
internal fun <A : Activity> finishing(scenario: ActivityScenario<A>): Boolean {
    // A destroyed scenario can no longer run onActivity, so it counts as finished.
    if (scenario.state == Lifecycle.State.DESTROYED) return true
    var finishing = false
    // onActivity runs the block before it returns, so the flag is set by the time it is read.
    scenario.onActivity { finishing = it.isFinishing }
    return finishing
}
