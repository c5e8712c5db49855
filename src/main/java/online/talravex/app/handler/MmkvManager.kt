/*
 * Servers are kept as one JSON profile per guid plus one JSON guid list per group, and groups as
 * one JSON id list plus one record per id. The encoders mint a UUID when given an empty guid and
 * then append it to the owning list, so a save is two separate writes: the record, then the list.
 * Removal works top-down: a subscription drops its record and list entry, then each of its servers
 * together with its raw config and test delay. The decoders return null or an empty list for a
 * missing or unparsable value instead of throwing.
 */
package online.talravex.app.handler

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import online.talravex.app.AppConfig
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.dto.entities.RulesetItem
import online.talravex.app.dto.entities.SubscriptionCache
import online.talravex.app.dto.entities.SubscriptionItem
import online.talravex.app.util.JsonUtil
import online.talravex.app.util.Utils

/**
 * The app's storage over MMKV: settings in one store, everything else in the main store under the
 * keys built below (the one place that names them).
 */
object MmkvManager {
    /**
     * Looked up by id on every access rather than held in a field; multi-process mode lets the
     * app's other processes open the same store.
     */
    private val settingsStorage get() = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
    private val mainStorage get() = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)

    private const val KEY_SELECTED_SERVER = "selected_server"
    private const val KEY_SUBS_LIST = "subs_list"
    private const val KEY_ROUTING_RULESETS = "routing_rulesets"
    private fun profileKey(guid: String) = "profile_$guid"
    private fun rawKey(guid: String) = "raw_$guid"
    private fun delayKey(guid: String) = "delay_$guid"
    private fun serverListKey(subscriptionId: String) = "server_list_$subscriptionId"
    private fun subscriptionKey(subscriptionId: String) = "sub_$subscriptionId"

    /**
     * Gson type token for List<String>, needed because the element type is erased at runtime.
     */
    private val stringListType = object : TypeToken<List<String>>() {}.type

    //region settings
    fun decodeSettingsString(key: String, defaultValue: String? = null): String? =
        settingsStorage.decodeString(key, defaultValue)

    fun decodeSettingsBool(key: String, defaultValue: Boolean = false): Boolean =
        settingsStorage.decodeBool(key, defaultValue)

    /**
     * Returns MMKV's success flag for the write; a null value goes through the same call.
     */
    fun encodeSettings(key: String, value: String?): Boolean = settingsStorage.encode(key, value)

    fun encodeSettings(key: String, value: Boolean): Boolean = settingsStorage.encode(key, value)

    /** A Compose state of a boolean setting; every write goes straight to the setting. */
    @Composable
    fun rememberMmkvBool(key: String, defaultValue: Boolean = false): MutableState<Boolean> =
        remember(key) { MmkvBoolState(key, mutableStateOf(decodeSettingsBool(key, defaultValue))) }

    /**
     * Wraps a Compose state so that writes persist: assigning value first updates the state, which
     * triggers recomposition, and then writes the setting. Reads come only from the state, so the
     * setting is read once, when the state is remembered.
     */
    private class MmkvBoolState(private val key: String, private val state: MutableState<Boolean>) :
        MutableState<Boolean> by state {
        override var value: Boolean
            get() = state.value
            set(value) {
                state.value = value
                encodeSettings(key, value)
            }

        /**
         * Destructuring, as in val (on, setOn) = state, must go through the overriding setter; the
         * delegated component2 would write only the inner state and skip the write to storage.
         */
        override fun component2(): (Boolean) -> Unit = { value = it }
    }
    //endregion

    //region servers
    fun decodeServerConfig(guid: String): ProfileItem? =
        JsonUtil.fromJsonSafe(mainStorage.decodeString(profileKey(guid)), ProfileItem::class.java)

    /** Stores the profile; an empty guid makes a new one, appended to the profile's group. Returns the guid. */
    fun encodeServerConfig(guid: String, config: ProfileItem): String {
        // An empty guid gets a fresh UUID, so callers pass "" to create a profile and the stored
        // guid to update one.
        val key = guid.ifEmpty { Utils.getUuid() }
        mainStorage.encode(profileKey(key), JsonUtil.toJson(config))
        // A profile without a subscriptionId belongs to the built-in default group.
        val subscriptionId = config.subscriptionId.ifEmpty { AppConfig.MYSUBSCRPTIONID }
        val list = decodeServerList(subscriptionId)
        // Only a new guid is appended, so saving an existing profile again keeps its list position
        // and adds no duplicate.
        if (!list.contains(key)) {
            list.add(key)
            encodeServerList(list, subscriptionId)
        }
        return key
    }

    /**
     * Gives a new mutable list each call, empty when the key is missing or unparsable; callers can
     * edit it and hand it back to encodeServerList.
     */
    fun decodeServerList(subscriptionId: String): MutableList<String> =
        JsonUtil.fromJsonSafe<List<String>>(mainStorage.decodeString(serverListKey(subscriptionId)), stringListType)
            ?.toMutableList() ?: mutableListOf()

    fun encodeServerList(list: List<String>, subscriptionId: String) {
        mainStorage.encode(serverListKey(subscriptionId), JsonUtil.toJson(list))
    }

    /**
     * Concatenates the group lists in subscription order; the servers of a group whose record is
     * missing are skipped even if its list is still stored.
     */
    fun decodeAllServerList(): MutableList<String> =
        decodeSubscriptions().flatMapTo(mutableListOf()) { decodeServerList(it.guid) }

    fun removeServer(guid: String) {
        // The group is read from the stored profile, so this has to run before the profile key is
        // deleted below; an unknown guid falls back to the default group.
        val subscriptionId = decodeServerConfig(guid)?.subscriptionId.orEmpty().ifEmpty { AppConfig.MYSUBSCRPTIONID }
        val list = decodeServerList(subscriptionId)
        if (list.remove(guid)) encodeServerList(list, subscriptionId)
        // Clears the selection only when it points at this server.
        if (getSelectServer() == guid) mainStorage.removeValueForKey(KEY_SELECTED_SERVER)
        // Profile, raw config and test delay are deleted together, so nothing is left behind under
        // this guid.
        listOf(profileKey(guid), rawKey(guid), delayKey(guid)).forEach { mainStorage.removeValueForKey(it) }
    }

    fun removeServerViaSubid(subscriptionId: String) {
        // Iterates a decoded copy, while each removeServer call rereads and rewrites the stored
        // list one guid at a time; the list key is then dropped entirely.
        decodeServerList(subscriptionId).forEach { removeServer(it) }
        mainStorage.removeValueForKey(serverListKey(subscriptionId))
    }

    fun getSelectServer(): String? = mainStorage.decodeString(KEY_SELECTED_SERVER)

    fun setSelectServer(guid: String) {
        mainStorage.encode(KEY_SELECTED_SERVER, guid)
    }

    /** Delay of the last test in ms: 0 untested, below 0 failed. */
    fun encodeServerTestDelay(guid: String, delayMillis: Long) {
        mainStorage.encode(delayKey(guid), delayMillis)
    }

    /**
     * A missing key reads as 0, which means untested.
     */
    fun decodeServerTestDelay(guid: String): Long = mainStorage.decodeLong(delayKey(guid), 0L)

    fun encodeServerRaw(guid: String, config: String) {
        mainStorage.encode(rawKey(guid), config)
    }

    fun decodeServerRaw(guid: String): String? = mainStorage.decodeString(rawKey(guid))
    //endregion

    //region subscriptions
    private fun decodeSubsList(): MutableList<String> =
        JsonUtil.fromJsonSafe<List<String>>(mainStorage.decodeString(KEY_SUBS_LIST), stringListType)
            ?.toMutableList() ?: mutableListOf()

    fun encodeSubsList(guids: List<String>) {
        mainStorage.encode(KEY_SUBS_LIST, JsonUtil.toJson(guids))
    }

    /**
     * Ids without a stored record are dropped, so the result can be shorter than the stored id
     * list.
     */
    fun decodeSubscriptions(): List<SubscriptionCache> =
        decodeSubsList().mapNotNull { id -> decodeSubscription(id)?.let { SubscriptionCache(id, it) } }

    fun decodeSubscription(subscriptionId: String): SubscriptionItem? =
        JsonUtil.fromJsonSafe(mainStorage.decodeString(subscriptionKey(subscriptionId)), SubscriptionItem::class.java)

    /** Stores the subscription; an empty guid makes a new one at the end of the list. Returns the id. */
    fun encodeSubscription(guid: String, subItem: SubscriptionItem): String {
        // Same create-or-update rule as encodeServerConfig, applied to the subscription id list.
        val key = guid.ifEmpty { Utils.getUuid() }
        mainStorage.encode(subscriptionKey(key), JsonUtil.toJson(subItem))
        val list = decodeSubsList()
        if (!list.contains(key)) {
            list.add(key)
            encodeSubsList(list)
        }
        return key
    }

    fun removeSubscription(subscriptionId: String) {
        mainStorage.removeValueForKey(subscriptionKey(subscriptionId))
        // List minus removes only the first occurrence of the id.
        encodeSubsList(decodeSubsList() - subscriptionId)
        // Runs last, after the record and the id are gone; this removes every server of the group
        // and then its server list.
        removeServerViaSubid(subscriptionId)
    }
    //endregion

    //region routing
    fun decodeRoutingRulesets(): MutableList<RulesetItem> =
        JsonUtil.fromJsonSafe<List<RulesetItem>>(
            mainStorage.decodeString(KEY_ROUTING_RULESETS),
            object : TypeToken<List<RulesetItem>>() {}.type
        )?.toMutableList() ?: mutableListOf()

    /**
     * Rules are stored as one JSON array; list position is the index SettingsManager uses to read,
     * replace and remove a rule.
     */
    fun encodeRoutingRulesets(rulesets: List<RulesetItem>) {
        mainStorage.encode(KEY_ROUTING_RULESETS, JsonUtil.toJson(rulesets))
    }
    //endregion
}
