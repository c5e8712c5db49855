package online.talravex.app.ui.main

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import online.talravex.app.R

internal object ComposableSingletonsMainTopBarKt {
    /**
     * Each lambda here is a val of an object, so it is created once, on first access of the
     * object, and the same instance is shared by every caller.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_arrow_back_24dp),
            stringResource(R.string.acc_back)
        )
    }
    /**
     * The content description comes from resources during composition, so screen readers hear text
     * for the current locale.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
        painter =
            painterResource(R.drawable.ic_menu_24dp),
        contentDescription =
            stringResource(R.string.acc_open_menu)
        )
    }
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_search_24dp),
            stringResource(R.string.acc_search)
        )
    }
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_add_24dp),
            stringResource(R.string.acc_add)
        )
    }
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_more_vert_24dp),
            stringResource(R.string.acc_more)
        )
    }
}
