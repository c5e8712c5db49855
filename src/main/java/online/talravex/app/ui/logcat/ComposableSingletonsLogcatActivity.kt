/*
 * Holds five icon composables for search, copy log, share log, clear log and refresh. Each pairs a
 * drawable with a string resource used as its accessibility description. As object-level vals,
 * each lambda is created once and reused, not rebuilt by the caller on every recomposition.
 */
package online.talravex.app.ui.logcat

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import online.talravex.app.R

object ComposableSingletonsLogcatActivity {
    /**
     * Resources are looked up inside the lambda, so the label follows the current configuration,
     * such as locale, each time the icon is composed.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_search_24dp),
            contentDescription = stringResource(R.string.acc_search)
        )
    }

    internal val copyLogIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_copy),
            contentDescription = stringResource(R.string.acc_copy_log)
        )
    }

    internal val shareLogIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_share_24dp),
            contentDescription = stringResource(R.string.acc_share_log)
        )
    }

    internal val clearLogIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_clear_log)
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_restore_24dp),
            contentDescription = stringResource(R.string.acc_refresh)
        )
    }
}
