/*
 * Removes invalid servers, shows the removed count, and in the background clears the group data
 * cache under its mutex before rebuilding the group tabs.
 */
package online.talravex.app.ui.main

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import online.talravex.app.R
import online.talravex.app.util.LogUtil

internal fun MainViewModel.runRemoveInvalidServer() {
    try {
        val count = removeInvalidServerInternal()

        viewModelScope.launch(ioDispatcher) {
            // Tabs are rebuilt only after the cache is cleared, inside the same coroutine.
            cacheMutex.withLock {
                groupDataCache.clear()
            }
            setupGroupTab(true)
        }

        toast(dataSource.getString(R.string.title_del_config_count, count))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Delete invalid failed", e)
        toastError(R.string.toast_failure)
    }
}
