/*
 * Publishes the stored subscriptions, without the built-in group, as a StateFlow and saves the new
 * order after a drag.
 */
package online.talravex.app.ui.subscription

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import online.talravex.app.AppConfig
import online.talravex.app.dto.entities.SubscriptionCache
import online.talravex.app.handler.MmkvManager

/** The stored subscriptions, in their stored order; the built-in group of hand-added servers is not one. */
class SubscriptionsViewModel : ViewModel() {
    /**
     * Read once at construction; reload has to be called to pick up changes made on other screens.
     */
    private val _subsFlow = MutableStateFlow(subscriptions())
    val subsFlow: StateFlow<List<SubscriptionCache>> = _subsFlow.asStateFlow()

    private fun subscriptions() = MmkvManager.decodeSubscriptions().filter { it.guid != AppConfig.MYSUBSCRPTIONID }

    fun reload() {
        _subsFlow.value = subscriptions()
    }

    /** Moves the row at [from] to [to] and stores the new order. */
    fun move(from: Int, to: Int) {
        val list = _subsFlow.value.toMutableList()
        // Example: with [A,B,C], move(0, 2) removes A to give [B,C], then inserts it at index 2 to
        // give [B,C,A].
        list.add(to, list.removeAt(from))
        _subsFlow.value = list
        // The built-in group is left out of the published list, so its id is put back at the front
        // and stays first in the stored order.
        MmkvManager.encodeSubsList(listOf(AppConfig.MYSUBSCRPTIONID) + list.map { it.guid })
    }
}
