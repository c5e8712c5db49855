/*
 * Keeps composable lambdas in one object, so every caller shares a single instance of each icon
 * and header slot. Each icon lambda resolves a drawable and a localized content description from
 * resources when it is composed. The header is a LazyItemScope extension, so it can only be
 * invoked inside a lazy list item.
 */
package online.talravex.app.ui.server

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import online.talravex.app.R

internal object ComposableSingletonsServerProxyChainActivityKt {
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_delete_24dp), stringResource(R.string.acc_delete))
    }

    internal val saveIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_fab_check), stringResource(R.string.acc_save))
    }

    internal val addMemberIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_add_24dp),
            stringResource(R.string.acc_add_member)
        )
    }

    // Header shown above the list of chain members
    internal val membersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.server_proxy_chain_members),
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Draws the same delete drawable as deleteIcon but carries a different content-description
     * string, so accessibility services announce it differently.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_delete_24dp), stringResource(R.string.acc_remove))
    }
}
