/*
 * Robolectric tests of the main screen, driven through its Compose UI and its MainViewModel. Each
 * test seeds servers and subscriptions directly into MmkvManager and launches MainActivity. It
 * then acts through menus, the clipboard, search and touch gestures, and checks the latest toast,
 * the stored server order and the view model state. launch must run before menu, await or vm are
 * used, because it captures the view model and waits for the first page. For subscription updates,
 * a small socket-based HTTP responder answers on a loopback port, and a URL on port 1 is used as a
 * failing subscription.
 */
package online.talravex.app

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Base64
import kotlin.concurrent.thread
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import online.talravex.app.AppConfig.MYSUBSCRPTIONID
import online.talravex.app.dto.SubscriptionUpdateResult
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.dto.entities.SubscriptionItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.TrafficStatsHub
import online.talravex.app.ui.main.MainActivity
import online.talravex.app.ui.main.importConfigViaSub
import online.talravex.app.ui.main.MainViewModel
import online.talravex.app.ui.main.prepareAutoConnectUpdate
import online.talravex.app.ui.main.syncSubscriptionsResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTestBase() {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)
    private lateinit var vm: MainViewModel

    /**
     * Stores a Trojan profile in the given group and returns the id it was saved under, then
     * records its test delay. j15 shows that a delay of -1 counts as invalid and 0 does not, and
     * j16 sorts on these values.
     */
    private fun server(name: String, sub: String = MYSUBSCRPTIONID, delay: Long = 0, host: String = "$name.example") =
        MmkvManager.encodeServerConfig("", ProfileItem(EConfigType.TROJAN, sub, name, host, "443", "pw"))
            .also { MmkvManager.encodeServerTestDelay(it, delay) }

    private fun sub(name: String, url: String) = MmkvManager.encodeSubscription("", SubscriptionItem(name, url))

    /**
     * Returns the group's server remarks in stored order. The !! fails the test if a listed id has
     * no profile.
     */
    private fun names(group: String = MYSUBSCRPTIONID) =
        MmkvManager.decodeServerList(group).map { MmkvManager.decodeServerConfig(it)!!.remarks }

    /**
     * awaitMain pumps the looper until the condition holds. waitForIdle then lets Compose finish
     * recomposing, so later node lookups see the new state.
     */
    private fun await(cond: () -> Boolean) {
        awaitMain(cond)
        rule.waitForIdle()
    }

    /**
     * Formats the expected toast text with args, for example title_import_config_count with 5, and
     * waits until the latest toast equals it.
     */
    private fun awaitToast(id: Int, vararg args: Any) = app.getString(id, *args).let { await { ShadowToast.getTextOfLatestToast() == it } }

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { s ->
        s.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        // Waits for initialPageReady so that later assertions and clicks see the loaded groups and
        // servers.
        await { vm.initialPageReady.isCompleted }
    }

    /**
     * Opens a toolbar menu found by the icon's content description, then clicks an item by its
     * text.
     */
    private fun menu(icon: Int, item: Int) {
        rule.onNodeWithContentDescription(app.getString(icon)).performClick()
        rule.onNodeWithText(app.getString(item)).performClick()
    }

    private fun importClip(text: String) {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        menu(R.string.acc_add, R.string.menu_item_import_config_clipboard)
    }

    @Test
    fun j9_tabsAndListsLoadBuiltInFirstSelectionKept() {
        val subId = sub("Sub", "https://sub.example/s")
        // The stored subscription list puts Sub first, but the tabs asserted below have the
        // built-in group first.
        MmkvManager.encodeSubsList(listOf(subId, MYSUBSCRPTIONID))
        server("alpha")
        val beta = server("beta", subId)
        launch().use {
            assertEquals(listOf(MYSUBSCRPTIONID, subId), vm.uiState.value.groups.map { it.id })
            rule.onNodeWithText("alpha").assertExists()
            rule.onNodeWithText("Sub").performClick()
            // Switching tabs loads that group's servers asynchronously, hence the wait before
            // clicking beta.
            await { vm.currentServers().map { it.guid } == listOf(beta) }
            rule.onNodeWithText("beta").performClick()
            assertEquals(beta, MmkvManager.getSelectServer())
        }
        // This second launch is left open and checks that the chosen tab and server were persisted
        // and restored, not merely kept in memory.
        launch()
        assertEquals(subId, vm.uiState.value.selectedGroupId)
        assertEquals(beta, vm.uiState.value.selectServer)
        rule.onNodeWithText("beta").assertExists()
    }

    @Test
    fun j10_importLinksAndSubscriptionFromClipboard() {
        // A VMess link carries this JSON in Base64. The other links are in URI form.
        val vmess = """{"v":"2","ps":"vm","add":"vm.example","port":"443","id":"a1b2","net":"tcp"}"""
        launch()
        importClip(listOf(
            "vmess://" + Base64.getEncoder().encodeToString(vmess.toByteArray()),
            "vless://a1b2@vl.example:443?encryption=none&security=tls#vl",
            "ss://" + Base64.getUrlEncoder().encodeToString("aes-256-gcm:pw".toByteArray()) + "@ss.example:8388#ss",
            "trojan://pw@tr.example:443#tr",
            "hysteria2://pw@hy.example:443#hy",
            "https://sub.example/path#MySub"
        ).joinToString("\n"))
        // The clipboard holds six lines. Five are server links. The https URL becomes a
        // subscription rather than a server, so the toast counts 5.
        awaitToast(R.string.title_import_config_count, 5)
        assertEquals(listOf("vm", "vl", "ss", "tr", "hy"), names())
        assertEquals(
            listOf(EConfigType.VMESS, EConfigType.VLESS, EConfigType.SHADOWSOCKS, EConfigType.TROJAN, EConfigType.HYSTERIA2),
            MmkvManager.decodeServerList(MYSUBSCRPTIONID).map { MmkvManager.decodeServerConfig(it)!!.configType }
        )
        // drop(1) skips the built-in subscription that is stored first, leaving only the one
        // imported from the URL.
        assertEquals(listOf("https://sub.example/path"), MmkvManager.decodeSubscriptions().drop(1).map { it.subscription.url })
        // The UI state catches up asynchronously: two tabs (the built-in group and the new
        // subscription) and five servers in the current one.
        await { vm.uiState.value.groups.size == 2 && vm.currentServers().size == 5 }

        // Text containing no link produces the failure toast instead of an import count.
        importClip("nothing to import here")
        awaitToast(R.string.toast_failure)
    }

    @Test
    fun j11_updateSubscriptionsReplacesServersAndCountsFailure() {
        // The subscription body is Base64 of two Trojan links separated by a newline.
        val links = Base64.getEncoder().encodeToString("trojan://pw@n1.example:443#n1\ntrojan://pw@n2.example:443#n2".toByteArray())
        // Port 0 picks a free port. The backlog is 5, and the socket is bound to loopback only.
        val http = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            // runCatching ends the accept loop quietly when http.close() below makes accept throw.
            runCatching {
                while (true) http.accept().use { s ->
                    val reader = s.getInputStream().bufferedReader()
                    // Reads and discards the request line and headers up to the blank line, then
                    // answers with the same fixed response.
                    while (reader.readLine().orEmpty().isNotEmpty()) Unit
                    // Content-Length equals the ASCII body length. The expire header is sent so
                    // that the subscriptionExpired state can be checked after the update.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSubscription-Userinfo: expire=1\r\nContent-Length: ${links.length}\r\n" +
                        "Connection: close\r\n\r\n$links").toByteArray())
                }
            }
        }
        // okSub points at the local responder. downSub points at port 1, where the fetch is
        // expected to fail.
        val okId = sub("okSub", "http://127.0.0.1:${http.localPort}/s")
        val downId = sub("downSub", "http://127.0.0.1:1/s")
        // This existing server in okSub is expected to be replaced by the two fetched ones.
        server("old", okId)
        launch()
        rule.onNodeWithText("okSub").performClick()
        menu(R.string.acc_more, R.string.title_sub_update)
        // Compare these arguments with the single failing update below, which gives 0, 0, 1, 0.
        // Here, 2 and 1 come from okSub's two servers and its one success, and the third argument,
        // 1, is downSub's failure.
        awaitToast(R.string.title_update_subscription_result, 2, 1, 1, 0)
        // Closing the socket ends the responder thread.
        http.close()
        assertEquals(listOf("n1", "n2"), names(okId))
        // The view model updates after storage does, so this waits for the expiry flag and the two
        // new servers.
        await { vm.uiState.value.subscriptionExpired && vm.currentServers().size == 2 }
        // One subscription alone: only it is fetched and counted.
        runBlocking { vm.importConfigViaSub(downId) }
        awaitToast(R.string.title_update_subscription_result, 0, 0, 1, 0)
    }

    @Test
    fun j12_exportAllLinksImportBackEqual() {
        // Both profiles are filled out in detail, so equality after the export and import round
        // trip covers every field set here.
        val items = listOf(
            ProfileItem(EConfigType.VLESS, MYSUBSCRPTIONID, "v", "v.example", "443", "id-1", method = "none", network = "ws",
                host = "h.example", path = "/p", security = "tls", sni = "s.example", fingerPrint = "chrome", alpn = "h2"),
            ProfileItem(EConfigType.SHADOWSOCKS, MYSUBSCRPTIONID, "s", "s.example", "8388", "pw", "aes-128-gcm")
        )
        items.forEach { MmkvManager.encodeServerConfig("", it) }
        launch()
        menu(R.string.acc_more, R.string.title_export_all)
        awaitToast(R.string.title_export_config_count, 2)
        // The group is emptied first, so the import must rebuild both profiles from the exported
        // text alone.
        MmkvManager.removeServerViaSubid(MYSUBSCRPTIONID)
        // Export put all the links on the clipboard as one text item. That text is set again and
        // imported from the add menu.
        importClip(clipboard.primaryClip!!.getItemAt(0).text.toString())
        await { MmkvManager.decodeServerList(MYSUBSCRPTIONID).size == 2 }
        // The re-imported profiles must equal the originals, in the same order.
        assertEquals(items, MmkvManager.decodeServerList(MYSUBSCRPTIONID).map { MmkvManager.decodeServerConfig(it) })
    }

    @Test
    fun j13_deleteAllRemovesTheFilteredServers() {
        server("alpha")
        server("beta")
        launch()
        rule.onNodeWithContentDescription(app.getString(R.string.acc_search)).performClick()
        // The keyword "alp" filters the list down to alpha, and delete all then removes only the
        // filtered servers.
        rule.onNode(hasSetTextAction()).performTextInput("alp")
        menu(R.string.acc_more, R.string.title_del_all_config)
        awaitToast(R.string.title_del_config_count, 1)
        assertEquals(listOf("beta"), names())
        // Leaving search clears the keyword, so the remaining server is listed again.
        rule.onNodeWithContentDescription(app.getString(R.string.acc_back)).performClick()
        await { vm.keywordFilter.isEmpty() && vm.currentServers().size == 1 }
    }

    @Test
    fun j14_deleteDuplicatesKeepsFirst() {
        // a and b differ only in remarks, which makes them duplicates. The first one stored is
        // kept.
        server("a", host = "same.example")
        server("b", host = "same.example")
        server("c")
        launch()
        menu(R.string.acc_more, R.string.title_del_duplicate_config)
        awaitToast(R.string.title_del_duplicate_config_count, 1)
        assertEquals(listOf("a", "c"), names())
    }

    @Test
    fun j15_deleteInvalidRemovesFailedTests() {
        // Only the server with delay -1 is removed. The untested (0) and fast servers stay, in
        // their original order.
        server("failed", delay = -1)
        server("untested")
        server("fast", delay = 50)
        launch()
        menu(R.string.acc_more, R.string.title_del_invalid_config)
        awaitToast(R.string.title_del_config_count, 1)
        assertEquals(listOf("untested", "fast"), names())
    }

    @Test
    fun j16_sortByTestResultsFastestFirstPerGroup() {
        // The sort puts measured delays in ascending order, then failed (-1), then untested (0).
        // Stored as 300, -1, 0, 100, this group becomes 100, 300, -1, 0. The Sub group is sorted
        // on its own, to 10 then 20.
        listOf("slow" to 300L, "failed" to -1L, "untested" to 0L, "fast" to 100L).forEach { server(it.first, delay = it.second) }
        val subId = sub("Sub", "https://sub.example/s")
        server("s20", subId, 20)
        server("s10", subId, 10)
        launch()
        menu(R.string.acc_more, R.string.title_sort_by_test_results)
        await { vm.currentServers().map { it.profile.remarks } == listOf("fast", "slow", "failed", "untested") }
        assertEquals(listOf("fast", "slow", "failed", "untested"), names())
        assertEquals(listOf("s10", "s20"), names(subId))
    }

    @Test
    fun j17_moveIsPersisted() {
        val (a, b, c) = listOf("a", "b", "c").map { server(it) }
        launch()
        // Long press on "c", then drag it above "a".
        rule.onNodeWithText("c").performTouchInput {
            down(center)
            // Holding for 1000 ms before moving makes the press a long press, which starts the
            // drag.
            advanceEventTime(1000)
            // Ten moves, each a quarter of the touched node's height, carry the node 2.5 of its
            // heights upward in total.
            repeat(10) { moveBy(Offset(0f, -height / 4f)) }
            up()
        }
        // The new order must reach storage, not only the list on screen.
        await { MmkvManager.decodeServerList(MYSUBSCRPTIONID) == listOf(c, a, b) }
        assertEquals(listOf(c, a, b), vm.currentServers().map { it.guid })
    }

    @Test
    fun j18_trafficMessageReachesUiStateAndTrafficLine() {
        launch()
        // The connection and one tick are fed straight to TrafficStatsHub, with no connection
        // actually running.
        TrafficStatsHub.onConnected(app, "x")
        TrafficStatsHub.onTick(app, upBps = 1000.0, downBps = 250000.0, deltaBytes = 4096L)
        // sessionStartMs turns positive once the view model has received the connected message.
        await { vm.uiState.value.sessionStartMs > 0 }
        // The rates are kept as given, 250000 down and 1000 up. The 4096-byte delta counts toward
        // both the session total and today's total.
        with(vm.uiState.value) { assertEquals(listOf(250000L, 1000L, 4096L, 4096L), listOf(down, up, session, today)) }
        // Worked conversion: 250000 B/s x 8 = 2,000,000 bit/s, shown as 2,0 Mbit/s. 1000 B/s x 8 =
        // 8 Kbit/s. 4096 B = 4 KB. The decimal comma and the unit words follow the resources in
        // use.
        rule.onNodeWithText("↓ 2,0 Мбит/с  ↑ 8 Кбит/с  Σ 4 КБ").assertExists()
    }

    @Test
    fun j19_wrappersReturnUpdateAllResultAndReselect() {
        sub("downSub", "http://127.0.0.1:1/s")
        // This is the only server, so reselection must pick it.
        val only = server("only")
        launch()
        val failed = SubscriptionUpdateResult(failureCount = 1)
        // Both wrappers return the update result. downSub's failed fetch gives failureCount 1,
        // with every other field at its default.
        assertEquals(failed, runBlocking { vm.prepareAutoConnectUpdate() })
        // prepareAutoConnectUpdate also leaves a server selected, here the only one.
        assertEquals(only, MmkvManager.getSelectServer())
        assertEquals(failed, runBlocking { vm.syncSubscriptionsResult() })
    }
}
