package online.talravex.app.ui.perappproxy

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import online.talravex.app.R

/**
 * Suppresses the kotlin:S100 naming check, which the backtick member names would fail.
 */
@Suppress("kotlin:S100")
internal object `ComposableSingletons$PerAppProxyActivityKt` {

    /**
     * Explicit onSurfaceVariant tint; the other icons use Icon's default LocalContentColor.
     */
    internal val `lambda$103769865`: @Composable () -> Unit = {
        val iconPainter: Painter = painterResource(R.drawable.ic_about_24dp)
        val contentDescription = stringResource(R.string.acc_per_app_proxy_information)
        val tint = MaterialTheme.colorScheme.onSurfaceVariant
        Icon(
            painter = iconPainter,
            tint = tint,
            contentDescription = contentDescription
        )
    }

    /**
     * Null description marks this icon decorative, so accessibility services skip it.
     */
    internal val `lambda$-56819810`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null
        )
    }

    internal val `lambda$-2020765847`: @Composable () -> Unit = {
        val contentDescription = stringResource(R.string.acc_search)
        Icon(
            painter = painterResource(R.drawable.ic_search_24dp),
            contentDescription = contentDescription
        )
    }
}
