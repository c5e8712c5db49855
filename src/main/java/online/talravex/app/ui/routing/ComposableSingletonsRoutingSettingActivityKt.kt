/*
 * Holds reusable composable lambdas for routing settings: a list header and several icons. Each is
 * built once as a field and shared by every caller. Labeled icons take their accessibility text
 * from string resources.
 */
package online.talravex.app.ui.routing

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

object ComposableSingletonsRoutingSettingActivityKt {
	/**
	 * The LazyItemScope receiver means this only fits a lazy list's item content, such as a header
	 * item. The 16 dp padding is applied on all sides.
	 */
	internal val rulesHeader: @Composable LazyItemScope.() -> Unit = {
		Text(
			stringResource(R.string.routing_settings_rule_title),
			Modifier.padding(16.dp),
			style = MaterialTheme.typography.bodyLarge
		)
	}

	internal val editIcon: @Composable () -> Unit = {
		Icon(
			painterResource(R.drawable.ic_edit_24dp),
			stringResource(R.string.acc_edit)
		)
	}

	internal val addRuleIcon: @Composable () -> Unit = {
		Icon(
			painterResource(R.drawable.ic_add_24dp),
			stringResource(R.string.acc_add_rule)
		)
	}

	/**
	 * A null content description gives screen readers no label from this icon, so any label has to
	 * come from the surrounding control.
	 */
	internal val moreIcon: @Composable () -> Unit = {
		Icon(
			painterResource(R.drawable.ic_more_vert_24dp),
			null
		)
	}
}
