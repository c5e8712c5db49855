/*
 * Rebuilds the group tabs from the current subscriptions, publishes them to the UI state, loads
 * the selected group first and then preloads the others in the background. Per-group flows and
 * load mutexes are pruned to the current group ids, and initialPageReady is completed even on
 * empty or failing runs, so anything awaiting the first page is released.
 */
package online.talravex.app.ui.main

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import online.talravex.app.dto.GroupMapItem
import online.talravex.app.util.LogUtil

internal suspend fun MainViewModel.setupGroupTabLoad(forceRefresh: Boolean) {
    try {
        if (forceRefresh) {
            cacheMutex.withLock { groupDataCache.clear() }
        }

        val subscriptions = dataSource.getSubscriptions()
        val groups = subscriptions.map { GroupMapItem(id = it.guid, remarks = it.subscription.remarks) }
        val currentGroup = resolveSelectedGroup(groups)
        val groupIds = groups.mapTo(HashSet()) { it.id }
        // Entries for groups whose subscriptions no longer exist are dropped, so stale flows and
        // mutexes do not pile up.
        groupPageFlows.keys.removeAll { it !in groupIds }
        groupLoadMutexes.keys.removeAll { it !in groupIds }

        _uiState.update {
            it.copy(
                groups = groups,
                selectedGroupId = currentGroup,
                selectServer = dataSource.getSelectServer()
            )
        }
        groups.forEach { mutableServersForGroup(it.id) }

        if (groups.isEmpty()) {
            cacheMutex.withLock { groupDataCache.clear() }
            return
        }

        val currentServers = loadGroup(currentGroup, forceRefresh)
        updateGroupUi(currentGroup, currentServers)
        // The first page is usable as soon as the selected group is shown
        if (!initialPageReady.isCompleted) {
            initialPageReady.complete(Unit)
        }

        // If the selected id is missing, indexOfFirst gives -1, which becomes 0, so preloading
        // starts from the first tab.
        val currentIndex = groups.indexOfFirst { it.id == currentGroup }.coerceAtLeast(0)
        val preloadOrder = radialPreloadOrder(groups, currentIndex)

        preloadJob = viewModelScope.launch(preloadDispatcher) {
            preloadGroups(this, preloadOrder, forceRefresh)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the general Exception handler does not log and swallow it.
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Failed to set up group tabs", e)
    } finally {
        if (!initialPageReady.isCompleted) {
            initialPageReady.complete(Unit)
        }
    }
}
