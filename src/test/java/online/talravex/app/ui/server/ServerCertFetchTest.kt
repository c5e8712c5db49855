/*
 * Tests fetching a server's TLS certificate from the profile editor. Each test instance generates
 * an EC key with keytool and records the lowercase hex SHA-256 of the certificate's DER bytes. It
 * then serves TLS on an ephemeral loopback port through a daemon loop that completes a handshake
 * and waits for one byte. The tests cover three cases. The list save button must put the hash into
 * the form. The button must be enabled again after recreation while a fetch hangs. The
 * ServerScreen overload must toast either an error for an empty address or the hash itself.
 */
package online.talravex.app.ui.server

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import online.talravex.app.AppTestBase
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.compose.AppTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/** Fetching a server's TLS certificate from the editors, against a self-signed server on 127.0.0.1. */
class ServerCertFetchTest : AppTestBase() {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private fun label(id: Int) = ctx.getString(id)

    // A fresh key and self-signed certificate, made by the JDK's keytool, served on an ephemeral port.
    private val pass = "changeit".toCharArray()
    /**
     * JUnit builds a new instance per test, so each test gets its own key and server. keytool's
     * exit code is not checked here; a failed run surfaces when load reads the file.
     */
    private val store = KeyStore.getInstance("PKCS12").apply {
        val file = File.createTempFile("cert", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "s", "-keyalg", "EC",
            "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore", file.path,
            "-storepass", String(pass), "-keypass", String(pass)
        ).start().waitFor()
        file.inputStream().use { load(it, pass) }
    }
    /**
     * Two lowercase hex digits per byte of the encoded certificate make a 64-character string. The
     * tests expect the app to show or toast exactly this string.
     */
    private val sha256 = MessageDigest.getInstance("SHA-256").digest(store.getCertificate("s").encoded)
        .joinToString("") { "%02x".format(it) }
    private val server = SSLContext.getInstance("TLS").apply {
        // Only key managers are given, since the server just presents its certificate.
        init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, pass) }.keyManagers, null, null)
    }.serverSocketFactory.createServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).also { socket ->
        thread(isDaemon = true) {
            // stop closes the socket, which makes accept throw and ends the loop. The 5 s read
            // timeout bounds how long one connection can hold the thread after its handshake.
            while (!socket.isClosed) runCatching {
                (socket.accept() as SSLSocket).use { it.soTimeout = 5000; it.startHandshake(); it.inputStream.read() }
            }
        }
    }

    @After fun stop() = server.close()

    // The certificate arrives through the main looper, which Compose's waitUntil does not run.
    private fun clickForToast(node: SemanticsNodeInteraction): String? {
        // Earlier toasts are cleared so the wait below sees only this click's result.
        ShadowToast.reset()
        node.performClick()
        // The main looper is idled on every poll for up to 10 s. waitUntil throws on timeout, so a
        // result that never arrives fails the test.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun listSaveButtonPinsTheCertificate() {
        // The profile points at the local TLS server with tls security, so the fetch can connect
        // and read the certificate.
        val profile = ProfileItem(EConfigType.VLESS, server = "127.0.0.1", serverPort = server.localPort.toString(), security = "tls")
        val guid = MmkvManager.encodeServerConfig("", profile)
        ActivityScenario.launch<ServerActivity>(Intent(ctx, ServerActivity::class.java).putExtra("guid", guid))
        val saveLabel = label(R.string.server_lab_save_button)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(saveLabel))
        assertEquals(label(R.string.toast_fetch_cert_sha256_success), clickForToast(compose.onNodeWithText(saveLabel)))
        // Scrolling to a node with the hash as its text fails if the form does not show it, so
        // this is the check that the hash was pinned.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(sha256))
    }

    @Test
    fun fetchButtonIsFreeAgainAfterRecreation() {
        // The backlog lets the connection complete without accept. Because nothing is sent, the
        // TLS handshake waits and the fetch stays in flight.
        val silent = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) // takes the connection, never answers
        val profile = ProfileItem(EConfigType.VLESS, server = "127.0.0.1", serverPort = silent.localPort.toString(), security = "tls")
        val guid = MmkvManager.encodeServerConfig("", profile)
        val scenario = ActivityScenario.launch<ServerActivity>(Intent(ctx, ServerActivity::class.java).putExtra("guid", guid))
        val save = hasText(label(R.string.server_lab_save_button))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(save)
        // The button is disabled while its fetch is pending.
        compose.onNode(save).performClick().assertIsNotEnabled()
        // The activity is rebuilt while the fetch still hangs. The new instance's button must not
        // inherit the in-flight state.
        scenario.recreate()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(save)
        compose.onNode(save).assertIsEnabled()
        silent.close()
    }

    @Test
    fun formOverloadToastsTheCertificate() {
        // An empty VLESS profile is stored, so the form starts with no address or port.
        val guid = MmkvManager.encodeServerConfig("", ProfileItem(EConfigType.VLESS))
        // ServerScreen is hosted directly in a plain ComponentActivity to test the overload that
        // takes only configId.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AppTheme { ServerScreen(configId = guid) } }
        val streamSecurity = label(R.string.server_lab_stream_security)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(streamSecurity))
        compose.onNodeWithText(streamSecurity).performClick()
        // Choosing tls is what reveals the certificate fetch button located below.
        compose.onNodeWithText("tls").performClick()
        val fetch = hasContentDescription(label(R.string.settings_tls_fetch))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(fetch)
        // With no address filled in, the fetch refuses with the no-valid-config toast instead of
        // connecting.
        assertEquals(label(R.string.msg_no_valid_config), clickForToast(compose.onNode(fetch)))

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label(R.string.server_lab_address)))
        compose.onNodeWithText(label(R.string.server_lab_address)).performTextInput("127.0.0.1")
        compose.onNodeWithText(label(R.string.server_lab_port)).performTextInput(server.localPort.toString())
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(fetch)
        // On success this overload toasts the hash itself rather than a success message.
        assertEquals(sha256, clickForToast(compose.onNode(fetch)))
    }
}
