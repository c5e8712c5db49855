/*
 * Keeps composable lambdas as fields of a singleton object, so each lambda is built once and can
 * be passed to any slot that takes composable content. Both icons carry a string-resource label
 * for accessibility.
 */
package online.talravex.app.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import online.talravex.app.R

object ComposableSingletonsRoutingEditActivityKt {
	internal val deleteIcon: @Composable () -> Unit = {
		Icon(
			painterResource(R.drawable.ic_delete_24dp),
			stringResource(R.string.acc_delete)
		)
	}

	internal val saveIcon: @Composable () -> Unit = {
		Icon(
			painterResource(R.drawable.ic_fab_check),
			stringResource(R.string.acc_save)
		)
	}

	/**
	 * The RowScope receiver means this can only be used as content of a Row-based slot. The icon
	 * gets a null description because the text beside it already names the action. The 8 dp spacer
	 * keeps the icon and the text apart.
	 */
	internal val processSelectContent: @Composable RowScope.() -> Unit = {
		Icon(
			painterResource(R.drawable.ic_per_apps_24dp),
			null
		)
		Spacer(Modifier.width(8.dp))
		Text(stringResource(R.string.routing_settings_process_select))
	}
}
