package online.talravex.app

import online.talravex.app.ui.main.freeAccessResult
import org.junit.Assert.assertFalse
import org.junit.Test

class FreeAccessTest : AppTestBase() {
    @Test
    fun freeAccessIsNeverGranted() = assertFalse(freeAccessResult().granted)
}
