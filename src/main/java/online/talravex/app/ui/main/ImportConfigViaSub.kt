/*
 * Updates servers from one subscription, or from all of them when the id is empty, then shows a
 * summary toast and refreshes the dependent state.
 */
package online.talravex.app.ui.main

import java.util.concurrent.CancellationException
import online.talravex.app.R
import online.talravex.app.dto.entities.SubscriptionCache
import online.talravex.app.util.LogUtil

internal suspend fun MainViewModel.importConfigViaSub(subId: String) {
    try {
        val result = if (subId.isEmpty()) {
            dataSource.updateConfigViaSubAll()
        } else {
            // An unknown subscription id returns silently, with no toast and no refresh.
            dataSource.getSubscriptionItem(subId)?.let { sub ->
                dataSource.updateConfigViaSub(SubscriptionCache(subId, sub))
            } ?: return
        }
        // For example, 2 successes, 1 failure and 0 skips give 3 attempts, which leads to the
        // detailed result message.
        val totalAttempts = result.successCount + result.failureCount + result.skipCount
        if (totalAttempts == 0) {
            toast(R.string.title_update_subscription_no_subscription)
        } else if (result.successCount > 0 && result.failureCount + result.skipCount == 0) {
            toast(dataSource.getString(R.string.title_update_config_count, result.configCount))
        } else {
            val msg = dataSource.getString(
                R.string.title_update_subscription_result,
                result.configCount, result.successCount, result.failureCount, result.skipCount
            )
            toast(msg)
        }
        // Expiry state is refreshed after every finished update, even one that received no
        // configs.
        refreshSubscriptionExpiryState()
        // Tabs and the selected server are rebuilt only when configs were actually received.
        if (result.configCount > 0) {
            setupGroupTab(true)
            refreshSelectedGuid()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that it is not turned into a failure toast.
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Subscription update failed", e)
        toastError(R.string.toast_failure)
    }
}
