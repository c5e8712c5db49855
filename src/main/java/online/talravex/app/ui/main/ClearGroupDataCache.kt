/*
 * Empties the per-group data cache while holding cacheMutex, so the clear cannot interleave with
 * other updates made under that lock.
 */
package online.talravex.app.ui.main

import kotlinx.coroutines.sync.withLock

internal suspend fun MainViewModel.clearGroupDataCache() = cacheMutex.withLock { groupDataCache.clear() }
