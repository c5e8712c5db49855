/*
 * Reads and writes servers and subscriptions through MmkvManager, and turns pasted or downloaded
 * text into stored profiles. Both importBatchConfig and updateConfigViaSub pass text through
 * parseText, which splits share links from http(s) subscription URLs. The profiles then go through
 * storeProfiles, which tags each one with its group and encodes it. updateConfigViaSubAll runs
 * updateConfigViaSub over each subscription in turn and adds up the results. The suspend entry
 * points switch to Dispatchers.IO themselves, so callers may start them from the main thread.
 */
package online.talravex.app.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.talravex.app.AppConfig
import online.talravex.app.dto.SubscriptionUpdateResult
import online.talravex.app.dto.UrlContentRequest
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.dto.entities.SubscriptionCache
import online.talravex.app.dto.entities.SubscriptionItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.handler.ShareLinks
import online.talravex.app.util.HttpUtil

/** Storage, import/export and subscription updates behind the main screen (and SubSettingActivity). */
class MainDataSource(private val context: Context) {

    /** The built-in group first, then the others in stored order. */
    fun getSubscriptions(): List<SubscriptionCache> =
        MmkvManager.decodeSubscriptions().sortedBy { it.guid != AppConfig.MYSUBSCRPTIONID }

    fun getSubscriptionItem(id: String): SubscriptionItem? = MmkvManager.decodeSubscription(id)

    fun getSelectServer(): String? = MmkvManager.getSelectServer()

    /** "" gives every server. */
    fun getServerGuidList(subscriptionId: String): List<String> =
        if (subscriptionId.isEmpty()) MmkvManager.decodeAllServerList() else MmkvManager.decodeServerList(subscriptionId)

    fun encodeServerList(guids: List<String>, groupId: String) = MmkvManager.encodeServerList(guids, groupId)

    fun removeServer(guid: String) = MmkvManager.removeServer(guid)

    /**
     * The list is read once before anything is removed, so the returned count is the number of
     * guids stored at the start.
     */
    fun removeAllServer(): Int {
        val all = MmkvManager.decodeAllServerList()
        all.forEach { MmkvManager.removeServer(it) }
        return all.size
    }

    fun getString(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)

    /** Share links and subscription URLs of [text] (plain or base64), one a line. */
    private fun parseText(text: String): Pair<List<ProfileItem>, List<SubscriptionItem>> {
        // The decoded text is used only when it contains "://". Otherwise, or when decodeBase64
        // gives null, the raw text is kept, so a plain list of links that happens to decode as
        // base64 is still read as written.
        val body = ShareLinks.decodeBase64(text)?.takeIf { "://" in it } ?: text
        val profiles = mutableListOf<ProfileItem>()
        val subs = mutableListOf<SubscriptionItem>()
        body.lines().map { it.trim() }.forEach { line ->
            val scheme = line.substringBefore("://").lowercase()
            if (scheme == "http" || scheme == "https") {
                val uri = Uri.parse(line)
                // The name is the URL fragment, or the host when the fragment is missing or empty,
                // and the stored URL drops everything from the first '#'. Example: a line ending
                // in "#Home" is stored with remarks Home and without the "#Home" suffix.
                subs += SubscriptionItem(remarks = uri.fragment?.ifEmpty { null } ?: uri.host.orEmpty(), url = line.substringBefore('#'))
            } else {
                ShareLinks.parse(line)?.let { profiles += it }
            }
        }
        return profiles to subs
    }

    /** Stores [profiles] in [groupId], replacing its servers unless [append]. */
    private fun storeProfiles(profiles: List<ProfileItem>, groupId: String, append: Boolean) {
        // Returning on an empty list keeps an empty or failed parse from wiping the group, even
        // when append is false.
        if (profiles.isEmpty()) return
        // Without append, the group's old servers are removed first, so the group ends up holding
        // only this batch.
        if (!append) MmkvManager.removeServerViaSubid(groupId)
        // subscriptionId is set before encoding, so each profile is stored under groupId.
        profiles.forEach { it.subscriptionId = groupId; MmkvManager.encodeServerConfig("", it) }
    }

    /** Returns (configs imported, subscriptions imported). */
    suspend fun importBatchConfig(text: String?, groupId: String, append: Boolean): Pair<Int, Int> = withContext(Dispatchers.IO) {
        if (text.isNullOrBlank()) return@withContext 0 to 0
        val (profiles, subs) = parseText(text)
        // An empty groupId falls back to the built-in group.
        storeProfiles(profiles, groupId.ifEmpty { AppConfig.MYSUBSCRPTIONID }, append)
        // Subscription URLs found in the text are stored whatever groupId and append are.
        subs.forEach { MmkvManager.encodeSubscription("", it) }
        // The counts are the parsed list sizes.
        profiles.size to subs.size
    }

    /** Fetches [sub] (direct, then through the local HTTP proxy) and replaces its group's servers. */
    suspend fun updateConfigViaSub(sub: SubscriptionCache): SubscriptionUpdateResult = withContext(Dispatchers.IO) {
        val item = sub.subscription
        // Disabled or URL-less subscriptions are not fetched and count as skipped, not failed.
        if (!item.enabled || item.url.isBlank()) return@withContext SubscriptionUpdateResult(skipCount = 1)
        val headers = mutableMapOf<String, String>()
        // HttpUtil uses the 15000 as both the connect and the read timeout, so each phase may take
        // up to 15 seconds.
        var content = HttpUtil.getUrlContent(UrlContentRequest(item.url, 15000), headers)
        if (content.isNullOrEmpty()) {
            // Headers from the failed direct attempt are cleared, so the expiry is read only from
            // the response whose content is used.
            headers.clear()
            content = HttpUtil.getUrlContent(
                UrlContentRequest(
                    item.url, 15000, SettingsManager.getHttpPort(),
                    SettingsManager.getSocksUsername(), SettingsManager.getSocksPassword()
                ), headers
            )
        }
        // Only the profiles are used; subscription URLs inside downloaded content are ignored.
        val profiles = content?.let { parseText(it).first }.orEmpty()
        // A failed download, or content without one parsable link, counts as a failure and leaves
        // both the group's servers and the subscription record untouched.
        if (profiles.isEmpty()) return@withContext SubscriptionUpdateResult(failureCount = 1)
        storeProfiles(profiles, sub.guid, false)
        // HttpUtil stores header names in lower case, so this key matches whatever case the server
        // sent. Example: a header containing "expire=12345" gives 12345. A missing header, a
        // missing field or a number too large for Long give null, which is stored as 0.
        val expire = headers["subscription-userinfo"]?.let { Regex("expire=(\\d+)").find(it) }?.groupValues?.get(1)?.toLongOrNull()
        // The subscription is rewritten under its own guid; copy keeps every field except the
        // expiry and the update time.
        MmkvManager.encodeSubscription(sub.guid, item.copy(expire = expire ?: 0L, lastUpdated = System.currentTimeMillis()))
        SubscriptionUpdateResult(configCount = profiles.size, successCount = 1)
    }

    /** Updates every subscription with a URL; [reselectServer] also selects the first server when the selected one is gone. */
    suspend fun updateConfigViaSubAll(reselectServer: Boolean = false): SubscriptionUpdateResult {
        var total = SubscriptionUpdateResult()
        // Subscriptions are updated one after another. Those with a blank URL are filtered out
        // here and never reach the skip count; only disabled ones are counted as skipped.
        getSubscriptions().filter { it.subscription.url.isNotBlank() }.forEach {
            val r = updateConfigViaSub(it)
            total = SubscriptionUpdateResult(
                total.configCount + r.configCount, total.successCount + r.successCount,
                total.failureCount + r.failureCount, total.skipCount + r.skipCount
            )
        }
        if (reselectServer) {
            val all = MmkvManager.decodeAllServerList()
            // When the selection is null or no longer stored, the first stored server becomes
            // selected. With no servers left, the selection stays as it was.
            if (getSelectServer() !in all) all.firstOrNull()?.let { MmkvManager.setSelectServer(it) }
        }
        return total
    }

    /** Puts the share link of every non-custom server of [guids] on the clipboard, one a line; returns the count. */
    fun shareNonCustomConfigsToClipboard(guids: List<String>): Int {
        // Unknown guids and CUSTOM servers are dropped, so the count is of links actually
        // produced.
        val links = guids.mapNotNull { guid ->
            MmkvManager.decodeServerConfig(guid)?.takeIf { it.configType != EConfigType.CUSTOM }?.let { ShareLinks.toLink(it) }
        }
        // With nothing to share, the clipboard is left as it was.
        if (links.isNotEmpty()) {
            context.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText(null, links.joinToString("\n")))
        }
        return links.size
    }
}
