/*
 * Holds the main screen's state: the group tabs, the selected group and server, traffic figures
 * from service broadcasts, and the server list of each group. Server lists are read from
 * MmkvManager by loadGroup, cached in groupDataCache and published through one StateFlow per group
 * from mutableServersForGroup. currentServers filters the selected group's list by keywordFilter.
 * Lasting choices such as the selected group, the selected server and the server order are written
 * to storage first, then copied into _uiState. Toasts go into a buffered SharedFlow for the screen
 * to collect.
 */
package online.talravex.app.ui.main

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import online.talravex.app.R
import online.talravex.app.dto.GroupMapItem
import online.talravex.app.dto.entities.ServersCache
import online.talravex.app.handler.MmkvManager
import online.talravex.app.helper.MessageHelper

/** The name the screen shows for a server. */
fun serverDisplayName(remarks: String): String = remarks.trim()

/**
 * One immutable snapshot of the screen. It changes only by copy inside _uiState.update, so
 * concurrent updates keep each other's fields. subscriptionExpired is computed by
 * refreshSubscriptionExpiryState.
 */
data class MainUiState(
    val groups: List<GroupMapItem> = emptyList(),
    val selectedGroupId: String = "",
    val selectServer: String? = null,
    val down: Long = 0,
    val up: Long = 0,
    val session: Long = 0,
    val today: Long = 0,
    val sessionStartMs: Long = 0,
    val subscriptionExpired: Boolean = false,
)

/**
 * Events decoded from service broadcasts; handleServiceEvent turns each one into a state change.
 */
sealed interface MainServiceEvent {
    /** UI message 81: speeds in bytes per second, session and today's totals in bytes. */
    data class Traffic(val down: Long, val up: Long, val session: Long, val today: Long, val sessionStartMs: Long) :
        MainServiceEvent
}

class MainViewModel(application: Application) : AndroidViewModel(application) {
    internal val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()
    /**
     * Compose state, so typing recomposes the screen; currentServers reads it again on every call.
     */
    var keywordFilter by mutableStateOf("")

    val dataSource = MainDataSource(application)
    internal val cacheMutex = Mutex()
    /**
     * A plain HashMap, so every read and write of it goes through cacheMutex.
     */
    internal val groupDataCache = HashMap<String, List<ServersCache>>()
    internal val groupPageFlows: MutableMap<String, MutableStateFlow<List<ServersCache>>> = ConcurrentHashMap()
    internal val groupLoadMutexes: MutableMap<String, Mutex> = ConcurrentHashMap()
    internal val initialPageReady = CompletableDeferred<Unit>()
    /**
     * Cancelled at the start of each setupGroupTab, so preloading from an earlier setup stops
     * before a new load begins.
     */
    internal var preloadJob: Job? = null
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    internal val preloadDispatcher: CoroutineDispatcher = Dispatchers.Default
    /**
     * The last persistence job launched by moveServer. It is handed to the next move so the writes
     * can follow one another.
     */
    private var movePersistenceJob: Job? = null

    /**
     * The buffer lets tryEmit in toast return without suspending while the collector is slow,
     * holding up to 16 messages; when it is full, tryEmit fails and the message is dropped.
     */
    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val toasts: SharedFlow<String> = _toasts.asSharedFlow()

    init {
        // Collection starts at construction, so traffic updates arrive for the whole life of the
        // view model.
        viewModelScope.launch { collectServiceEvents(serviceEvents()) }
    }

    /** UI messages of the services as events; the receiver goes when viewModelScope ends in onCleared. */
    private fun serviceEvents() = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only message 81 is handled. Any other key, or a missing one read as 0, is
                // ignored.
                if (intent.getIntExtra(MessageHelper.EXTRA_KEY, 0) != 81) return
                // The content is five '|'-separated longs in Traffic's field order. Example:
                // "100|20|5000|90000|1234" gives down 100, up 20, session 5000, today 90000 and
                // sessionStartMs 1234.
                val v = intent.getStringExtra(MessageHelper.EXTRA_CONTENT).orEmpty().split('|').map { it.toLongOrNull() }
                // A wrong count or any non-numeric part drops the whole message rather than send
                // partial figures.
                if (v.size == 5 && v.all { it != null }) {
                    // trySend does not block the broadcast thread; a value the channel refuses is
                    // dropped.
                    trySend(MainServiceEvent.Traffic(v[0]!!, v[1]!!, v[2]!!, v[3]!!, v[4]!!))
                }
            }
        }
        val app = getApplication<Application>()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
        ContextCompat.registerReceiver(app, receiver, IntentFilter(MessageHelper.ACTION_UI), ContextCompat.RECEIVER_NOT_EXPORTED)
        awaitClose { app.unregisterReceiver(receiver) }
    }

    fun handleServiceEvent(event: MainServiceEvent) {
        when (event) {
            is MainServiceEvent.Traffic -> _uiState.update {
                it.copy(down = event.down, up = event.up, session = event.session, today = event.today,
                    sessionStartMs = event.sessionStartMs)
            }
        }
    }

    /** The selected group's servers that pass the keyword filter. */
    fun currentServers(): List<ServersCache> {
        // A blank keyword keeps every server. Matching is case-insensitive on remarks or the
        // server address, and a null address counts as empty.
        val keyword = keywordFilter.trim()
        return mutableServersForGroup(uiState.value.selectedGroupId).value.filter {
            keyword.isEmpty() || it.profile.remarks.contains(keyword, true) ||
                it.profile.server.orEmpty().contains(keyword, true)
        }
    }

    /**
     * Creates an empty flow on first request, so the UI can collect a group before its data is
     * loaded.
     */
    fun mutableServersForGroup(groupId: String): MutableStateFlow<List<ServersCache>> =
        groupPageFlows.getOrPut(groupId) { MutableStateFlow(emptyList()) }

    /** The cached list unless forced, else the stored one, which is then cached. */
    internal suspend fun loadGroup(groupId: String, forceRefresh: Boolean): List<ServersCache> =
        groupLoadMutexes.getOrPut(groupId) { Mutex() }.withLock {
            // forceRefresh skips the cache read, but the fresh list still replaces the cached one.
            val cached = if (forceRefresh) null else cacheMutex.withLock { groupDataCache[groupId] }
            cached ?: withContext(ioDispatcher) {
                // Guids whose config does not decode are left out, so the list can be shorter than
                // the stored guid list.
                dataSource.getServerGuidList(groupId).mapNotNull { guid ->
                    MmkvManager.decodeServerConfig(guid)?.let { ServersCache(guid, it) }
                }
            }.also { list -> cacheMutex.withLock { groupDataCache[groupId] = list } }
        }

    internal fun updateGroupUi(groupId: String, list: List<ServersCache>) {
        mutableServersForGroup(groupId).value = list
    }

    /** The stored selection if still listed, else the first group. */
    internal fun resolveSelectedGroup(groups: List<GroupMapItem>): String {
        val stored = MmkvManager.decodeSettingsString(PREF_SELECTED_GROUP)
        // If the stored group is gone, the first group is used; with no groups the result is an
        // empty string.
        return groups.firstOrNull { it.id == stored }?.id ?: groups.firstOrNull()?.id.orEmpty()
    }

    /** The other groups, nearest to index first: index+1, index-1, index+2, ... */
    internal fun radialPreloadOrder(groups: List<GroupMapItem>, index: Int): List<String> = buildList {
        // Example: five groups and index 2 give the ids at 3, 1, 4, 0. getOrNull skips
        // out-of-range indices, so from an edge the order runs on one side only, and every other
        // group appears once.
        for (d in 1 until groups.size) {
            groups.getOrNull(index + d)?.let { add(it.id) }
            groups.getOrNull(index - d)?.let { add(it.id) }
        }
    }

    fun setupGroupTab(forceRefresh: Boolean) {
        // Stops any preloading from an earlier setup before loading again.
        preloadJob?.cancel()
        viewModelScope.launch {
            setupGroupTabLoad(forceRefresh)
            // Runs after the load finishes, so it reads whichever group is selected at that point.
            refreshSubscriptionExpiryState()
        }
    }

    fun toast(text: String) {
        _toasts.tryEmit(text)
    }

    fun toast(@StringRes id: Int) = toast(dataSource.getString(id))

    fun toastError(@StringRes id: Int) = toast(dataSource.getString(id))

    /** Each group's stored list: tested servers fastest first, then failed and untested in their order. */
    internal fun sortByTestResultsInternal() {
        // Tested servers (delay above 0) come first by ascending delay. The rest map to
        // Long.MAX_VALUE, and because sortedBy is stable they keep their order at the end.
        // Example: delays 300, -1, 120 give 120, 300, -1.
        dataSource.getSubscriptions().forEach { sub ->
            val sorted = dataSource.getServerGuidList(sub.guid).sortedBy { guid ->
                MmkvManager.decodeServerTestDelay(guid).let { if (it > 0) it else Long.MAX_VALUE }
            }
            // Only the stored order changes; published lists are not refreshed here.
            dataSource.encodeServerList(sorted, sub.guid)
        }
    }

    /** Removes the shown servers whose last test failed; returns how many. */
    internal fun removeInvalidServerInternal(): Int {
        // Only the shown servers count: the selected group after the keyword filter. Of those,
        // only negative delays are removed, so a delay of 0 or more is kept.
        val invalid = currentServers().filter { MmkvManager.decodeServerTestDelay(it.guid) < 0 }
        invalid.forEach { dataSource.removeServer(it.guid) }
        return invalid.size
    }

    /** Publishes whether the selected group's subscription is past the expiry its provider sent. */
    fun refreshSubscriptionExpiryState() {
        val expire = dataSource.getSubscriptionItem(uiState.value.selectedGroupId)?.expire ?: 0L
        // expire is in seconds and is multiplied by 1000 to compare with milliseconds. A value of
        // 0 means none was sent and never counts as expired. Example: expire 1000 is 1,000,000 ms,
        // long past, so the flag is true.
        _uiState.update { it.copy(subscriptionExpired = expire > 0 && expire * 1000 < System.currentTimeMillis()) }
    }

    fun refreshSelectedGuid() {
        _uiState.update { it.copy(selectServer = dataSource.getSelectServer()) }
    }

    // Operations of the screen

    fun selectGroup(groupId: String) {
        // Stored before the state update, so resolveSelectedGroup finds it on a later setup.
        MmkvManager.encodeSettings(PREF_SELECTED_GROUP, groupId)
        _uiState.update { it.copy(selectedGroupId = groupId) }
        refreshSubscriptionExpiryState()
        // Uses the cached list when there is one, so switching tabs does not read storage again.
        viewModelScope.launch { updateGroupUi(groupId, loadGroup(groupId, false)) }
    }

    fun selectServer(guid: String) {
        MmkvManager.setSelectServer(guid)
        refreshSelectedGuid()
    }

    fun removeServer(guid: String) {
        dataSource.removeServer(guid)
        // Forces a reload because the cached list still holds the removed guid.
        setupGroupTab(true)
    }

    fun shareServer(guid: String) {
        // A CUSTOM or unknown server yields no link, so the count is 0 and the failure toast
        // shows.
        if (dataSource.shareNonCustomConfigsToClipboard(listOf(guid)) > 0) toast(R.string.toast_success)
        else toastError(R.string.toast_failure)
    }

    fun importFromClipboard(text: String) {
        viewModelScope.launch { importBatchConfig(text) }
    }

    /** Updates every subscription. */
    fun updateSubscriptions() {
        viewModelScope.launch { importConfigViaSub("") }
    }

    fun exportAll() {
        viewModelScope.launch { exportAllAsync() }
    }

    fun sortByTestResults() {
        viewModelScope.launch { sortByTestResultsCoroutine() }
    }

    /** After a drag: moves fromGuid to toGuid's place in the selected group, persisted after the previous move. */
    fun moveServer(fromGuid: String, toGuid: String) {
        val groupId = uiState.value.selectedGroupId
        val items = mutableServersForGroup(groupId).value.toMutableList()
        val from = items.indexOfFirst { it.guid == fromGuid }
        val to = items.indexOfFirst { it.guid == toGuid }
        // If either guid is not in the published list, the move ends with nothing changed.
        if (from < 0 || to < 0) return
        // Example: in [A,B,C,D], moving A onto C removes A to give [B,C,D], then inserts it at
        // index 2 to give [B,C,A,D].
        items.add(to, items.removeAt(from))
        // The UI shows the new order at once; storage is written in the background.
        updateGroupUi(groupId, items)
        // The previous job is captured before the field is replaced, so the new write knows which
        // one it follows.
        val previous = movePersistenceJob
        movePersistenceJob = viewModelScope.launch(ioDispatcher) {
            moveServer(previous, items.map { it.guid }, groupId, items)
        }
    }

    private companion object {
        /**
         * Settings key holding the selected group tab.
         */
        const val PREF_SELECTED_GROUP = "pref_selected_group"
    }
}
