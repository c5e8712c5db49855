package online.talravex.app.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import online.talravex.app.R
import online.talravex.app.ui.compose.AppDivider

@Suppress("ktlint")
internal object `ComposableSingletons$ServerPickerSheetKt` {
    /**
     * A null content description marks this icon as decorative, so screen readers skip it.
     */
    internal val `lambda$135060430`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            androidx.compose.ui.res.painterResource(R.drawable.ic_add_24dp),
        null as String?
        )
    }
    internal val `lambda$-709813520`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            painter =
                androidx.compose.ui.res.painterResource(R.drawable.ic_check_update_24dp),
        null as String?
        )
    }
    /**
     * The LazyItemScope receiver means this divider can only be used as item content in a lazy
     * list.
     */
    internal val `lambda$-173206518`: @Composable LazyItemScope.() -> Unit = {
        AppDivider()
    }
}
