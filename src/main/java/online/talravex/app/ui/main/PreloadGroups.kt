/*
 * Loads groups one at a time in the given order, updating the UI after each.
 */
package online.talravex.app.ui.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal suspend fun MainViewModel.preloadGroups(
    scope: CoroutineScope,
    loadOrder: List<String>,
    forceRefresh: Boolean,
) {
    loadOrder.forEach { groupId ->
        scope.ensureActive()
        delay(32L)
        val groupData = loadGroup(groupId, forceRefresh)
        updateGroupUi(groupId, groupData)
    }
}
