/*
 * Holds the night-mode setting string in a StateFlow backed by MMKV; setThemeMode stores the value
 * before publishing it, so collectors and storage stay in step.
 */
package online.talravex.app.ui.compose

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import online.talravex.app.handler.MmkvManager

object ThemeManager {
    /**
     * Read from storage once, when the object is first used; the elvis fallback keeps the flow
     * non-null, defaulting to "0".
     */
    private val _themeMode = MutableStateFlow(
        MmkvManager.decodeSettingsString("pref_ui_mode_night", "0") ?: "0"
    )
    val themeMode: StateFlow<String> = _themeMode.asStateFlow()

    fun setThemeMode(mode: String) {
        MmkvManager.encodeSettings("pref_ui_mode_night", mode)
        _themeMode.value = mode
    }

    /**
     * 从 MMKV 重新读取主题并更新 StateFlow。
     */
    fun refresh() {
        _themeMode.value = MmkvManager.decodeSettingsString("pref_ui_mode_night", "0") ?: "0"
    }
}
