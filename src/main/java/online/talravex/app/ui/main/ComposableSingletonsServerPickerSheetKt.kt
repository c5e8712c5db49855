package online.talravex.app.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import online.talravex.app.R
import online.talravex.app.ui.compose.AppDivider

internal object ComposableSingletonsServerPickerSheetKt {
    /**
     * A null content description marks this icon as decorative, so screen readers skip it.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_add_24dp),
        null
        )
    }
    internal val updateIcon: @Composable () -> Unit = {
        Icon(
            painter =
                painterResource(R.drawable.ic_check_update_24dp),
        null
        )
    }
    /**
     * The LazyItemScope receiver means this divider can only be used as item content in a lazy
     * list.
     */
    internal val divider: @Composable LazyItemScope.() -> Unit = {
        AppDivider()
    }
}
