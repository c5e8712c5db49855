/*
 * Edits a single routing rule in a Compose form. The activity reads the rule position from the
 * intent and collects outbound tag suggestions. It then shows RoutingEditScreen with the stored
 * rule as the starting values. The screen keeps each field as saveable text, with list fields
 * shown as comma-joined strings. Saving rebuilds a RulesetItem on top of the stored rule and
 * passes it to onSave, which persists it, shows a toast and finishes. Deleting needs a
 * confirmation dialog and is offered only when the position is 0 or more.
 */
package online.talravex.app.ui.routing

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import online.talravex.app.AppConfig
import online.talravex.app.R
import online.talravex.app.dto.entities.RulesetItem
import online.talravex.app.extension.nullIfBlank
import online.talravex.app.extension.toast
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.ui.apppicker.AppPickerActivity
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.DeleteConfirmDialog
import online.talravex.app.ui.compose.FormDropdownField
import online.talravex.app.ui.compose.FormTextField
import online.talravex.app.ui.compose.SettingsSwitchItem
import online.talravex.app.ui.compose.verticalScrollbar

/**
 * Choices for the network dropdown; a blank stored value is shown as "tcp,udp" but stays blank
 * unless the user picks an option.
 */
private val ROUTING_NETWORK_OPTIONS = listOf("tcp", "udp", "tcp,udp")

@Composable
fun RoutingEditScreen(
    position: Int,
    initial: RulesetItem?,
    outboundSuggestions: List<String>,
    canUseProcess: Boolean,
    onBackClick: () -> Unit,
    onSave: (RulesetItem) -> Boolean,
    onDelete: () -> Unit,
) {
    // Each field lives in rememberSaveable, so edits survive recreation; `initial` is read only
    // when the state is first created.
    val remarks = rememberSaveable { mutableStateOf(initial?.remarks.orEmpty()) }
    val locked = rememberSaveable { mutableStateOf(initial?.locked == true) }
    // List fields become comma-joined text, e.g. domain ["a.com", "b.com"] shows as "a.com,b.com";
    // a null list shows as "".
    val domain = rememberSaveable { mutableStateOf(initial?.domain?.joinToString(",").orEmpty()) }
    val ip = rememberSaveable { mutableStateOf(initial?.ip?.joinToString(",").orEmpty()) }
    val process = rememberSaveable { mutableStateOf(initial?.process?.joinToString(",").orEmpty()) }
    val protocol = rememberSaveable { mutableStateOf(initial?.protocol?.joinToString(",").orEmpty()) }
    val port = rememberSaveable { mutableStateOf(initial?.port.orEmpty()) }
    val network = rememberSaveable { mutableStateOf(initial?.network.orEmpty()) }
    // A new rule (initial null) starts with the first built-in outbound tag.
    val outboundTag = rememberSaveable { mutableStateOf(initial?.outboundTag ?: AppConfig.BUILTIN_OUTBOUND_TAGS.first()) }
    val showDeleteConfirm = rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // A picker result replaces the whole process text with the chosen packages instead of merging;
    // any result code other than RESULT_OK leaves the field as it was.
    val processPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            process.value = AppPickerActivity.getSelectedPackages(result.data).joinToString(",")
        }
    }
    val scrollState = rememberScrollState()

    // Runs only on save, so it reads SettingsManager and the field states at click time.
    fun buildItem(): RulesetItem {
        // Start from the stored rule so fields not edited here are kept
        return (SettingsManager.getRoutingRuleset(position) ?: RulesetItem()).apply {
            this.remarks = remarks.value
            this.locked = locked.value
            // Text is split on commas, trimmed and stripped of empty pieces, e.g. " a.com, ,b.com
            // " gives ["a.com", "b.com"]; text of only commas such as ",," leaves an empty list,
            // which takeIf turns into null.
            this.domain = domain.value.nullIfBlank()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
            this.ip = ip.value.nullIfBlank()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
            this.process = process.value.nullIfBlank()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
            this.protocol = protocol.value.nullIfBlank()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
            // Port and network are stored as typed, with no trimming or format check here.
            this.port = port.value.nullIfBlank()
            this.network = network.value.nullIfBlank()
            // A tag that is empty after trimming is saved as "proxy".
            this.outboundTag = outboundTag.value.trim().ifEmpty { "proxy" }
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.routing_settings_rule_title),
                onBackClick = onBackClick,
                actions = {
                    if (position >= 0) {
                        // Only opens the confirmation dialog; deletion itself happens in the
                        // dialog's onConfirm.
                        IconButton(onClick = { showDeleteConfirm.value = true }) {
                            Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete))
                        }
                    }
                    IconButton(onClick = { onSave(buildItem()) }) {
                        Icon(Icons.Filled.Save, contentDescription = stringResource(R.string.save))
                    }
                },
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .consumeWindowInsets(paddingValues)
                .imePadding()
                .verticalScroll(scrollState)
                .verticalScrollbar(scrollState)
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FormTextField(stringResource(R.string.sub_setting_remarks), remarks.value, { remarks.value = it })
            SettingsSwitchItem(
                title = stringResource(R.string.routing_settings_locked),
                checked = locked.value,
                onCheckedChange = { locked.value = it },
            )
            FormTextField(
                label = stringResource(R.string.routing_settings_domain),
                value = domain.value,
                onValueChange = { domain.value = it },
                tips = stringResource(R.string.routing_settings_tips),
            )
            FormTextField(
                label = stringResource(R.string.routing_settings_ip),
                value = ip.value,
                onValueChange = { ip.value = it },
                tips = stringResource(R.string.routing_settings_tips),
            )
            // Below Android 10 the field is disabled but still shows any stored value, and
            // buildItem still writes that value back.
            FormTextField(
                label = stringResource(R.string.routing_settings_process),
                value = process.value,
                onValueChange = { process.value = it },
                enabled = canUseProcess,
                tips = stringResource(R.string.routing_settings_tips),
            )
            if (canUseProcess) {
                // The picker gets the current entries trimmed, with empty pieces removed and
                // duplicates dropped, so it can pre-select them.
                TextButton(
                    onClick = {
                        val current = process.value.split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
                        processPickerLauncher.launch(
                            AppPickerActivity.createIntent(
                                context,
                                current,
                                context.getString(R.string.routing_settings_process_select),
                            ),
                        )
                    },
                    modifier = Modifier.padding(start = 16.dp),
                ) {
                    Text(stringResource(R.string.routing_settings_process_select))
                }
            }
            // Port is free text; no numeric or range check is applied before saving.
            FormTextField(stringResource(R.string.routing_settings_port), port.value, { port.value = it })
            FormTextField(
                label = stringResource(R.string.routing_settings_protocol),
                value = protocol.value,
                onValueChange = { protocol.value = it },
                tips = stringResource(R.string.routing_settings_protocol_tip),
            )
            // The "tcp,udp" fallback only affects what is displayed, not the network state that
            // buildItem reads.
            FormDropdownField(
                label = stringResource(R.string.routing_settings_network),
                value = network.value.ifBlank { "tcp,udp" },
                options = ROUTING_NETWORK_OPTIONS,
                onSelected = { network.value = it },
            )
            // allowCustom lets the user type a tag that is not in outboundSuggestions; the tip is
            // formatted with the server remarks label.
            FormDropdownField(
                label = stringResource(R.string.routing_settings_outbound_tag),
                value = outboundTag.value,
                options = outboundSuggestions,
                onSelected = { outboundTag.value = it },
                allowCustom = true,
                tips = stringResource(R.string.routing_settings_outbound_tag_hint, stringResource(R.string.server_lab_remarks)),
            )
            // Extra bottom space so the last dropdown is not flush with the screen edge.
            Spacer(modifier = Modifier.height(36.dp))
        }

        // The dialog is drawn over the form inside the Scaffold content; confirming calls onDelete
        // directly, while dismissing only hides the dialog.
        if (showDeleteConfirm.value) {
            DeleteConfirmDialog(
                message = stringResource(R.string.confirm_delete_routing_rule),
                onConfirm = onDelete,
                onDismiss = { showDeleteConfirm.value = false },
            )
        }
    }
}

/**
 * Hosts the editor. It loads the data needed for the form, then wires the save, delete and back
 * callbacks to SettingsManager and finish().
 */
class RoutingEditActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, which the screen treats as a new rule, so the delete button is
        // hidden.
        val position = intent.getIntExtra("position", -1)
        // Built once per onCreate: built-in tags first, then the non-blank remarks of decodable
        // servers. distinct() applies only to the remarks list, so a remark equal to a built-in
        // tag appears twice.
        val outboundSuggestions = AppConfig.BUILTIN_OUTBOUND_TAGS + MmkvManager.decodeAllServerList()
            .mapNotNull { MmkvManager.decodeServerConfig(it)?.remarks }.filter { it.isNotBlank() }.distinct()
        // Matching a connection to its app needs ConnectivityManager.getConnectionOwnerUid (Android 10).
        val canUseProcess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        // The stored rule is fetched inside the composition lambda and passed as `initial`; on
        // recreation, the saved state takes precedence over it.
        setContent {
            AppTheme {
                // Save and delete both end by calling finish(), so the screen never shows again
                // after a change is written.
                RoutingEditScreen(
                    position = position,
                    initial = SettingsManager.getRoutingRuleset(position),
                    outboundSuggestions = outboundSuggestions,
                    canUseProcess = canUseProcess,
                    onBackClick = { finish() },
                    onSave = { item ->
                        SettingsManager.saveRoutingRuleset(position, item)
                        toast(R.string.toast_success)
                        finish()
                        true
                    },
                    onDelete = {
                        SettingsManager.removeRoutingRuleset(position)
                        finish()
                    },
                )
            }
        }
    }
}
