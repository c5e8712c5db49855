/*
 * One routing rule, kept in a JSON list by MmkvManager and edited by list index through
 * SettingsManager.
 */
package online.talravex.app.dto.entities

data class RulesetItem(
    var remarks: String? = "",
    var locked: Boolean? = false,
    var domain: List<String>? = null,
    var ip: List<String>? = null,
    var process: List<String>? = null,
    var protocol: List<String>? = null,
    var port: String? = null,
    var network: String? = null,
    var outboundTag: String = "proxy",
)
