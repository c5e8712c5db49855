package online.talravex.app.ui.main

import androidx.compose.runtime.Composable

/**
 * Singleton lambdas for MainGroupTab composables
 */
object `ComposableSingletons$MainGroupTabKt` {
    /**
     * Draws nothing, so it can fill a composable slot without adding UI.
     */
    internal val `lambda$1340143957`: @Composable () -> Unit = {
    }
}
