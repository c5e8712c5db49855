/*
 * Sorts by test results, clears the group cache, then rebuilds the tabs with a forced refresh.
 * Failures other than cancellation are logged and shown as a failure toast.
 */
package online.talravex.app.ui.main

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock
import online.talravex.app.R
import online.talravex.app.util.LogUtil

internal suspend fun MainViewModel.sortByTestResultsCoroutine() {
    try {
        sortByTestResultsInternal()
        cacheMutex.withLock { groupDataCache.clear() }
        setupGroupTab(forceRefresh = true)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Sort by test results failed", e)
        toastError(R.string.toast_failure)
    }
}
