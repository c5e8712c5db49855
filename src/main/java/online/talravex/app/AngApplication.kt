/*
 * Sets up process-wide services at startup. The static application reference is filled in
 * attachBaseContext, which runs before onCreate. onCreate then initializes MMKV storage,
 * WorkManager with a fixed background process name, settings and the theme, in that order.
 */
package online.talravex.app

import android.app.Application
import android.content.Context

import androidx.work.Configuration
import androidx.work.WorkManager

import com.tencent.mmkv.MMKV

import online.talravex.app.handler.SettingsManager
import online.talravex.app.ui.compose.ThemeManager

class AngApplication : Application() {
    companion object {
        /**
         * Reading this lateinit property before attachBaseContext has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: AngApplication
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        application = this
    }

    private val workManagerConfiguration: Configuration = Configuration.Builder()
        .setDefaultProcessName("online.talravex.app.fdroid:bg")
        .build()

    override fun onCreate() {
        super.onCreate()

        MMKV.initialize(this)

        // Initialize WorkManager with the custom configuration
        WorkManager.initialize(this, workManagerConfiguration)

        // Initialize SettingsManager
        SettingsManager.initApp(this)

        // Initialize theme
        ThemeManager.refresh()
    }
}
