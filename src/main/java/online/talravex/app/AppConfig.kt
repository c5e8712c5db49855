/*
 * Holds app-wide constants: the id of the built-in server group and the fixed outbound tags of the
 * proxy core.
 */
package online.talravex.app

object AppConfig {
    /** Id of the built-in group that holds the servers added by hand. */
    const val MYSUBSCRPTIONID = "default"

    /** Outbound tags the core always defines; the first one is the default of a routing rule. */
    val BUILTIN_OUTBOUND_TAGS = listOf("proxy", "direct", "block")
}
