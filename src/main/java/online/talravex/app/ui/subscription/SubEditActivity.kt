/*
 * Edits or creates one subscription and stores it through MmkvManager. The item is read once in
 * onCreate, and its remarks, URL and enabled flag are copied into saveable Compose state. Save
 * writes item.copy with those three values, keeping every other stored field. Delete appears only
 * when an id was given, and both actions close the screen.
 */
package online.talravex.app.ui.subscription

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import online.talravex.app.R
import online.talravex.app.dto.entities.SubscriptionItem
import online.talravex.app.extension.toast
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.FormTextField
import online.talravex.app.ui.compose.SettingsSwitchItem

/** Edits one subscription (extra "subId"), or adds one when the extra is absent. */
class SubEditActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subId = intent.getStringExtra("subId")
        // An id with no stored subscription gives a default SubscriptionItem while subId stays
        // non-null, so the delete button still shows.
        val item = subId?.let { MmkvManager.decodeSubscription(it) } ?: SubscriptionItem()
        setContent {
            AppTheme {
                // rememberSaveable keeps typed values across configuration changes instead of
                // resetting them to the item's.
                var remarks by rememberSaveable { mutableStateOf(item.remarks) }
                var url by rememberSaveable { mutableStateOf(item.url) }
                var enabled by rememberSaveable { mutableStateOf(item.enabled) }
                Scaffold(
                    topBar = {
                        AppTopBar(title = stringResource(R.string.title_sub_setting), onBackClick = { finish() }, actions = {
                            if (subId != null) {
                                // Removes the subscription at once, with no confirmation.
                                IconButton(onClick = { MmkvManager.removeSubscription(subId); finish() }) {
                                    Icon(painterResource(R.drawable.ic_delete_24dp), stringResource(R.string.acc_delete))
                                }
                            }
                            IconButton(onClick = {
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    toast(R.string.toast_invalid_url)
                                } else {
                                    // A new subscription is written with an empty id, an existing
                                    // one with its own id. copy keeps fields the form does not
                                    // show, such as the expiry and the last update time.
                                    MmkvManager.encodeSubscription(subId.orEmpty(), item.copy(remarks = remarks, url = url, enabled = enabled))
                                    finish()
                                }
                            }) {
                                Icon(painterResource(R.drawable.ic_check_24dp), stringResource(R.string.acc_save))
                            }
                        })
                    },
                ) { padding ->
                    Column(Modifier.padding(padding)) {
                        FormTextField(stringResource(R.string.sub_setting_remarks), remarks, { remarks = it })
                        FormTextField(stringResource(R.string.sub_setting_url), url, { url = it }, keyboardType = KeyboardType.Uri)
                        SettingsSwitchItem(stringResource(R.string.sub_setting_enable), enabled, { enabled = it })
                    }
                }
            }
        }
    }
}
