/*
 * Hands every event from a service-event flow to the view model's handleServiceEvent through a
 * named FlowCollector.
 */
package online.talravex.app.ui.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class CollectServiceEventsCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<MainServiceEvent> {
    override suspend fun emit(value: MainServiceEvent) {
        viewModel.handleServiceEvent(value)
    }
}

/**
 * Suspends until the flow ends or the coroutine is cancelled, and each event is handled before the
 * next one is collected.
 */
internal suspend fun MainViewModel.collectServiceEvents(events: Flow<MainServiceEvent>) =
    events.collect(CollectServiceEventsCollector(this))
