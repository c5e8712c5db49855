/*
 * Lists the stored routing rules and opens the rule editor to add or edit one. The activity keeps
 * the rules in Compose state, reloads them from MmkvManager in every onResume and passes them to
 * RoutingSettingScreen. The screen reports clicks through onEdit, with the row index or -1 from
 * the add button, and that value goes to RoutingEditActivity as the "position" extra.
 */
package online.talravex.app.ui.routing

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import online.talravex.app.R
import online.talravex.app.dto.entities.RulesetItem
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar

/** The stored routing rules; add and each row's edit open RoutingEditActivity at their position (-1: a new rule). */
class RoutingSettingActivity : ComponentActivity() {
    /**
     * mutableStateOf, so assigning a new list in onResume recomposes the screen.
     */
    private val rules = mutableStateOf(emptyList<RulesetItem>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                RoutingSettingScreen(rules.value, onBackClick = { finish() }, onEdit = { position ->
                    startActivity(Intent(this, RoutingEditActivity::class.java).putExtra("position", position))
                })
            }
        }
    }

    // Read again on every return, so a rule saved or deleted in the editor shows here.
    override fun onResume() {
        super.onResume()
        rules.value = MmkvManager.decodeRoutingRulesets()
    }
}

@Composable
fun RoutingSettingScreen(rules: List<RulesetItem>, onBackClick: () -> Unit, onEdit: (Int) -> Unit) {
    Scaffold(topBar = {
        AppTopBar(stringResource(R.string.routing_settings_title), onBackClick) {
            IconButton(onClick = { onEdit(-1) }, content = ComposableSingletonsRoutingSettingActivityKt.addRuleIcon)
        }
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item(content = ComposableSingletonsRoutingSettingActivityKt.rulesHeader)
            // itemsIndexed gives each row its index in rules, and that index is what onEdit sends
            // as the position.
            itemsIndexed(rules) { index, rule ->
                Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // A null remarks shows as an empty line; the second line shows the rule's
                        // outbound tag.
                        Text(rule.remarks.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                        Text(rule.outboundTag, style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { onEdit(index) }, content = ComposableSingletonsRoutingSettingActivityKt.editIcon)
                }
            }
        }
    }
}
