package online.talravex.app.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * The app theme every activity wraps its screen in. Follows ThemeManager.themeMode:
 * "1" light, "2" dark, anything else ("0") the system setting.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val mode by ThemeManager.themeMode.collectAsState()
    val dark = when (mode) {
        "1" -> false
        "2" -> true
        else -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
}
