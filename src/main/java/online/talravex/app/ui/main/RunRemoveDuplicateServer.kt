/*
 * Removes servers whose profile repeats an earlier server's duplicate identity, keeping the first
 * occurrence, then rebuilds the group tabs and reports how many were removed.
 */
package online.talravex.app.ui.main

import java.util.concurrent.CancellationException
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.extension.isComplexType
import online.talravex.app.util.LogUtil

internal fun MainViewModel.runRemoveDuplicateServer() {
    try {
        val identities = HashSet<ProfileItem>()
        val duplicateGuids = currentServers().mapNotNull { server ->
            val profile = server.profile
            // Complex config types are skipped here, so they are never removed as duplicates.
            if (profile.configType.isComplexType()) {
                return@mapNotNull null
            }
            val identity = profile.duplicateIdentity()
            // HashSet.add returns false for an identity already seen: with identities A, B, A only
            // the third server's guid is collected.
            if (!identities.add(identity)) server.guid else null
        }

        duplicateGuids.forEach { guid ->
            dataSource.removeServer(guid)
        }

        setupGroupTab(true)
        toast(dataSource.getString(R.string.title_del_duplicate_config_count, duplicateGuids.size))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LogUtil.e("online.talravex.app.fdroid", "Delete duplicate failed", e)
        toastError(R.string.toast_failure)
    }
}
