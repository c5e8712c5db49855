package online.talravex.app.ui.main

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock
import online.talravex.app.dto.entities.ServersCache

internal suspend fun MainViewModel.moveServer(previousPersistenceJob: Job?, resultGuids: List<String>, groupId: String, resultItems: List<ServersCache>) {
    // Wait for the previous persistence run so writes stay in order
    previousPersistenceJob?.join()
    // The cache is updated only after the new order is persisted.
    dataSource.encodeServerList(resultGuids, groupId)
    cacheMutex.withLock { groupDataCache[groupId] = resultItems }
}
