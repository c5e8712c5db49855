/*
 * Works as a runner, not a check. It launches one activity under Robolectric and writes what the
 * activity shows to files, so the UI can be inspected without a device. The class name comes from
 * the activity property, relative to the app package, and defaults to the main screen. The file
 * stem uses only its last segment, so ui.AboutActivity gives screen-AboutActivity.txt and
 * screen-AboutActivity.png.
 */
package online.talravex.app

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, not a test: `mvn -B test -Dtest=StartApp [-Dactivity=ui.AboutActivity]`.
 * Robolectric runs AngApplication and the activity; what it shows goes to target/screen-<activity>.txt
 * (the screen's texts) and target/screen-<activity>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val name = System.getProperty("activity") ?: "ui.main.MainActivity"
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName("online.talravex.app.$name") as Class<Activity>
        ActivityScenario.launch(activity).use {
            rule.waitForIdle()
            val out = File("target/screen-${name.substringAfterLast('.')}")
            // Using the unmerged tree with unlimited depth lists every node's text and semantics,
            // not only the merged ones.
            File("$out.txt").writeText(rule.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
            // PNG is lossless, so the quality argument of 100 has no effect. The stream is closed
            // after writing.
            File("$out.png").outputStream().use { png ->
                rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, png)
            }
            println("Shown: $out.txt and $out.png")
        }
    }
}
