package online.talravex.app.ui.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each service event to the view model in emission order.
 */
private class CollectServiceEventsCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<MainServiceEvent> {
    override suspend fun emit(value: MainServiceEvent) {
        viewModel.handleServiceEvent(value)
    }
}
