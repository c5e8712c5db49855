/*
 * Stored subscription records, plus pairs of a storage id with its subscription or server profile,
 * as listings return them.
 */
package online.talravex.app.dto.entities

data class SubscriptionItem(
    var remarks: String = "",
    var url: String = "",
    var enabled: Boolean = true,
    var addedTime: Long = System.currentTimeMillis(),
    var lastUpdated: Long = -1L,
    /** The provider's expiry in epoch seconds, stored by the subscription update; 0 when none is known. */
    var expire: Long = 0L,
)

/**
 * Pairs a subscription with its storage id, as MmkvManager.decodeSubscriptions returns it.
 */
data class SubscriptionCache(val guid: String, val subscription: SubscriptionItem)

data class ServersCache(val guid: String, val profile: ProfileItem)
