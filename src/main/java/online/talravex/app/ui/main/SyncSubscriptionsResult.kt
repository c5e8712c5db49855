/*
 * Asks the data source to update all subscriptions, passing true, and returns its result.
 */
package online.talravex.app.ui.main

import online.talravex.app.dto.SubscriptionUpdateResult

internal suspend fun MainViewModel.syncSubscriptionsResult(): SubscriptionUpdateResult =
    dataSource.updateConfigViaSubAll(true)
