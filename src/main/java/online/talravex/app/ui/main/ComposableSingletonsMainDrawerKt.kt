/*
 * Holds one prebuilt composable lambda that draws a centered, bold title showing the app name.
 * Because it is a property of an object, the lambda is created once and the same instance is
 * reused wherever it is passed.
 */
package online.talravex.app.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.talravex.app.R

/**
 * Singleton lambdas for MainDrawer composables
 */
object ComposableSingletonsMainDrawerKt {
    /**
     * Fills all the space its parent allows and insets 20dp on every side. It centers its child
     * both vertically and horizontally, so the title sits in the middle of whatever area hosts it.
     */
    internal val drawerHeader: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The color is onPrimary, the Material color for content drawn on the primary color,
            // so the text stays legible only when the host paints a primary-colored background.
            Text(
                text = stringResource(id = R.string.app_name),
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
