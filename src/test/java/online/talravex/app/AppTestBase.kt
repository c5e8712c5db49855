/*
 * After each test, the WorkManager singletons are cleared through reflection so that the next
 * test's application can initialize WorkManager again. awaitMain lets subclasses wait for work
 * that was posted to the paused main looper.
 */
package online.talravex.app

import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Base of the app's tests: Robolectric starts AngApplication, and with it WorkManager, before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /** WorkManager keeps its instance in static fields across tests; clear them so the next AngApplication can initialize it. */
    @After
    fun resetWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // Both fields are static, so null is passed as the receiver to set.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper until [cond] holds, for 10 s at most. */
    protected fun awaitMain(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each round sleeps 5 ms and then idles the looper, so the loop polls at most about 2000
        // times before check throws IllegalStateException.
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            // Idling runs everything queued on the main looper. This is how posted UI and state
            // updates become visible to cond.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
