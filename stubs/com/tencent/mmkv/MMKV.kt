/*
 * Stand-in for com.tencent.mmkv.MMKV. The served MMKV library calls a native library built for
 * Android devices, which cannot load in a JVM host such as Robolectric, so the app compiles against
 * and runs this small replacement. It keeps only the calls the app makes and persists each store
 * for real in the SharedPreferences file "mmkv_<id>".
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val id: String) {
    private val prefs: SharedPreferences
        get() = requireNotNull(appContext) { "MMKV.initialize was not called" }
            .getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    fun encode(key: String, value: String?): Boolean =
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun removeValueForKey(key: String) {
        prefs.edit().remove(key).commit()
    }

    companion object {
        const val MULTI_PROCESS_MODE = 2
        private var appContext: Context? = null

        /** Binds the stores to the application's storage; returns the root directory, as MMKV does. */
        fun initialize(context: Context): String {
            appContext = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        /**
         * The mode argument is ignored, so every store is a plain SharedPreferences file in this
         * stub, unlike MMKV, which opens stores for cross-process access under MULTI_PROCESS_MODE.
         */
        fun mmkvWithID(mmapID: String, mode: Int = MULTI_PROCESS_MODE): MMKV = MMKV(mmapID)
    }
}
