package online.talravex.app.ui.main

import androidx.compose.runtime.Composable

/**
 * Singleton lambdas for MainGroupTab composables
 */
object ComposableSingletonsMainGroupTabKt {
    /**
     * Draws nothing, so it can fill a composable slot without adding UI.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }
}
