package online.talravex.app

import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the app's tests: Robolectric starts AngApplication, and with it WorkManager, before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /** WorkManager keeps its instance in static fields across tests; clear them so the next AngApplication can initialize it. */
    @After
    fun resetWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
