/*
 * Lists the per-app proxy menu entries, each paired with the string resource used as its label.
 */
package online.talravex.app.ui.perappproxy

import androidx.annotation.StringRes

import online.talravex.app.R

/**
 * Declaration order sets each entry's ordinal.
 */
internal enum class PerAppMenuAction(@StringRes val labelRes: Int) {
    SelectAll(R.string.menu_item_select_all),
    InvertSelection(R.string.menu_item_invert_selection),
    SelectProxyApps(R.string.menu_item_select_proxy_app),
    ImportSelection(R.string.menu_item_import_proxy_app),
    ExportSelection(R.string.menu_item_export_proxy_app),
}
