/*
 * Fetches a remote version JSON on the IO dispatcher and compares it with the fixed current
 * version string "1.0.30". It first tries a direct request and, if that gives nothing, retries
 * through the local HTTP proxy port with the SOCKS credentials from SettingsManager. The result
 * holds version, notes and download URL only when the remote version is greater. An empty response
 * or failed parsing returns hasUpdate = false.
 */
package online.talravex.app.handler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.talravex.app.dto.CheckUpdateResult
import online.talravex.app.dto.TalravexVersionInfo
import online.talravex.app.dto.UrlContentRequest
import online.talravex.app.util.HttpUtil
import online.talravex.app.util.JsonUtil
import online.talravex.app.util.LogUtil

object UpdateCheckerManager {
    suspend fun checkForUpdate(includePreRelease: Boolean = false): CheckUpdateResult {
        return withContext(Dispatchers.IO) {
            val url = "https://app-updates.example/dl/version.json"
            // 1) напрямую, 2) через локальный http-прокси
            var result = HttpUtil.getUrlContent(UrlContentRequest(url, 5000))
            // An empty result from the direct request triggers the single proxy retry, and both
            // requests time out after 5000.
            if (result.isNullOrEmpty()) {
                result = HttpUtil.getUrlContent(
                    UrlContentRequest(
                        url, 5000, SettingsManager.getHttpPort(),
                        SettingsManager.getSocksUsername(), SettingsManager.getSocksPassword()
                    )
                )
            }

            if (result.isNullOrEmpty()) {
                return@withContext CheckUpdateResult(hasUpdate = false)
            }

            // If parsing gives null, the check ends with no update.
            val versionInfo = JsonUtil.fromJsonSafe(result, TalravexVersionInfo::class.java) ?: return@withContext CheckUpdateResult(hasUpdate = false)
            LogUtil.i("online.talravex.app.fdroid", "Found version: ${versionInfo.version} (current: 1.0.30)")

            // Compare versions numerically, segment by segment
            val isNewVersion = compareVersions(versionInfo.version, "1.0.30") > 0

            if (isNewVersion) {
                CheckUpdateResult(
                    hasUpdate = true,
                    latestVersion = versionInfo.version,
                    releaseNotes = versionInfo.notes,
                    downloadUrl = versionInfo.downloadUrl
                )
            } else {
                CheckUpdateResult(hasUpdate = false)
            }
        }
    }

    /**
     * Returns a positive, zero or negative value. For "1.0.31" against "1.0.30", the third segment
     * gives 31 - 30 = 1. A missing or non-numeric segment counts as 0, so "1.0.30-beta" ends with
     * 0 against 30 and compares lower.
     */
    private fun compareVersions(version1: String, version2: String): Int {
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")

        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            val v1 = if (i < parts1.size) parts1[i].toIntOrNull() ?: 0 else 0
            val v2 = if (i < parts2.size) parts2[i].toIntOrNull() ?: 0 else 0
            if (v1 != v2) {
                return v1 - v2
            }
        }
        return 0
    }
}
