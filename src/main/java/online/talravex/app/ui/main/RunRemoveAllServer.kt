/*
 * Removes servers, clears cached group data on the IO dispatcher, rebuilds the group tabs and
 * shows a toast with the removed count; errors other than cancellation are logged and shown as a
 * failure toast.
 */
package online.talravex.app.ui.main

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import online.talravex.app.R
import online.talravex.app.util.LogUtil

internal fun MainViewModel.runRemoveAllServer() {
    try {
        // Without a group or keyword filter everything can be dropped at once
        val count = if (uiState.value.selectedGroupId.isEmpty() && keywordFilter.isEmpty()) {
            dataSource.removeAllServer()
        } else {
            // Copy taken once so the deleted guids and the reported count come from the same list.
            val serversCopy = currentServers()
            serversCopy.map { it.guid }.forEach { guid ->
                dataSource.removeServer(guid)
            }
            serversCopy.size
        }

        viewModelScope.launch(ioDispatcher) {
            clearGroupDataCache()
        }

        setupGroupTab(true)
        toast(dataSource.getString(R.string.title_del_config_count, count))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Delete all failed", e)
        toastError(R.string.toast_failure)
    }
}
