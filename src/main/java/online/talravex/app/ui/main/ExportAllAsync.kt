package online.talravex.app.ui.main

import java.util.concurrent.CancellationException
import online.talravex.app.R
import online.talravex.app.util.LogUtil

internal suspend fun MainViewModel.exportAllAsync() = try {
    // Use source scope: if tab selected OR keyword filtered, use filtered servers
    val hasFilter = uiState.value.selectedGroupId.isNotEmpty() || keywordFilter.isNotEmpty()
    val guids = if (hasFilter) {
        currentServers().map { it.guid }
    } else {
        dataSource.getServerGuidList("")
    }
    // Zero configs exported counts as failure.
    val count = dataSource.shareNonCustomConfigsToClipboard(guids)
    if (count > 0) toast(dataSource.getString(R.string.title_export_config_count, count))
    else toastError(R.string.toast_failure)
} catch (e: CancellationException) {
    // Rethrow cancellation so the coroutine stops instead of showing a failure toast.
    throw e
} catch (e: Exception) {
    LogUtil.e("online.talravex.app.fdroid", "Export failed", e)
    toastError(R.string.toast_failure)
}
