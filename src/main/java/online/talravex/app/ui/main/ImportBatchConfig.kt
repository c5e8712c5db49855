/*
 * Imports a batch of configs from text into the selected group and reports the outcome with a
 * toast.
 */
package online.talravex.app.ui.main

import java.util.concurrent.CancellationException
import online.talravex.app.R
import online.talravex.app.util.LogUtil

internal suspend fun MainViewModel.importBatchConfig(str: String) {
    try {
        // The first count is shown to the user; either count above zero rebuilds the group tabs.
        val (count, countSub) = dataSource.importBatchConfig(str, uiState.value.selectedGroupId, true)
        if (count > 0) {
            toast(dataSource.getString(R.string.title_import_config_count, count))
            setupGroupTab(true)
        } else if (countSub > 0) {
            // Only the second count is non-zero, so the tabs are rebuilt without a count toast.
            setupGroupTab(true)
        } else {
            toastError(R.string.toast_failure)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that it is not reported as an import failure.
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Failed to import batch config", e)
        toastError(R.string.toast_failure)
    }
}
