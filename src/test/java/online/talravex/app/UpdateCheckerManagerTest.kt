/*
 * Runs the app's update check end to end through a local HTTPS proxy. A self-signed certificate is
 * made for the update host, and the app's HTTP port setting is pointed at a loopback server
 * socket. Each CONNECT to that host is then turned into a server-side TLS session that answers
 * with whatever JSON `body` holds at that moment. The default HTTPS socket factory is swapped to
 * one that trusts the certificate and is restored in finally, together with closing the proxy. Two
 * drawer checks cover the newer-version and latest-version toasts. A direct call with a non-JSON
 * body then expects a false result.
 */
package online.talravex.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import online.talravex.app.dto.CheckUpdateResult
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.handler.UpdateCheckerManager
import online.talravex.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

/** The update host cannot be reached directly, so the drawer's check answers through a local HTTP proxy (CONNECT + TLS). */
class UpdateCheckerManagerTest : AppTestBase() {
    /**
     * The rule is empty because ActivityScenario launches the activity itself; the rule only gives
     * access to its Compose tree.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val pass = "changeit"
    @Volatile private var body = ""

    @Test
    fun drawerChecksForUpdateThroughLocalProxy() {
        val ssl = tlsFor("app-updates.example")
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        MmkvManager.encodeSettings("pref_http_port", server.localPort.toString())
        // This confirms the stored string is read back as this port before the app depends on it
        // to reach the proxy.
        assertEquals(server.localPort, SettingsManager.getHttpPort())
        // Connections are served one at a time on this daemon thread. A failure inside serve is
        // swallowed so the loop keeps going. Closing the server makes accept throw, which ends the
        // loop.
        thread(isDaemon = true) { while (true) { val s = runCatching { server.accept() }.getOrNull() ?: break; runCatching { serve(s, ssl) } } }
        val saved = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                // The body is set before the click because serve reads it only when it writes the
                // response.
                body = """{"version":"1.0.31","notes":"Fixes","downloadUrl":"https://app-updates.example/dl/app.apk"}"""
                assertEquals(app.getString(R.string.update_new_version_found, "1.0.31"), checkFromDrawer())
                body = """{"version":"1.0.30","notes":"Same"}"""
                assertEquals(app.getString(R.string.update_already_latest_version), checkFromDrawer())
            }
            body = "<html>not json"
            // This call runs after the activity scenario is closed. A body that is not JSON must
            // yield CheckUpdateResult(false) instead of throwing.
            assertEquals(CheckUpdateResult(false), runBlocking { UpdateCheckerManager.checkForUpdate() })
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(saved)
            server.close()
        }
    }

    /** Runs the drawer's update check; the toast that follows "checking". */
    private fun checkFromDrawer(): String {
        // Counting starts from zero so that the wait below sees only this check's toasts.
        ShadowToast.reset()
        rule.onNodeWithContentDescription(app.getString(R.string.acc_open_menu)).performClick()
        rule.onNodeWithText(app.getString(R.string.update_check_for_update)).performClick()
        // Two toasts are expected: a "checking" toast and then the result. The helper waits for
        // the second and returns its text.
        awaitMain { ShadowToast.shownToastCount() == 2 }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun serve(socket: Socket, ssl: SSLContext) = socket.use {
        val out = socket.getOutputStream()
        // Any other request gets a 403 and the socket closes. This includes other hosts, other
        // ports, or a plain request that is not a CONNECT. The trailing space pins the port
        // exactly.
        if (!readHead(socket.getInputStream()).startsWith("CONNECT app-updates.example:443 ")) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray())
            return@use
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        // TLS is layered over the already-connected tunnel socket. autoClose is true, so closing
        // tls also closes the raw socket.
        val tls = ssl.socketFactory.createSocket(socket, "127.0.0.1", socket.port, true) as SSLSocket
        // The socket takes the server side of the handshake, presenting the self-signed
        // certificate to the app.
        tls.useClientMode = false
        tls.use {
            // The tunnelled request head is read and discarded, so every path gets the same body.
            readHead(tls.inputStream)
            val bytes = body.toByteArray()
            // Content-Length counts bytes, not characters, so multi-byte text in the body would
            // still be framed correctly.
            tls.outputStream.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray() + bytes)
            tls.outputStream.flush()
        }
    }

    private fun readHead(input: InputStream): String {
        val head = StringBuilder()
        // The head is read one byte at a time until the blank line that ends it. End of stream
        // breaks out early. Each byte is cast straight to a char, so only ASCII heads read
        // correctly.
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: break)
        return head.toString()
    }

    /** A self-signed certificate for the host, made with the JDK's keytool; the context both serves and trusts it. */
    private fun tlsFor(host: String): SSLContext {
        // Only the unique temporary name is kept. The file is deleted so that keytool creates the
        // keystore at that path itself.
        val file = File.createTempFile("proxy", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // The SAN DNS entry carries the host name that HTTPS hostname checks compare against. The
        // certificate is valid for 2 days.
        val proc = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=$host", "-ext", "san=dns:$host", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", pass, "-keypass", pass
        ).redirectErrorStream(true).start()
        // keytool's combined output is the assertion message, so a failed key generation shows
        // why.
        assertEquals(proc.inputStream.bufferedReader().readText(), 0, proc.waitFor())
        val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, pass.toCharArray()) } }
        file.delete()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, pass.toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        // One store serves as both key and trust material: the proxy presents the certificate, and
        // clients using this context accept it.
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
    }
}
