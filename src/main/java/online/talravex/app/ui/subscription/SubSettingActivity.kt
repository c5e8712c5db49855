/*
 * Shows the saved subscriptions in a drag-to-reorder list with edit, share and delete actions on
 * each row, and offers a dialog that sets update options and then updates all subscriptions.
 * SubSettingActivity hosts SubSettingScreen and hands it callbacks for opening SubEditActivity,
 * removing through MmkvManager, building a QR bitmap and copying to the clipboard. The screen
 * reads rows from viewModel.subsFlow and keeps only dialog state of its own. Reordering goes to
 * viewModel.move, and the other list changes are followed by viewModel.reload so the flow emits
 * the new list. isLoading is activity-held state, set around the coroutine that updates every
 * subscription and shown as the top bar's loading indicator.
 */
package online.talravex.app.ui.subscription

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.talravex.app.R
import online.talravex.app.dto.entities.SubscriptionCache
import online.talravex.app.extension.toast
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.DeleteConfirmDialog
import online.talravex.app.ui.compose.QRCodeDialog
import online.talravex.app.ui.compose.SelectListDialog
import online.talravex.app.ui.compose.SettingsSwitchItem
import online.talravex.app.ui.compose.verticalScrollbar
import online.talravex.app.ui.main.MainDataSource
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Builds the whole screen from viewModel state plus four local states that decide which dialog, if
 * any, is shown. Row actions only write into these states, and the dialogs at the end of the
 * function read them back and call the caller's callbacks.
 */
@Suppress("AssignedValueIsNeverRead")
@Composable
fun SubSettingScreen(
    viewModel: SubscriptionsViewModel,
    isLoading: Boolean,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    onSubUpdate: () -> Unit,
    onEditSub: (String) -> Unit,
    onRemoveSub: (String) -> Unit,
    onShareQRCode: (String) -> Bitmap,
    onShareClipboard: (String) -> Unit
) {
    // Subscription list from ViewModel
    val subscriptions by viewModel.subsFlow.collectAsStateWithLifecycle()

    // Each nullable target also serves as its dialog's open flag: null means the dialog is closed,
    // and a value both opens it and says which subscription it is for.
    var showUpdateDialog by remember { mutableStateOf(false) }
    var removeTarget by remember { mutableStateOf<String?>(null) }
    // Holds the guid and url of the row being shared, but the share dialog uses only the url.
    var shareTarget by remember { mutableStateOf<Pair<String, String>?>(null) }
    var qrCodeBitmap by remember { mutableStateOf<Bitmap?>(null) }

    val lazyListState = rememberLazyListState()
    // Read straight from settings on each recomposition rather than collected as state, so it
    // decides whether the delete button asks first or removes at once.
    val confirmRemove = MmkvManager.decodeSettingsBool("pref_confirm_remove", false)

    // Remembered per viewModel so the reorder state keeps one stable callback, and each move the
    // library reports is passed on as list positions. Because the list holds only subscription
    // rows, a position equals an index in the subscription list, so a move from the third row to
    // the first arrives as move(2, 0).
    val onMove: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit = remember(viewModel) { { from, to ->
        viewModel.move(from.index, to.index)
    } }
    // Wraps the same lazyListState that the LazyColumn uses, so drag tracking and scrolling share
    // one scroll position.
    val reorderableState = rememberReorderableLazyListState(lazyListState, onMove = onMove)

    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(id = R.string.title_sub_setting),
                onBackClick = onBackClick,
                actions = {
                    IconButton(
                        onClick = onAddClick
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_add_24dp),
                            contentDescription = stringResource(id = R.string.menu_item_add_sub)
                        )
                    }

                    IconButton(
                        onClick = { showUpdateDialog = true }
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_refresh_24dp),
                            contentDescription = stringResource(id = R.string.menu_item_sub_update)
                        )
                    }
                },
                isLoading = isLoading
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
    ) { padding ->
        val subscriptionContent = remember(subscriptions, reorderableState, onEditSub, confirmRemove, onRemoveSub, viewModel) {
            { scope: LazyListScope ->
                scope.itemsIndexed(subscriptions, key = { _, item -> item.guid }) { index, item ->
                    subscriptionItemContent(
                        index, item, reorderableState, viewModel, onEditSub, confirmRemove, onRemoveSub,
                        onShare = { shareTarget = it },
                        onRequestRemove = { removeTarget = it }
                    )
                }
            }
        }

        LazyColumn(
            state = lazyListState,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScrollbar(lazyListState),
            content = subscriptionContent
        )
    }

    // Share dialog
    shareTarget?.let { (_, subUrl) ->
        SelectListDialog(
            options = SubscriptionShareAction.entries,
            label = { action -> stringResource(action.labelRes) },
            onSelect = { action ->
                shareTarget = null
                when (action) {
                    // shareTarget is cleared first, which closes this dialog before the chosen
                    // action opens the QR dialog or copies the url.
                    SubscriptionShareAction.QRCode -> {
                        // Storing the bitmap is what makes the QR dialog below appear, and
                        // dismissing that dialog sets the bitmap back to null.
                        qrCodeBitmap = onShareQRCode(subUrl)
                    }
                    SubscriptionShareAction.Clipboard -> {
                        onShareClipboard(subUrl)
                    }
                }
            },
            onDismiss = { shareTarget = null }
        )
    }

    // QR Code dialog
    qrCodeBitmap?.let { bitmap ->
        QRCodeDialog(
            bitmap = bitmap,
            onDismiss = { qrCodeBitmap = null }
        )
    }

    // Remove confirmation
    if (removeTarget != null) {
        // Keyed only on onRemoveSub, yet it reads removeTarget through the state delegate when
        // clicked, so it removes the current target. It then clears the target to close the
        // dialog.
        val onConfirmRemove = remember(onRemoveSub) { { onRemoveSub(removeTarget!!); removeTarget = null } }
        DeleteConfirmDialog(
            message = stringResource(id = R.string.confirm_delete_subscription_group),
            onConfirm = onConfirmRemove,
            onDismiss = { removeTarget = null },
        )
    }

    // Update subscription dialog (includes auto-test, auto-remove and auto-sort switches)
    if (showUpdateDialog) {
        // These four switches are tied to settings keys through MmkvManager and exist only while
        // the dialog is open. The OK button just closes the dialog and calls onSubUpdate, while
        // Cancel and an outside dismiss only close it.
        var updateSubscription by MmkvManager.rememberMmkvBool("pref_update_subscription", false)
        var autoTestAfterUpdateSubscription by MmkvManager.rememberMmkvBool(
            "pref_auto_test_after_update_subscription", false
        )
        var autoRemoveInvalidAfterTest by MmkvManager.rememberMmkvBool(
            "pref_auto_remove_invalid_after_test", false
        )
        var autoSortAfterTest by MmkvManager.rememberMmkvBool(
            "pref_auto_sort_after_test", false
        )
        AlertDialog(
            onDismissRequest = { showUpdateDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showUpdateDialog = false
                    onSubUpdate()
                }) {
                    Text(stringResource(id = android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog = false }) {
                    Text(stringResource(id = android.R.string.cancel))
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    SettingsSwitchItem(
                        title = stringResource(id = R.string.title_sub_update),
                        checked = updateSubscription,
                        onCheckedChange = { updateSubscription = it }
                    )
                    SettingsSwitchItem(
                        title = stringResource(id = R.string.title_pref_auto_test_after_update_subscription),
                        checked = autoTestAfterUpdateSubscription,
                        onCheckedChange = { autoTestAfterUpdateSubscription = it },
                        subtitle = stringResource(id = R.string.summary_pref_auto_test_after_update_subscription)
                    )
                    // Enabled only when auto-test is on, since removing invalid entries and
                    // sorting both follow a test. When auto-test is off, these switches stay
                    // visible and keep their stored values.
                    SettingsSwitchItem(
                        title = stringResource(id = R.string.title_pref_auto_remove_invalid_after_test),
                        checked = autoRemoveInvalidAfterTest,
                        onCheckedChange = { autoRemoveInvalidAfterTest = it },
                        subtitle = stringResource(id = R.string.summary_pref_auto_remove_invalid_after_test),
                        enabled = autoTestAfterUpdateSubscription
                    )
                    SettingsSwitchItem(
                        title = stringResource(id = R.string.title_pref_auto_sort_after_test),
                        checked = autoSortAfterTest,
                        onCheckedChange = { autoSortAfterTest = it },
                        subtitle = stringResource(id = R.string.summary_pref_auto_sort_after_test),
                        enabled = autoTestAfterUpdateSubscription
                    )
                }
            }
        )
    }
}

// Content of one subscription row in the reorderable list
@Composable
private fun LazyItemScope.subscriptionItemContent(
    index: Int,
    item: SubscriptionCache,
    reorderableState: ReorderableLazyListState,
    viewModel: SubscriptionsViewModel,
    onEditSub: (String) -> Unit,
    confirmRemove: Boolean,
    onRemoveSub: (String) -> Unit,
    onShare: (Pair<String, String>) -> Unit,
    onRequestRemove: (String) -> Unit
) {
    // The key must match the guid key given to itemsIndexed so the reorder library can find the
    // row that is being dragged.
    ReorderableItem(reorderableState, key = item.guid) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // draggableHandle means a drag can start only from this icon, which leaves taps on the
            // rest of the row for the buttons.
            Icon(Icons.Filled.DragHandle, contentDescription = null, modifier = Modifier.draggableHandle().padding(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.subscription.remarks, style = MaterialTheme.typography.titleMedium)
                Text(item.subscription.url, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = { onEditSub(item.guid) }) {
                Icon(painterResource(R.drawable.ic_edit_24dp), stringResource(R.string.acc_edit))
            }
            // Sends the guid with the url so the screen can keep both in shareTarget.
            IconButton(onClick = { onShare(item.guid to item.subscription.url) }) {
                Icon(painterResource(R.drawable.ic_share_24dp), stringResource(R.string.acc_share_subscription))
            }
            // When confirmRemove is true, this only marks the guid so the confirm dialog opens.
            // Otherwise the subscription is removed at once with no prompt.
            IconButton(onClick = { if (confirmRemove) onRequestRemove(item.guid) else onRemoveSub(item.guid) }) {
                Icon(painterResource(R.drawable.ic_delete_24dp), stringResource(R.string.acc_remove))
            }
        }
    }
}

/**
 * Hosts SubSettingScreen and supplies its side effects: starting SubEditActivity with or without a
 * "subId" extra, removing subscriptions, updating all of them, and sharing a url as a QR code or
 * clipboard text.
 */
class SubSettingActivity : ComponentActivity() {
    private val viewModel: SubscriptionsViewModel by viewModels()
    /**
     * Compose state, so changes made by updateAll recompose setContent and toggle the top bar's
     * loading indicator.
     */
    private var isLoading by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // A removal deletes the entry through MmkvManager, then reloads the view model so
                // subsFlow emits the list without that entry.
                SubSettingScreen(
                    viewModel = viewModel,
                    isLoading = isLoading,
                    onBackClick = { finish() },
                    onAddClick = { startActivity(Intent(this, SubEditActivity::class.java)) },
                    onSubUpdate = ::updateAll,
                    onEditSub = { startActivity(Intent(this, SubEditActivity::class.java).putExtra("subId", it)) },
                    onRemoveSub = { MmkvManager.removeSubscription(it); viewModel.reload() },
                    onShareQRCode = ::qrCode,
                    onShareClipboard = {
                        getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, it))
                        toast(R.string.toast_success)
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, including the first one after onCreate, picks up
        // subscriptions that were added or edited in SubEditActivity.
        viewModel.reload()
    }

    // Updates every subscription and toasts the counts as the main screen's update does.
    private fun updateAll() {
        // Set before the coroutine starts so the indicator shows for the whole update.
        isLoading = true
        lifecycleScope.launch {
            val result = MainDataSource(applicationContext).updateConfigViaSubAll()
            // Picks one of three toasts from the counts. For example, 0, 0 and 0 means there were
            // no subscriptions. Success 3 with no failures or skips shows only the config count.
            // Success 2 with 1 failure shows every count.
            if (result.successCount + result.failureCount + result.skipCount == 0) {
                toast(R.string.title_update_subscription_no_subscription)
            } else if (result.successCount > 0 && result.failureCount + result.skipCount == 0) {
                toast(getString(R.string.title_update_config_count, result.configCount))
            } else {
                toast(getString(R.string.title_update_subscription_result,
                    result.configCount, result.successCount, result.failureCount, result.skipCount))
            }
            // The flag is cleared and the list reloaded only after the result toast, so the rows
            // shown reflect the updated subscriptions.
            isLoading = false
            viewModel.reload()
        }
    }

    /**
     * Encodes the url as a 512 by 512 QR matrix and paints true cells black and false cells white.
     */
    private fun qrCode(url: String): Bitmap {
        val size = 512
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size)
        // The pixel array is filled row by row, so index it maps to column it % size and row it /
        // size. For example, index 513 is column 1, row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
