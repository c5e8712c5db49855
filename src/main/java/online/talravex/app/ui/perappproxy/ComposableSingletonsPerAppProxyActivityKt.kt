/*
 * Holds three icon composables as lambda values created once inside an object, so every caller
 * reuses the same function instances rather than building new lambdas on each use.
 */
package online.talravex.app.ui.perappproxy

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import online.talravex.app.R

internal object ComposableSingletonsPerAppProxyActivityKt {

    /**
     * The only icon given an explicit tint, taken from the current theme's onSurfaceVariant
     * colour.
     */
    internal val infoIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_about_24dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            contentDescription = stringResource(R.string.acc_per_app_proxy_information)
        )
    }

    /**
     * A null description means accessibility services skip this icon, so its label must come from
     * the enclosing control.
     */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_search_24dp),
            contentDescription = stringResource(R.string.acc_search)
        )
    }
}
