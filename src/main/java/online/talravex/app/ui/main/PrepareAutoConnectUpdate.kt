/*
 * Updates all subscriptions with the flag set to true and returns the result without any toast.
 */
package online.talravex.app.ui.main

import online.talravex.app.dto.SubscriptionUpdateResult

internal suspend fun MainViewModel.prepareAutoConnectUpdate(): SubscriptionUpdateResult =
    dataSource.updateConfigViaSubAll(true)
