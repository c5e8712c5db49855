package online.talravex.app.ui.main

import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.launch
import online.talravex.app.R
import online.talravex.app.enums.EConfigType
import online.talravex.app.extension.toast
import online.talravex.app.handler.TrafficStatsHub
import online.talravex.app.handler.UpdateCheckerManager
import online.talravex.app.ui.AboutActivity
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.SelectListDialog
import online.talravex.app.ui.compose.ThemeManager
import online.talravex.app.ui.routing.RoutingSettingActivity
import online.talravex.app.ui.server.ServerActivity
import online.talravex.app.ui.server.ServerCustomConfigActivity
import online.talravex.app.ui.subscription.SubSettingActivity
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

class MainActivity : ComponentActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { MainScreen(viewModel) } }
    }

    override fun onResume() {
        super.onResume()
        viewModel.setupGroupTab(true)
    }
}

private fun EConfigType.labelRes(): Int = when (this) {
    EConfigType.VMESS -> R.string.menu_item_import_config_manually_vmess
    EConfigType.VLESS -> R.string.menu_item_import_config_manually_vless
    EConfigType.SHADOWSOCKS -> R.string.menu_item_import_config_manually_ss
    EConfigType.SOCKS -> R.string.menu_item_import_config_manually_socks
    EConfigType.HTTP -> R.string.menu_item_import_config_manually_http
    EConfigType.TROJAN -> R.string.menu_item_import_config_manually_trojan
    EConfigType.WIREGUARD -> R.string.menu_item_import_config_manually_wireguard
    EConfigType.HYSTERIA2 -> R.string.menu_item_import_config_manually_hysteria2
    EConfigType.CUSTOM -> R.string.server_customize_config
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    var searching by remember { mutableStateOf(false) }
    var addMenu by remember { mutableStateOf(false) }
    var moreMenu by remember { mutableStateOf(false) }
    var themeDialog by remember { mutableStateOf(false) }
    val groupId = uiState.selectedGroupId

    LaunchedEffect(viewModel) {
        viewModel.toasts.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    fun open(cls: Class<*>, build: Intent.() -> Unit = {}) = context.startActivity(Intent(context, cls).apply(build))

    fun checkForUpdate() = scope.launch {
        context.toast(R.string.update_checking_for_update)
        val result = UpdateCheckerManager.checkForUpdate()
        if (result.hasUpdate) {
            context.toast(context.getString(R.string.update_new_version_found, result.latestVersion))
        } else {
            context.toast(R.string.update_already_latest_version)
        }
    }

    if (themeDialog) {
        val names = stringArrayResource(R.array.ui_mode_night)
        val values = stringArrayResource(R.array.ui_mode_night_value).toList()
        val current by ThemeManager.themeMode.collectAsState()
        SelectListDialog(
            options = values,
            label = { names[values.indexOf(it)] + if (it == current) " ✓" else "" },
            onSelect = { themeDialog = false; ThemeManager.setThemeMode(it) },
            onDismiss = { themeDialog = false }
        )
    }

    fun edit(guid: String, type: EConfigType) = open(
        if (type == EConfigType.CUSTOM) ServerCustomConfigActivity::class.java else ServerActivity::class.java
    ) { putExtra("guid", guid) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Box(Modifier.fillMaxWidth().height(160.dp).background(MaterialTheme.colorScheme.primary)) {
                    ComposableSingletonsMainDrawerKt.drawerHeader()
                }
                listOf(
                    R.string.title_sub_setting to { open(SubSettingActivity::class.java) },
                    R.string.routing_settings_title to { open(RoutingSettingActivity::class.java) },
                    R.string.title_pref_ui_mode_night to { themeDialog = true },
                    R.string.update_check_for_update to { checkForUpdate() },
                    R.string.title_about to { open(AboutActivity::class.java) },
                ).forEach { (label, action) ->
                    NavigationDrawerItem(label = { Text(stringResource(label)) }, selected = false, onClick = {
                        scope.launch { drawerState.close() }
                        action()
                    })
                }
            }
        }
    ) {
        Scaffold(topBar = {
            TopAppBar(
                title = {
                    if (searching) {
                        TextField(value = viewModel.keywordFilter, onValueChange = { viewModel.keywordFilter = it }, singleLine = true,
                            placeholder = { Text(stringResource(R.string.msg_enter_keywords)) })
                    } else {
                        Text(stringResource(R.string.app_name))
                    }
                },
                navigationIcon = {
                    if (searching) {
                        IconButton(onClick = { searching = false; viewModel.keywordFilter = "" }) {
                            ComposableSingletonsMainTopBarKt.backIcon()
                        }
                    } else {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            ComposableSingletonsMainTopBarKt.menuIcon()
                        }
                    }
                },
                actions = {
                    if (!searching) {
                        IconButton(onClick = { searching = true }) { ComposableSingletonsMainTopBarKt.searchIcon() }
                    }
                    Box {
                        IconButton(onClick = { addMenu = true }) { ComposableSingletonsMainTopBarKt.addIcon() }
                        DropdownMenu(expanded = addMenu, onDismissRequest = { addMenu = false }) {
                            DropdownMenuItem(text = { Text(stringResource(R.string.menu_item_import_config_clipboard)) }, onClick = {
                                addMenu = false
                                val clip = context.getSystemService(ClipboardManager::class.java).primaryClip
                                viewModel.importFromClipboard(clip?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty())
                            })
                            EConfigType.entries.forEach { type ->
                                DropdownMenuItem(text = { Text(stringResource(type.labelRes())) }, onClick = {
                                    addMenu = false
                                    if (type == EConfigType.CUSTOM) {
                                        open(ServerCustomConfigActivity::class.java) { putExtra("subscriptionId", groupId) }
                                    } else {
                                        open(ServerActivity::class.java) {
                                            putExtra("createConfigType", type.ordinal)
                                            putExtra("subscriptionId", groupId)
                                        }
                                    }
                                })
                            }
                        }
                    }
                    Box {
                        IconButton(onClick = { moreMenu = true }) { ComposableSingletonsMainTopBarKt.moreIcon() }
                        DropdownMenu(expanded = moreMenu, onDismissRequest = { moreMenu = false }) {
                            listOf(
                                R.string.title_sub_update to viewModel::updateSubscriptions,
                                R.string.title_export_all to viewModel::exportAll,
                                R.string.title_del_all_config to viewModel::runRemoveAllServer,
                                R.string.title_del_duplicate_config to viewModel::runRemoveDuplicateServer,
                                R.string.title_del_invalid_config to viewModel::runRemoveInvalidServer,
                                R.string.title_sort_by_test_results to viewModel::sortByTestResults,
                            ).forEach { (label, action) ->
                                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { moreMenu = false; action() })
                            }
                        }
                    }
                }
            )
        }) { padding ->
            Column(Modifier.fillMaxSize().padding(padding)) {
                val groups = uiState.groups
                if (groups.isNotEmpty()) {
                    PrimaryScrollableTabRow(selectedTabIndex = groups.indexOfFirst { it.id == groupId }.coerceAtLeast(0)) {
                        groups.forEach { group ->
                            val expired = uiState.subscriptionExpired && group.id == groupId
                            Tab(selected = group.id == groupId, onClick = { viewModel.selectGroup(group.id) }, text = {
                                Text(group.remarks, color = if (expired) MaterialTheme.colorScheme.error else Color.Unspecified)
                            })
                        }
                    }
                }
                // Collected so the list follows the group's flow; currentServers() adds the keyword filter.
                remember(groupId) { viewModel.mutableServersForGroup(groupId) }.collectAsState().value
                val servers = viewModel.currentServers()
                val listState = rememberLazyListState()
                val reorderState = rememberReorderableLazyListState(listState) { from, to ->
                    viewModel.moveServer(from.key as String, to.key as String)
                }
                LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
                    items(servers, key = { it.guid }) { item ->
                        ReorderableItem(reorderState, key = item.guid) {
                            Row(
                                Modifier.fillMaxWidth().longPressDraggableHandle().clickable { viewModel.selectServer(item.guid) },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(selected = item.guid == uiState.selectServer, onClick = { viewModel.selectServer(item.guid) })
                                Text(serverDisplayName(item.profile.remarks), Modifier.weight(1f))
                                val share = stringResource(R.string.share_method_clipboard)
                                IconButton(onClick = { viewModel.shareServer(item.guid) }, Modifier.semantics { contentDescription = share }) {
                                    ComposableSingletonsMainServerPagerKt.shareIcon()
                                }
                                val editLabel = stringResource(R.string.acc_edit)
                                IconButton(onClick = { edit(item.guid, item.profile.configType) }, Modifier.semantics { contentDescription = editLabel }) {
                                    ComposableSingletonsMainServerPagerKt.editIcon()
                                }
                                val delete = stringResource(R.string.acc_delete)
                                IconButton(onClick = { viewModel.removeServer(item.guid) }, Modifier.semantics { contentDescription = delete }) {
                                    ComposableSingletonsMainServerPagerKt.deleteIcon()
                                }
                            }
                        }
                    }
                }
                if (uiState.sessionStartMs > 0) {
                    Text(
                        "↓ ${TrafficStatsHub.formatSpeed(uiState.down.toDouble())}  ↑ ${TrafficStatsHub.formatSpeed(uiState.up.toDouble())}" +
                            "  Σ ${TrafficStatsHub.sessionText()}",
                        Modifier.padding(8.dp)
                    )
                }
            }
        }
    }
}
