package online.talravex.app.ui.main

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import online.talravex.app.R

/**
 * Singleton lambdas for MainServerPager composables
 */
object `ComposableSingletons$MainServerPagerKt` {
    /**
     * A null contentDescription hides these icons from accessibility services, so the enclosing
     * button must supply its own label. Each is fixed at 24dp.
     */
    internal val `lambda$660039644`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    internal val `lambda$930747621`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_share_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    internal val `lambda$137059676`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * The delete icon has no label of its own, so its control must make the action clear.
     */
    internal val `lambda$155486429`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
