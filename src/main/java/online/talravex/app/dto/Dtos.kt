/*
 * Plain value holders passed between handlers and screens: results of subscription updates and
 * update checks, release info, URL fetch requests, group entries and TLS certificate details.
 */
package online.talravex.app.dto

data class SubscriptionUpdateResult(
    val configCount: Int = 0,
    val successCount: Int = 0,
    val failureCount: Int = 0,
    val skipCount: Int = 0,
)

data class CheckUpdateResult(
    val hasUpdate: Boolean,
    val latestVersion: String? = null,
    val releaseNotes: String? = null,
    val downloadUrl: String? = null,
)

data class TalravexVersionInfo(val version: String = "", val notes: String? = null, val downloadUrl: String? = null)

data class UrlContentRequest(
    val url: String,
    val timeout: Int,
    val httpPort: Int = 0,
    val username: String? = null,
    val password: String? = null,
)

data class GroupMapItem(val id: String, val remarks: String)

/**
 * subject and issuer are X.500 names; sha256 is the lowercase hex SHA-256 of the encoded
 * certificate, as SettingsManager builds it.
 */
data class TlsCertInfo(val subject: String, val issuer: String, val sha256: String)
