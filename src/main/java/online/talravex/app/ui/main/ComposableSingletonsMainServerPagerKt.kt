/*
 * Holds four prebuilt icon lambdas, each drawing one vector drawable at a fixed 24dp. As object
 * properties they are created once, and the same instances are passed to whatever slots use them.
 */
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
object ComposableSingletonsMainServerPagerKt {
    /**
     * A null contentDescription makes accessibility services skip the icon, so any spoken label
     * must come from the control that hosts it.
     */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Follows the same undescribed 24dp pattern as moreIcon and differs only in the drawable it
     * paints.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_share_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Like the other three, this lambda only paints, so any click handling belongs to the
     * composable it is passed into.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
