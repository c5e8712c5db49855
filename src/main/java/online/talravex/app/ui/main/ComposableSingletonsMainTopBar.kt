package online.talravex.app.ui.main

import androidx.compose.runtime.Composable

import online.talravex.app.R

@Suppress("ktlint")
internal object `ComposableSingletons$MainTopBarKt` {
    /**
     * Each lambda here is a val of an object, so it is created once, on first access of the
     * object, and the same instance is shared by every caller.
     */
    internal val `lambda$-1897730001`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            androidx.compose.ui.res.painterResource(R.drawable.ic_arrow_back_24dp),
            androidx.compose.ui.res.stringResource(R.string.acc_back)
        )
    }
    /**
     * The content description comes from resources during composition, so screen readers hear text
     * for the current locale.
     */
    internal val `lambda$1869769030`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
        painter =
            androidx.compose.ui.res.painterResource(R.drawable.ic_menu_24dp),
        contentDescription =
            androidx.compose.ui.res.stringResource(R.string.acc_open_menu)
        )
    }
    internal val `lambda$1502605496`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            androidx.compose.ui.res.painterResource(R.drawable.ic_search_24dp),
            androidx.compose.ui.res.stringResource(R.string.acc_search)
        )
    }
    internal val `lambda$1158170723`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            androidx.compose.ui.res.painterResource(R.drawable.ic_add_24dp),
            androidx.compose.ui.res.stringResource(R.string.acc_add)
        )
    }
    internal val `lambda$-481334630`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            androidx.compose.ui.res.painterResource(R.drawable.ic_more_vert_24dp),
            androidx.compose.ui.res.stringResource(R.string.acc_more)
        )
    }
}
