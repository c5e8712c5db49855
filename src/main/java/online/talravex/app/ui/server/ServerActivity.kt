/*
 * Edits or creates one server profile through a Jetpack Compose form and stores it. ServerActivity
 * reads the intent extras, loads the stored ProfileItem through MmkvManager or builds a fresh one,
 * and hands custom configs to ServerCustomConfigActivity. For every other type it shows
 * ServerScreen with save, back and delete callbacks. ServerScreen keeps each editable field in its
 * own saveable MutableState and passes those same state objects to the top bar and to
 * serverListItems, so every row writes the shared states and the save click reads their current
 * values. Saving runs serverScreenBuildProfileItem, which copies initialConfig with the edited
 * values and nulls the fields of other protocols. ServerActivity.save then checks address and port
 * before encoding the profile and finishing, while a second ServerScreen overload keyed by
 * configId lays out a similar form on its own remembered states and can fetch the server's TLS
 * certificate.
 */
package online.talravex.app.ui.server

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.talravex.app.AppConfig
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.enums.NetworkType
import online.talravex.app.extension.nullIfBlank
import online.talravex.app.extension.toast
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.handler.V2rayConfigManager
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.DeleteConfirmDialog
import online.talravex.app.ui.compose.FormDropdownField
import online.talravex.app.ui.compose.FormTextField
import online.talravex.app.ui.compose.SettingsSwitchItem
import online.talravex.app.ui.compose.verticalScrollbar
import online.talravex.app.util.ToastUtil
import online.talravex.app.util.Utils

/**
 * Server profile editor screen: holds the editable state of one profile, the option lists
 * for the selectors, and the delete confirmation dialog.
 */
@Composable
fun ServerScreen(
    guid: String,
    configType: EConfigType,
    initialConfig: ProfileItem,
    isRunning: Boolean,
    onBackClick: () -> Unit,
    onSave: (ProfileItem) -> Boolean,
    onDelete: () -> Unit,
) {
    // The composition's Context is passed down to the list rows, where the save button's
    // certificate fetch uses it for toasts and string lookups.
    val context = LocalContext.current
    // Each option array is read from resources on every composition and turned into the List that
    // FormDropdownField takes. securityOptions feeds the VMess method dropdown and
    // ssSecurityOptions the Shadowsocks one, and both write into the same method state.
    val securityOptions = stringArrayResource(R.array.securitys).toList()
    val ssSecurityOptions = stringArrayResource(R.array.ss_securitys).toList()
    val flowOptions = stringArrayResource(R.array.flows).toList()
    val networkOptions = stringArrayResource(R.array.networks).toList()
    // The four header lists are picked by the chosen network in serverListItems: headerTypeTcp for
    // TCP, headerTypeKcp for both KCP and QUIC, modeTypeGrpc for gRPC and xhttpModes for XHTTP.
    // Any other network gets no header dropdown at all.
    val headerTypeTcp = stringArrayResource(R.array.header_type_tcp).toList()
    val headerTypeKcp = stringArrayResource(R.array.header_type_kcp_and_quic).toList()
    val modeTypeGrpc = stringArrayResource(R.array.mode_type_grpc).toList()
    val xhttpModes = stringArrayResource(R.array.xhttp_mode).toList()
    val streamSecurityOptions = stringArrayResource(R.array.streamsecurityxs).toList()
    val utlsOptions = stringArrayResource(R.array.streamsecurity_utls).toList()
    val alpnOptions = stringArrayResource(R.array.streamsecurity_alpn).toList()
    // The browser dialer dropdown is shown only when the network is WS or XHTTP. These are the
    // same two networks for which serverScreenBuildProfileItem keeps browserDialerMode.
    val browserDialerModes = stringArrayResource(R.array.browser_dialer_mode_value).toList()

    // ---- Basic ----
    val remarks = rememberSaveable { mutableStateOf(initialConfig.remarks) }
    val address = rememberSaveable { mutableStateOf(initialConfig.server.orEmpty()) }
    // The default applies only when serverPort is null. A stored empty string stays empty, and
    // both save paths then reject it with a port toast unless the type is Hysteria2.
    val port = rememberSaveable { mutableStateOf(initialConfig.serverPort ?: "443") }
    // ---- Protocol-specific ----
    val password = rememberSaveable { mutableStateOf(initialConfig.password.orEmpty()) }
    // VMess and Shadowsocks edit their method here, while the VLESS rows use encryption instead.
    // serverScreenBuildProfileItem picks by configType which of the two ends up in the profile's
    // method.
    val method = rememberSaveable { mutableStateOf(initialConfig.method.orEmpty()) }
    val flow = rememberSaveable { mutableStateOf(initialConfig.flow.orEmpty()) }
    // encryption also starts from method, because the build step stores VLESS encryption in that
    // same field. Both states hold the stored value, but only one is written back, chosen by
    // configType.
    val encryption = rememberSaveable { mutableStateOf(initialConfig.method.orEmpty()) }
    val username = rememberSaveable { mutableStateOf(initialConfig.username.orEmpty()) }
    val secretKey = rememberSaveable { mutableStateOf(initialConfig.secretKey.orEmpty()) }
    // publicKey here and publicKeyReality further down both start from the profile's single
    // publicKey field. The build step writes back WireGuard's key for WireGuard profiles and the
    // Reality key only when security is "reality"; otherwise it writes null.
    val publicKey = rememberSaveable { mutableStateOf(initialConfig.publicKey.orEmpty()) }
    val presharedKey = rememberSaveable { mutableStateOf(initialConfig.preSharedKey.orEmpty()) }
    // The defaults for reserved, localAddress and mtu apply only when the stored value is null.
    // These states exist for every type, but they are saved only for WireGuard.
    val reserved = rememberSaveable { mutableStateOf(initialConfig.reserved ?: "0,0,0") }
    val localAddress = rememberSaveable { mutableStateOf(initialConfig.localAddress ?: "172.16.0.2/32") }
    // mtu is an Int in the profile but a String here. On save, toIntOrNull turns it back, so text
    // such as "" or "14a0" becomes null instead of throwing.
    val mtu = rememberSaveable { mutableStateOf(initialConfig.mtu?.toString() ?: "1420") }
    val obfsPassword = rememberSaveable { mutableStateOf(initialConfig.obfsPassword.orEmpty()) }
    val portHopping = rememberSaveable { mutableStateOf(initialConfig.portHopping.orEmpty()) }
    val portHoppingInterval = rememberSaveable { mutableStateOf(initialConfig.portHoppingInterval.orEmpty()) }
    val bandwidthDown = rememberSaveable { mutableStateOf(initialConfig.bandwidthDown.orEmpty()) }
    val bandwidthUp = rememberSaveable { mutableStateOf(initialConfig.bandwidthUp.orEmpty()) }
    // ---- Transport ----
    val transport = rememberSaveable { mutableStateOf(initialConfig.network ?: NetworkType.TCP.type) }
    // For example, a stored gRPC network gives "gun", XHTTP gives "auto", and a null network falls
    // through to "none", which also suits the TCP fallback above. A stored headerType always takes
    // precedence.
    val headerType = rememberSaveable { mutableStateOf(initialConfig.headerType ?: defaultHeaderType(initialConfig.network)) }
    val host = rememberSaveable { mutableStateOf(initialConfig.host.orEmpty()) }
    val path = rememberSaveable { mutableStateOf(initialConfig.path.orEmpty()) }
    val kcpSeed = rememberSaveable { mutableStateOf(initialConfig.seed.orEmpty()) }
    val quicSecurity = rememberSaveable { mutableStateOf(initialConfig.quicSecurity.orEmpty()) }
    val quicKey = rememberSaveable { mutableStateOf(initialConfig.quicKey.orEmpty()) }
    val mode = rememberSaveable { mutableStateOf(initialConfig.mode.orEmpty()) }
    val serviceName = rememberSaveable { mutableStateOf(initialConfig.serviceName.orEmpty()) }
    val authority = rememberSaveable { mutableStateOf(initialConfig.authority.orEmpty()) }
    val xhttpMode = rememberSaveable { mutableStateOf(initialConfig.xhttpMode.orEmpty()) }
    val xhttpExtra = rememberSaveable { mutableStateOf(initialConfig.xhttpExtra.orEmpty()) }
    val finalMask = rememberSaveable { mutableStateOf(initialConfig.finalMask.orEmpty()) }
    // A null kcpMtu or kcpTti becomes an empty string. toIntOrNull on save maps the empty string
    // back to null, so an unset value round trips as unset.
    val kcpMtu = rememberSaveable { mutableStateOf(initialConfig.kcpMtu?.toString().orEmpty()) }
    val kcpTti = rememberSaveable { mutableStateOf(initialConfig.kcpTti?.toString().orEmpty()) }
    val browserDialerMode = rememberSaveable { mutableStateOf(initialConfig.browserDialerMode.orEmpty()) }
    // ---- TLS / Reality ----
    val security = rememberSaveable { mutableStateOf(initialConfig.security.orEmpty()) }
    val sni = rememberSaveable { mutableStateOf(initialConfig.sni.orEmpty()) }
    // insecure == true folds null into false, so a profile that had no insecure value is saved
    // with false once edited here.
    val insecure = rememberSaveable { mutableStateOf(initialConfig.insecure == true) }
    val fingerprint = rememberSaveable { mutableStateOf(initialConfig.fingerPrint.orEmpty()) }
    val alpnValue = rememberSaveable { mutableStateOf(initialConfig.alpn.orEmpty()) }
    val publicKeyReality = rememberSaveable { mutableStateOf(initialConfig.publicKey.orEmpty()) }
    val shortId = rememberSaveable { mutableStateOf(initialConfig.shortId.orEmpty()) }
    val spiderX = rememberSaveable { mutableStateOf(initialConfig.spiderX.orEmpty()) }
    val mldsa65Verify = rememberSaveable { mutableStateOf(initialConfig.mldsa65Verify.orEmpty()) }
    val echConfigList = rememberSaveable { mutableStateOf(initialConfig.echConfigList.orEmpty()) }
    val verifyPeerCertByName = rememberSaveable { mutableStateOf(initialConfig.verifyPeerCertByName.orEmpty()) }
    val pinnedCA256 = rememberSaveable { mutableStateOf(initialConfig.pinnedCA256.orEmpty()) }

    // Each flag is an exact match on configType; only isSocksOrHttp covers two types.
    val isVmess = configType == EConfigType.VMESS
    val isVless = configType == EConfigType.VLESS
    val isShadowsocks = configType == EConfigType.SHADOWSOCKS
    val isSocksOrHttp = configType == EConfigType.SOCKS || configType == EConfigType.HTTP
    val isTrojan = configType == EConfigType.TROJAN
    val isWireguard = configType == EConfigType.WIREGUARD
    val isHysteria2 = configType == EConfigType.HYSTERIA2

    // Saveable, so an open dialog survives recreation of the screen. The fetch flag is not: the fetch
    // clears the flag of the screen that started it, so a restored flag would stay set.
    val deleteDialogShown = rememberSaveable { mutableStateOf(false) }
    val fetchingCert = remember { mutableStateOf(false) }

    // The scope is tied to this composition, so coroutines launched from it, such as the one the
    // save button starts, are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // One LazyListState is shared by the LazyColumn and its verticalScrollbar modifier, so the bar
    // follows the list's scroll position.
    val listState = rememberLazyListState()

    // The top bar and the list receive the same MutableState objects, not their values, so edits
    // made in the list are seen by the save click without passing anything back. Both calls are
    // mostly positional, and since most arguments share one type, their order must match the
    // callees' parameter lists exactly.
    Scaffold(
        topBar = {
            ServerScreenTopBar(
                configType, onBackClick, guid, isRunning, showDeleteDialog = deleteDialogShown,
                onSave, remarks, address, port,
                password, isVmess, isShadowsocks, method,
                isVless, encryption, flow,
                isSocksOrHttp, username,
                isWireguard, secretKey, publicKey,
                security, publicKeyReality, presharedKey,
                reserved, localAddress, mtu,
                isHysteria2, obfsPassword, portHopping, portHoppingInterval,
                bandwidthDown, bandwidthUp,
                transport, headerType, host,
                path, kcpSeed, quicSecurity, quicKey, mode, serviceName, authority,
                xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode,
                sni, insecure, fingerprint, alpnValue,
                shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256,
                initialConfig,
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
    ) { paddingValues ->
        serverListContent(
            listState, remarks, address, configType, port,
            isVmess, isTrojan, isShadowsocks, isHysteria2,
            password, isVless, encryption, flow, flowOptions,
            isSocksOrHttp, username, method, securityOptions,
            ssSecurityOptions, isWireguard, secretKey, publicKey,
            presharedKey, reserved, localAddress, mtu,
            obfsPassword, portHopping, portHoppingInterval,
            bandwidthDown, bandwidthUp, transport, networkOptions,
            headerTypeTcp, headerTypeKcp, modeTypeGrpc, xhttpModes, headerType,
            host, path, xhttpExtra, kcpMtu,
            kcpTti, finalMask, browserDialerMode, browserDialerModes,
            security, streamSecurityOptions, sni, fingerprint, utlsOptions,
            insecure, alpnValue, alpnOptions,
            echConfigList, verifyPeerCertByName, pinnedCA256, fetchingCert,
            context, publicKeyReality, kcpSeed, quicSecurity, quicKey,
            mode, serviceName, authority, xhttpMode, shortId, spiderX,
            mldsa65Verify, initialConfig, scope, paddingValues,
        )
    }
    // The dialog is composed outside the Scaffold and appears whenever the top bar's delete button
    // sets the flag. Confirm clears the flag before calling onDelete, and dismiss only clears it,
    // so onDelete runs only after an explicit confirmation.
    if (deleteDialogShown.value) {
        DeleteConfirmDialog(
            stringResource(R.string.confirm_delete_profile),
            onConfirm = {
                deleteDialogShown.value = false
                onDelete()
            },
            onDismiss = { deleteDialogShown.value = false }
        )
    }
}

// Read and write accessors for the screen's form state holders.

private var MutableState<String>.remarks: String
    /**
     * Each accessor only renames value, and since each one extends every MutableState<String>, a
     * name does not tie it to a particular state. flowDelegate.flow and flowDelegate.method read
     * the same string, and the receiver alone decides which field is touched.
     */
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.address: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.port: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.password: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.method: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.flow: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.encryption: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.username: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.secretKey: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.publicKey: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.preSharedKey: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.reserved: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.localAddress: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.mtu: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.obfsPassword: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.portHopping: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.portHoppingInterval: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.bandwidthDown: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.bandwidthUp: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.network: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.headerType: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.host: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.path: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.seed: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.quicSecurity: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.quicKey: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.mode: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.serviceName: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.authority: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.xhttpMode: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.xhttpExtra: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.finalMask: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.kcpMtu: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.kcpTti: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.browserDialerMode: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.streamSecurity: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.sni: String
    inline get() = value
    set(value) { this.value = value }

/**
 * Unlike the others, allowInsecure, showDeleteDialog and isFetchingCert extend
 * MutableState<Boolean>, so they apply only to the switch, dialog and fetch flags.
 */
private var MutableState<Boolean>.allowInsecure: Boolean
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.fingerPrint: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.alpn: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.publicKeyReality: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.shortId: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.spiderX: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.mldsa65Verify: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.echConfigList: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.verifyPeerCertByName: String
    inline get() = value
    set(value) { this.value = value }

private var MutableState<String>.pinnedCA256: String
    inline get() = value
    set(value) { this.value = value }

/**
 * Marking the property itself inline makes both getter and setter inline, whereas the other
 * accessors inline only the getter. Reading and writing behave the same either way.
 */
private inline var MutableState<Boolean>.showDeleteDialog: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.isFetchingCert: Boolean
    inline get() = value
    set(value) { this.value = value }

// Builds the profile from the editor state; fields that belong to another protocol are left null.
private fun serverScreenBuildProfileItem(
    isVmess: Boolean,
    isShadowsocks: Boolean,
    isVless: Boolean,
    isSocksOrHttp: Boolean,
    isWireguard: Boolean,
    isHysteria2: Boolean,
    initialConfig: ProfileItem,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    method: MutableState<String>,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String>,
    sni: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>
): ProfileItem =
    initialConfig.copy(
        remarks = remarks.value,
        server = address.value,
        serverPort = port.value,
        password = password.value,
        // VLESS keeps its encryption in the method field
        method = when {
            // when takes the first true branch. VMess and Shadowsocks save method, VLESS saves
            // encryption, and every other type saves null, which clears any method the initial
            // profile carried. For example, a Trojan profile whose stored method was set comes out
            // with method = null.
            isVmess || isShadowsocks -> method.value
            isVless -> encryption.value
            else -> null
        },
        flow = flow.value.takeIf { isVless },
        username = username.value.takeIf { isSocksOrHttp },
        secretKey = secretKey.value.takeIf { isWireguard },
        publicKey = when {
            // WireGuard is tested first, so a WireGuard profile keeps its own key even if
            // streamSecurity is "reality". For any other type the Reality key is saved only when
            // security is exactly "reality"; with "tls" or blank the key is null.
            isWireguard -> publicKey.value
            streamSecurity.value == "reality" -> publicKeyReality.value
            else -> null
        },
        preSharedKey = preSharedKey.value.takeIf { isWireguard },
        reserved = reserved.value.takeIf { isWireguard },
        localAddress = localAddress.value.takeIf { isWireguard },
        mtu = mtu.value.toIntOrNull().takeIf { isWireguard },
        obfsPassword = obfsPassword.value.takeIf { isHysteria2 },
        portHopping = portHopping.value.takeIf { isHysteria2 },
        portHoppingInterval = portHoppingInterval.value.takeIf { isHysteria2 },
        bandwidthDown = bandwidthDown.value.takeIf { isHysteria2 },
        bandwidthUp = bandwidthUp.value.takeIf { isHysteria2 },
        network = network.value,
        headerType = headerType.value,
        host = host.value,
        path = path.value,
        seed = seed.value,
        quicSecurity = quicSecurity.value,
        quicKey = quicKey.value,
        mode = mode.value,
        serviceName = serviceName.value,
        authority = authority.value,
        xhttpMode = xhttpMode.value,
        xhttpExtra = xhttpExtra.value.nullIfBlank(),
        finalMask = finalMask.value.nullIfBlank(),
        kcpMtu = kcpMtu.value.toIntOrNull(),
        kcpTti = kcpTti.value.toIntOrNull(),
        browserDialerMode = browserDialerMode.value.nullIfBlank().takeIf {
            // The nullIfBlank result is kept only while the network is WS or XHTTP, so a mode
            // chosen on WS is dropped if the network is then switched to TCP. The transport fields
            // above are copied for every network, so values entered for a network no longer
            // selected are still saved.
            listOf(NetworkType.WS.type, NetworkType.XHTTP.type).contains(network.value)
        },
        security = streamSecurity.value,
        sni = sni.value,
        alpn = alpn.value,
        insecure = allowInsecure.value,
        fingerPrint = fingerPrint.value,
        shortId = shortId.value,
        spiderX = spiderX.value,
        mldsa65Verify = mldsa65Verify.value,
        echConfigList = echConfigList.value,
        verifyPeerCertByName = verifyPeerCertByName.value,
        pinnedCA256 = pinnedCA256.value
    )

// This is the top bar of the server screen: it shows the protocol name, a back button, a delete button (for existing, idle profiles) and a save button.
// The save action passes a copy of the initial config with the edited fields to onSave.
@Composable
internal fun ServerScreenTopBar(
    configType: EConfigType,
    onBackClick: () -> Unit,
    guid: String,
    isRunning: Boolean,
    showDeleteDialog: MutableState<Boolean>,
    onSave: (ProfileItem) -> Boolean,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    method: MutableState<String>,
    isVless: Boolean,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    isSocksOrHttp: Boolean,
    username: MutableState<String>,
    isWireguard: Boolean,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    isHysteria2: Boolean,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String>,
    sni: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>,
    initialConfig: ProfileItem
) {
    // The title is configType.toString(). The trailing actions are laid out with delete first,
    // when allowed, then save.
    AppTopBar(configType.toString(), onBackClick) {
        // New profiles arrive with an empty guid and have nothing stored to delete. isRunning also
        // hides the button while the profile is in use.
        if (guid.isNotEmpty() && !isRunning) {
            // The button only raises the flag. ServerScreen owns the confirmation dialog and calls
            // onDelete from there.
            IconButton(onClick = { showDeleteDialog.value = true }) {
                Icon(Icons.Filled.Delete, contentDescription = null)
            }
        }
        // The profile is built from the states' values at the moment of the click, not at
        // composition. onSave's Boolean result is not read here: ServerActivity.save finishes the
        // activity itself on success and, on failure, returns false with the form left as it was.
        IconButton(onClick = {
            val config = serverScreenBuildProfileItem(isVmess, isShadowsocks, isVless, isSocksOrHttp, isWireguard, isHysteria2, initialConfig, remarks, address, port, password, method, encryption, flow, username, secretKey, publicKey, streamSecurity, publicKeyReality, preSharedKey, reserved, localAddress, mtu, obfsPassword, portHopping, portHoppingInterval, bandwidthDown, bandwidthUp, network, headerType, host, path, seed, quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure, fingerPrint, alpn, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256)
            onSave(config)
        }) {
            Icon(Icons.Filled.Check, contentDescription = null)
        }
    }
}

/**
 * This builds the profile from the editor states and hands it to onSave, the same two steps as the
 * top bar's save click. No address or port check happens here, and the Boolean that onSave returns
 * is not read.
 */
private fun saveServerConfig(
    onSave: (ProfileItem) -> Boolean,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    isVless: Boolean,
    isSocksOrHttp: Boolean,
    isWireguard: Boolean,
    isHysteria2: Boolean,
    initialConfig: ProfileItem,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    method: MutableState<String>,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String>,
    sni: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>
) {
    // Every argument is passed by position, and most share the type MutableState<String>. If two
    // are swapped, the code still compiles and writes one field's value into another. Keep this
    // list in the exact order of serverScreenBuildProfileItem's parameters, or switch to named arguments as
    // the call below does.
    val config = serverScreenBuildProfileItem(
        isVmess, isShadowsocks, isVless, isSocksOrHttp, isWireguard, isHysteria2, initialConfig,
        remarks, address, port, password, method, encryption, flow, username, secretKey, publicKey, streamSecurity,
        publicKeyReality, preSharedKey, reserved, localAddress, mtu, obfsPassword, portHopping,
        portHoppingInterval, bandwidthDown, bandwidthUp, network, headerType, host, path, seed,
        quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure,
        fingerPrint, alpn, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256
    )
    // onSave runs only after serverScreenBuildProfileItem has returned. If building the item throws, nothing
    // is passed to onSave.
    onSave(config)
}

/**
 * Hosts the form in a LazyColumn under the Scaffold and forwards every state and option list, now
 * by name, to serverListItems.
 */
@Composable
fun serverListContent(
    listState: LazyListState,
    remarks: MutableState<String>,
    address: MutableState<String>,
    configType: EConfigType,
    port: MutableState<String>,
    isVmess: Boolean,
    isTrojan: Boolean,
    isShadowsocks: Boolean,
    isHysteria2: Boolean,
    password: MutableState<String>,
    isVless: Boolean,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    flowOptions: List<String>,
    isSocksOrHttp: Boolean,
    username: MutableState<String>,
    method: MutableState<String>,
    securityOptions: List<String>,
    ssSecurityOptions: List<String>,
    isWireguard: Boolean,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    networkOptions: List<String>,
    tcpHeaderOptions: List<String>,
    kcpHeaderOptions: List<String>,
    grpcModeOptions: List<String>,
    xhttpModeOptions: List<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    xhttpExtra: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    finalMask: MutableState<String>,
    browserDialerMode: MutableState<String>,
    browserDialerOptions: List<String>,
    streamSecurity: MutableState<String>,
    streamSecurityOptions: List<String>,
    sni: MutableState<String>,
    fingerPrint: MutableState<String>,
    uTlsOptions: List<String>,
    allowInsecure: MutableState<Boolean>,
    alpn: MutableState<String>,
    alpnOptions: List<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>,
    isFetchingCert: MutableState<Boolean>,
    context: Context,
    publicKeyReality: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    initialConfig: ProfileItem,
    scope: CoroutineScope,
    innerPadding: PaddingValues
) {
    // padding(innerPadding) followed by consumeWindowInsets(innerPadding) marks the insets the
    // Scaffold already applied as used, so imePadding adds only the part of the keyboard beyond
    // them. For example, with 48dp of bottom inset in innerPadding and a 300dp keyboard,
    // imePadding adds 252dp rather than 300dp. The 36dp bottom content padding leaves room below
    // the last row.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .consumeWindowInsets(innerPadding)
            .imePadding()
            .verticalScrollbar(listState),
        state = listState,
        contentPadding = PaddingValues(bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every argument here is named, so this call does not have to follow the order of
        // serverListItems's parameter list.
        serverListItems(
            configType = configType,
            isVmess = isVmess,
            isTrojan = isTrojan,
            isShadowsocks = isShadowsocks,
            isHysteria2 = isHysteria2,
            isVless = isVless,
            isSocksOrHttp = isSocksOrHttp,
            isWireguard = isWireguard,
            tcpHeaderOptions = tcpHeaderOptions,
            kcpHeaderOptions = kcpHeaderOptions,
            grpcModeOptions = grpcModeOptions,
            xhttpModeOptions = xhttpModeOptions,
            remarks = remarks,
            address = address,
            port = port,
            password = password,
            encryption = encryption,
            flowOptions = flowOptions,
            flow = flow,
            username = username,
            securityOptions = securityOptions,
            method = method,
            ssSecurityOptions = ssSecurityOptions,
            secretKey = secretKey,
            publicKey = publicKey,
            preSharedKey = preSharedKey,
            reserved = reserved,
            localAddress = localAddress,
            mtu = mtu,
            obfsPassword = obfsPassword,
            portHopping = portHopping,
            portHoppingInterval = portHoppingInterval,
            bandwidthDown = bandwidthDown,
            bandwidthUp = bandwidthUp,
            networkOptions = networkOptions,
            network = network,
            headerType = headerType,
            host = host,
            path = path,
            xhttpExtra = xhttpExtra,
            kcpMtu = kcpMtu,
            kcpTti = kcpTti,
            finalMask = finalMask,
            browserDialerOptions = browserDialerOptions,
            browserDialerMode = browserDialerMode,
            streamSecurityOptions = streamSecurityOptions,
            streamSecurity = streamSecurity,
            sni = sni,
            uTlsOptions = uTlsOptions,
            fingerPrint = fingerPrint,
            allowInsecure = allowInsecure,
            alpnOptions = alpnOptions,
            alpn = alpn,
            echConfigList = echConfigList,
            verifyPeerCertByName = verifyPeerCertByName,
            pinnedCA256 = pinnedCA256,
            context = context,
            publicKeyReality = publicKeyReality,
            seed = seed,
            quicSecurity = quicSecurity,
            quicKey = quicKey,
            mode = mode,
            serviceName = serviceName,
            authority = authority,
            xhttpMode = xhttpMode,
            shortId = shortId,
            spiderX = spiderX,
            mldsa65Verify = mldsa65Verify,
            initialConfig = initialConfig,
            scope = scope,
            isFetchingCert = isFetchingCert
        )
    }
}

/**
 * Shows a profile form keyed by configId, built on its own states rather than on ServerActivity's.
 * Each state is held with remember and starts empty or false, and the option lists come from
 * ConfigEditorUtils and Utils. The rows are laid out directly in a LazyColumn in much the order
 * serverListItems uses. Its TLS section carries a button that fetches the server's certificate
 * from the values currently entered.
 */
@Composable
fun ServerScreen(
    configId: String?,
    group: String = AppConfig.MYSUBSCRPTIONID,
    subscriptionId: String = ""
) {
    // remember keeps one ConfigEditorUtils for the life of this composition. The option lists
    // below are computed from it once, using the Context of the first composition.
    val utils = remember { ConfigEditorUtils() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Unlike rememberSaveable in the other overload, remember keeps these values only while the
    // composition lives. A configuration change that recreates the activity resets them to empty
    // strings and false.
    val remarksDelegate = remember { mutableStateOf("") }
    val addressDelegate = remember { mutableStateOf("") }
    val portDelegate = remember { mutableStateOf("") }
    val passwordDelegate = remember { mutableStateOf("") }
    val encryptionDelegate = remember { mutableStateOf("") }
    val flowDelegate = remember { mutableStateOf("") }
    val usernameDelegate = remember { mutableStateOf("") }
    val methodDelegate = remember { mutableStateOf("") }
    val secretKeyDelegate = remember { mutableStateOf("") }
    val preSharedKeyDelegate = remember { mutableStateOf("") }
    val publicKeyDelegate = remember { mutableStateOf("") }
    val reservedDelegate = remember { mutableStateOf("") }
    val mtuDelegate = remember { mutableStateOf("") }
    val obfsPasswordDelegate = remember { mutableStateOf("") }
    val portHoppingDelegate = remember { mutableStateOf("") }
    val portHoppingIntervalDelegate = remember { mutableStateOf("") }
    val bandwidthDownDelegate = remember { mutableStateOf("") }
    val bandwidthUpDelegate = remember { mutableStateOf("") }
    val localAddressDelegate = remember { mutableStateOf("") }
    val streamSecurityDelegate = remember { mutableStateOf("") }
    val allowInsecureDelegate = remember { mutableStateOf(false) }
    val sniDelegate = remember { mutableStateOf("") }
    val alpnDelegate = remember { mutableStateOf("") }
    val echConfigListDelegate = remember { mutableStateOf("") }
    val verifyPeerCertByNameDelegate = remember { mutableStateOf("") }
    val pinnedCA256Delegate = remember { mutableStateOf("") }
    val fingerPrintDelegate = remember { mutableStateOf("") }
    val isFetchingCertDelegate = remember { mutableStateOf(false) }
    val publicKeyRealityDelegate = remember { mutableStateOf("") }
    val shortIdDelegate = remember { mutableStateOf("") }
    val spiderXDelegate = remember { mutableStateOf("") }
    val mldsa65VerifyDelegate = remember { mutableStateOf("") }
    val networkDelegate = remember { mutableStateOf("") }
    val headerTypeDelegate = remember { mutableStateOf("") }
    val hostDelegate = remember { mutableStateOf("") }
    val pathDelegate = remember { mutableStateOf("") }
    val seedDelegate = remember { mutableStateOf("") }
    val quicSecurityDelegate = remember { mutableStateOf("") }
    val quicKeyDelegate = remember { mutableStateOf("") }
    val modeDelegate = remember { mutableStateOf("") }
    val serviceNameDelegate = remember { mutableStateOf("") }
    val authorityDelegate = remember { mutableStateOf("") }
    val xhttpModeDelegate = remember { mutableStateOf("") }
    val xhttpExtraDelegate = remember { mutableStateOf("") }
    val finalMaskDelegate = remember { mutableStateOf("") }
    val kcpMtuDelegate = remember { mutableStateOf("") }
    val kcpTtiDelegate = remember { mutableStateOf("") }
    val browserDialerModeDelegate = remember { mutableStateOf("") }

    // This is not wrapped in remember, so the profile is decoded from MmkvManager again on every
    // recomposition. A null or empty configId builds a new ProfileItem carrying subscriptionId
    // instead.
    val editingProfile =
        if (configId != null && configId.isNotEmpty()) {
            MmkvManager.decodeServerConfig(configId)
        } else {
            ProfileItem(subscriptionId = subscriptionId)
        }

    val uTlsOptions = remember { Utils.UtlsItems() }
    val tcpHeaderOptions = remember { utils.getTcpHeaderTypeOptions(context) }
    val kcpHeaderOptions = remember { utils.getKcpHeaderTypeOptions(context) }
    val grpcModeOptions = remember { utils.getGrpcModeOptions(context) }
    val xhttpModeOptions = remember { utils.getXhttpModeOptions(context) }
    val flowOptions = remember { utils.getFlowOptions(context) }
    val securityOptions = remember { utils.getSecurityOptions(context) }
    val ssSecurityOptions = remember { utils.getShadowsocksSecurityOptions(context) }
    val networkOptions = remember { utils.getNetworkOptions(context) }
    val browserDialerOptions = remember { utils.getBrowserDialerOptions(context) }
    val streamSecurityOptions = remember { utils.getStreamSecurityOptions(context) }
    val alpnOptions = remember { utils.getAlpnOptions(context) }

    // editingProfile can be null when decoding yields nothing for the configId, and the type then
    // falls back to VMess.
    val configType = editingProfile?.configType ?: EConfigType.VMESS
    // In that fallback only configType is set on the new ProfileItem.
    val initialConfig = editingProfile ?: ProfileItem(configType = configType)

    // These flags are recomputed from configType on each composition and decide which rows the
    // LazyColumn adds.
    val isVmess = configType == EConfigType.VMESS
    val isVless = configType == EConfigType.VLESS
    val isTrojan = configType == EConfigType.TROJAN
    val isShadowsocks = configType == EConfigType.SHADOWSOCKS
    val isSocksOrHttp = configType == EConfigType.SOCKS || configType == EConfigType.HTTP
    val isWireguard = configType == EConfigType.WIREGUARD
    val isHysteria2 = configType == EConfigType.HYSTERIA2


    // Rows are added conditionally on each composition, so switching network or security adds and
    // removes rows at once. The states behind hidden rows keep their values.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(20.dp)) {

        item {
            FormTextField(
                label = stringResource(R.string.server_lab_remarks),
                value = remarksDelegate.value,
                onValueChange = { remarksDelegate.value = it }
            )
        }

        item {
            FormTextField(
                label = stringResource(R.string.server_lab_address),
                value = addressDelegate.value,
                onValueChange = { addressDelegate.value = it }
            )
        }

        // Hysteria2 gets no port row, matching the save checks, which skip the port for that type.
        if (configType != EConfigType.HYSTERIA2) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_port),
                    value = portDelegate.value,
                    onValueChange = { portDelegate.value = it },
                    keyboardType = KeyboardType.Number
                )
            }
        }


        // ===== 认证 / 加密配置 =====
        when {
            // when adds the first matching group only. VMess gets the id label and Trojan,
            // Shadowsocks and Hysteria2 the id3 label, all bound to passwordDelegate. WireGuard
            // matches no branch and has no password row.
            isVmess || isTrojan || isShadowsocks || isHysteria2 -> {
                item {
                    FormTextField(
                        label = stringResource(
                            if (isTrojan || isShadowsocks || isHysteria2) R.string.server_lab_id3
                            else R.string.server_lab_id
                        ),
                        value = passwordDelegate.value,
                        onValueChange = { passwordDelegate.value = it }
                    )
                }
            }

            // VLESS shows three rows: the id, written to passwordDelegate, then encryption, then
            // the flow dropdown.
            isVless -> {
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_id),
                        value = passwordDelegate.value,
                        onValueChange = { passwordDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_encryption),
                        value = encryptionDelegate.value,
                        onValueChange = { encryptionDelegate.value = it }
                    )
                }
                item {
                    FormDropdownField(
                        label = stringResource(R.string.server_lab_flow),
                        value = flowDelegate.value,
                        options = flowOptions,
                        onSelected = { flowDelegate.value = it }
                    )
                }
            }

            // SOCKS and HTTP share the username and password rows, labelled security4 and id4.
            isSocksOrHttp -> {
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_security4),
                        value = usernameDelegate.value,
                        onValueChange = { usernameDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_id4),
                        value = passwordDelegate.value,
                        onValueChange = { passwordDelegate.value = it }
                    )
                }
            }
        }

        // VMess 安全加密
        if (isVmess) {
            // VMess and Shadowsocks (next block) both write methodDelegate; only the option list
            // and label differ.
            item {
                FormDropdownField(
                    label = stringResource(R.string.server_lab_security),
                    value = methodDelegate.value,
                    options = securityOptions,
                    onSelected = { methodDelegate.value = it }
                )
            }
        }

        // Shadowsocks 安全加密
        if (isShadowsocks) {
            item {
                FormDropdownField(
                    label = stringResource(R.string.server_lab_security2),
                    value = methodDelegate.value,
                    options = ssSecurityOptions,
                    onSelected = { methodDelegate.value = it }
                )
            }
        }

        // ===== WireGuard / Hysteria2 专属字段 =====
        // WireGuard
        if (isWireguard) {
            // There are six WireGuard rows. mtu alone uses the numeric keyboard, but it stays text
            // until the certificate fetch converts it with toIntOrNull.
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_secret_key),
                    value = secretKeyDelegate.value,
                    onValueChange = { secretKeyDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_public_key),
                    value = publicKeyDelegate.value,
                    onValueChange = { publicKeyDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_preshared_key),
                    value = preSharedKeyDelegate.value,
                    onValueChange = { preSharedKeyDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_reserved),
                    value = reservedDelegate.value,
                    onValueChange = { reservedDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_local_address),
                    value = localAddressDelegate.value,
                    onValueChange = { localAddressDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_local_mtu),
                    value = mtuDelegate.value,
                    onValueChange = { mtuDelegate.value = it },
                    keyboardType = KeyboardType.Number
                )
            }
        }

        // The Hysteria2 rows take free text, and none of them is parsed in this form.
        if (isHysteria2) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_obfs_password),
                    value = obfsPasswordDelegate.value,
                    onValueChange = { obfsPasswordDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_port_hop),
                    value = portHoppingDelegate.value,
                    onValueChange = { portHoppingDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_port_hop_interval),
                    value = portHoppingIntervalDelegate.value,
                    onValueChange = { portHoppingIntervalDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_bandwidth_down),
                    value = bandwidthDownDelegate.value,
                    onValueChange = { bandwidthDownDelegate.value = it }
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_bandwidth_up),
                    value = bandwidthUpDelegate.value,
                    onValueChange = { bandwidthUpDelegate.value = it }
                )
            }
        }

        // ===== Transport 配置 =====
        item {
            // Selecting a network here only sets networkDelegate, and headerTypeDelegate keeps its
            // previous value. networkItem in the list form resets it instead.
            FormDropdownField(
                label = stringResource(R.string.server_lab_transport),
                value = networkDelegate.value,
                options = networkOptions,
                onSelected = { networkDelegate.value = it }
            )
        }

        // 动态头部类型
        val headerOptions = when (networkDelegate.value) {
            NetworkType.TCP.type -> tcpHeaderOptions
            NetworkType.KCP.type -> kcpHeaderOptions
            NetworkType.GRPC.type -> grpcModeOptions
            NetworkType.XHTTP.type -> xhttpModeOptions
            else -> listOf("---")
        }

        // The check hides the dropdown for the placeholder, and also for any resource list with a
        // single entry.
        if (headerOptions.size > 1) {
            item {
                FormDropdownField(
                    label = stringResource(R.string.server_lab_header_type),
                    value = headerTypeDelegate.value,
                    options = headerOptions,
                    onSelected = { headerTypeDelegate.value = it }
                )
            }
        }

        // Host
        item {
            // The label changes with the network, but the value always goes to hostDelegate. QUIC
            // shows security3, gRPC the authority label and any other network the request host
            // label.
            FormTextField(
                label = when (networkDelegate.value) {
                    NetworkType.QUIC.type -> stringResource(R.string.server_lab_security3)
                    NetworkType.GRPC.type -> stringResource(R.string.server_lab_authority)
                    else -> stringResource(R.string.server_lab_request_host)
                },
                value = hostDelegate.value,
                onValueChange = { hostDelegate.value = it }
            )
        }

        // Path
        item {
            // Likewise the path row always writes pathDelegate, relabelled as the QUIC key or the
            // gRPC service name.
            FormTextField(
                label = when (networkDelegate.value) {
                    NetworkType.QUIC.type -> stringResource(R.string.server_lab_quic_key)
                    NetworkType.GRPC.type -> stringResource(R.string.server_lab_service_name)
                    else -> stringResource(R.string.server_lab_path)
                },
                value = pathDelegate.value,
                onValueChange = { pathDelegate.value = it }
            )
        }

        // The XHTTP extra row appears only on XHTTP, and its value stays in state when the network
        // changes.
        if (networkDelegate.value == NetworkType.XHTTP.type) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_xhttp_extra),
                    value = xhttpExtraDelegate.value,
                    onValueChange = { xhttpExtraDelegate.value = it }
                )
            }
        }

        // KCP MTU and TTI use a numeric keyboard but stay strings; the profile gets them through
        // toIntOrNull.
        if (networkDelegate.value == NetworkType.KCP.type) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_kcp_mtu),
                    value = kcpMtuDelegate.value,
                    onValueChange = { kcpMtuDelegate.value = it },
                    keyboardType = KeyboardType.Number
                )
            }
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_kcp_tti),
                    value = kcpTtiDelegate.value,
                    onValueChange = { kcpTtiDelegate.value = it },
                    keyboardType = KeyboardType.Number
                )
            }
        }

        // The final mask row is shown for every network.
        item {
            FormTextField(
                label = stringResource(R.string.server_lab_final_mask),
                value = finalMaskDelegate.value,
                onValueChange = { finalMaskDelegate.value = it }
            )
        }

        // This is the same WS and XHTTP filter that serverScreenBuildProfileItem applies to
        // browserDialerMode.
        if (networkDelegate.value == NetworkType.WS.type
            || networkDelegate.value == NetworkType.XHTTP.type
        ) {
            item {
                FormDropdownField(
                    label = stringResource(R.string.server_lab_browser_dialer),
                    value = browserDialerModeDelegate.value,
                    options = browserDialerOptions,
                    onSelected = { browserDialerModeDelegate.value = it }
                )
            }
        }

        // ===== TLS / Reality 配置 =====
        item {
            // A blank security hides every row below it, and their states keep their values while
            // hidden.
            FormDropdownField(
                label = stringResource(R.string.server_lab_stream_security),
                value = streamSecurityDelegate.value,
                options = streamSecurityOptions,
                onSelected = { streamSecurityDelegate.value = it }
            )
        }

        if (streamSecurityDelegate.value.isNotBlank()) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_sni),
                    value = sniDelegate.value,
                    onValueChange = { sniDelegate.value = it }
                )
            }
            // SNI and fingerprint are shown for any non-blank security, which covers both "tls"
            // and "reality".
            item {
                FormDropdownField(
                    label = stringResource(R.string.server_lab_fingerprint),
                    value = fingerPrintDelegate.value,
                    options = uTlsOptions,
                    onSelected = { fingerPrintDelegate.value = it }
                )
            }

            // TLS / Reality
            if (streamSecurityDelegate.value == "tls") {
                // The rows from here down to the certificate button appear only when security is
                // exactly "tls".
                item {
                    SettingsSwitchItem(
                        title = stringResource(R.string.server_lab_allow_insecure),
                        checked = allowInsecureDelegate.value,
                        onCheckedChange = { allowInsecureDelegate.value = it }
                    )
                }
                item {
                    FormDropdownField(
                        label = stringResource(R.string.server_lab_alpn),
                        value = alpnDelegate.value,
                        options = alpnOptions,
                        onSelected = { alpnDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_ech_config_list),
                        value = echConfigListDelegate.value,
                        onValueChange = { echConfigListDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_verify_peer_cert_by_name),
                        value = verifyPeerCertByNameDelegate.value,
                        onValueChange = { verifyPeerCertByNameDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_pinned_ca256),
                        value = pinnedCA256Delegate.value,
                        onValueChange = { pinnedCA256Delegate.value = it }
                    )
                }

                item {
                    // Fetches the server's TLS certificate using the values currently entered in the form
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.title_tls_cert_info),
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f)
                        )
                        // A press while a fetch is running returns here at once. The flag is set
                        // synchronously just before launch, so only the callback or the
                        // null-config branch can re-enable fetching.
                        IconButton(onClick = {
                            if (isFetchingCertDelegate.value) return@IconButton
                            val profile = initialConfig.copy().apply {
                                // copy() yields a new ProfileItem and apply sets properties on it,
                                // so initialConfig keeps its own values. Address, port, remarks
                                // and password are set for every type.
                                server = addressDelegate.value
                                serverPort = portDelegate.value
                                remarks = remarksDelegate.value
                                password = passwordDelegate.value
                                // Unlike serverScreenBuildProfileItem, fields of other protocols
                                // are not cleared here; they keep whatever initialConfig held. For
                                // example, a Trojan profile keeps its stored method in this copy.
                                if (isVmess || isShadowsocks) {
                                    method = methodDelegate.value
                                }
                                // VLESS encryption goes into method here too, as in the build
                                // step.
                                if (isVless) {
                                    method = encryptionDelegate.value
                                    flow = flowDelegate.value
                                }
                                if (isSocksOrHttp) {
                                    username = usernameDelegate.value
                                }
                                // WireGuard takes its own key. Otherwise the Reality key is set
                                // only when security is "reality", and in every other case
                                // publicKey stays as initialConfig had it.
                                if (isWireguard) {
                                    secretKey = secretKeyDelegate.value
                                    publicKey = publicKeyDelegate.value
                                } else if (streamSecurityDelegate.value == "reality") {
                                    publicKey = publicKeyRealityDelegate.value
                                }
                                if (isWireguard) {
                                    preSharedKey = preSharedKeyDelegate.value
                                    reserved = reservedDelegate.value
                                    localAddress = localAddressDelegate.value
                                    mtu = mtuDelegate.value.toIntOrNull()
                                }
                                if (isHysteria2) {
                                    obfsPassword = obfsPasswordDelegate.value
                                    portHopping = portHoppingDelegate.value
                                    portHoppingInterval = portHoppingIntervalDelegate.value
                                    bandwidthDown = bandwidthDownDelegate.value
                                    bandwidthUp = bandwidthUpDelegate.value
                                }
                                // Transport and security fields are set for every type and network
                                // as raw strings. An empty xhttpExtra or browserDialerMode stays
                                // empty here, instead of passing through nullIfBlank and the
                                // network filter as in serverScreenBuildProfileItem.
                                network = networkDelegate.value
                                headerType = headerTypeDelegate.value
                                host = hostDelegate.value
                                path = pathDelegate.value
                                seed = seedDelegate.value
                                quicSecurity = quicSecurityDelegate.value
                                quicKey = quicKeyDelegate.value
                                mode = modeDelegate.value
                                serviceName = serviceNameDelegate.value
                                authority = authorityDelegate.value
                                xhttpMode = xhttpModeDelegate.value
                                xhttpExtra = xhttpExtraDelegate.value
                                finalMask = finalMaskDelegate.value
                                // toIntOrNull maps empty or non-numeric text to null, and "1350"
                                // becomes 1350.
                                kcpMtu = kcpMtuDelegate.value.toIntOrNull()
                                kcpTti = kcpTtiDelegate.value.toIntOrNull()
                                browserDialerMode = browserDialerModeDelegate.value
                                security = streamSecurityDelegate.value
                                sni = sniDelegate.value
                                insecure = allowInsecureDelegate.value
                                fingerPrint = fingerPrintDelegate.value
                                alpn = alpnDelegate.value
                                shortId = shortIdDelegate.value
                                spiderX = spiderXDelegate.value
                                mldsa65Verify = mldsa65VerifyDelegate.value
                                echConfigList = echConfigListDelegate.value
                                verifyPeerCertByName = verifyPeerCertByNameDelegate.value
                                pinnedCA256 = pinnedCA256Delegate.value
                            }
                            isFetchingCertDelegate.value = true
                            scope.launch {
                                // A null result from createConfigFromProfile ends the fetch here.
                                // The flag is cleared and a short toast reports that no valid
                                // config could be built.
                                val v2rayConfig = V2rayConfigManager.createConfigFromProfile(profile)
                                if (v2rayConfig != null) {
                                    // The callback clears the flag first, so the button returns to
                                    // its icon whatever the outcome. A certificate shows its
                                    // sha256 in a long toast, an error shows its text, and if both
                                    // are null only the flag is cleared. Nothing is written into
                                    // pinnedCA256 on this path.
                                    SettingsManager.fetchTlsCertInfo(v2rayConfig) { info, error ->
                                        isFetchingCertDelegate.value = false
                                        if (info != null) {
                                            ToastUtil.showToast(context, info.sha256, Toast.LENGTH_LONG)
                                        } else if (error != null) {
                                            ToastUtil.showToast(context, error, Toast.LENGTH_LONG)
                                        }
                                    }
                                } else {
                                    isFetchingCertDelegate.value = false
                                    ToastUtil.showToast(context, context.getString(R.string.msg_no_valid_config), Toast.LENGTH_SHORT)
                                }
                            }
                        }) {
                            // The progress indicator replaces the icon while the flag is set. The
                            // button stays clickable and relies on the guard at the top of
                            // onClick.
                            if (isFetchingCertDelegate.value) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                            } else {
                                Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.settings_tls_fetch))
                            }
                        }
                    }
                }
            } else if (streamSecurityDelegate.value == "reality") {
                // These are the four Reality rows. The public key here is
                // publicKeyRealityDelegate, kept apart from WireGuard's publicKeyDelegate even
                // though both end up in the profile's publicKey.
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_public_key),
                        value = publicKeyRealityDelegate.value,
                        onValueChange = { publicKeyRealityDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_short_id),
                        value = shortIdDelegate.value,
                        onValueChange = { shortIdDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_spider_x),
                        value = spiderXDelegate.value,
                        onValueChange = { spiderXDelegate.value = it }
                    )
                }
                item {
                    FormTextField(
                        label = stringResource(R.string.server_lab_mldsa65_verify),
                        value = mldsa65VerifyDelegate.value,
                        onValueChange = { mldsa65VerifyDelegate.value = it }
                    )
                }
            }
        }
    }
}

/**
 * This is an extension on LazyItemScope, so serverListItems calls it inside item { }; it draws one
 * dropdown bound to fingerPrint.
 */
@Composable
private fun LazyItemScope.uTlsDropdownItem(uTlsOptions: List<String>, fingerPrint: MutableState<String>) {
    // Picking an option goes through the fingerPrint accessor rather than writing the state directly.
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_fingerprint),
        value = fingerPrint.fingerPrint,
        options = uTlsOptions,
        onSelected = { fingerPrint.fingerPrint = it }
    )
}

/**
 * It has the same shape as uTlsDropdownItem, bound to the alpn state and its options.
 */
@Composable
private fun LazyItemScope.alpnDropdownItem(alpnOptions: List<String>, alpn: MutableState<String>) {
    // Picking an option goes through the alpn accessor rather than writing the state directly.
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_alpn),
        value = alpn.alpn,
        options = alpnOptions,
        onSelected = { alpn.alpn = it }
    )
}

/**
 * Draws a button that runs saveProfile with every form state. It is disabled while isFetchingCert
 * is set, and saveTask sets and clears that flag around its certificate fetch.
 */
@Composable
private fun LazyItemScope.saveButtonItem(
    context: Context,
    configType: EConfigType,
    scope: CoroutineScope,
    address: MutableState<String>,
    port: MutableState<String>,
    remarks: MutableState<String>,
    password: MutableState<String>,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    method: MutableState<String>,
    isVless: Boolean,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    isSocksOrHttp: Boolean,
    username: MutableState<String>,
    isWireguard: Boolean,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    isHysteria2: Boolean,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String>,
    sni: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>,
    initialConfig: ProfileItem,
    isFetchingCert: MutableState<Boolean>
) {
    // The arguments are positional and must match saveProfile's order, which differs from
    // serverScreenBuildProfileItem's: context, configType and scope come first, and isFetchingCert
    // comes last.
    Button(
        onClick = {
            saveProfile(
                context, configType, scope,
                address, port, isVmess, isShadowsocks, isVless, isSocksOrHttp,
                isWireguard, isHysteria2, initialConfig, remarks, password,
                method, encryption, flow, username, secretKey,
                publicKey, streamSecurity, publicKeyReality,
                preSharedKey, reserved, localAddress, mtu,
                obfsPassword, portHopping, portHoppingInterval,
                bandwidthDown, bandwidthUp, network, headerType,
                host, path, seed, quicSecurity, quicKey,
                mode, serviceName, authority, xhttpMode,
                xhttpExtra, finalMask, kcpMtu, kcpTti,
                browserDialerMode, sni, allowInsecure, fingerPrint,
                alpn, shortId, spiderX, mldsa65Verify,
                echConfigList, verifyPeerCertByName, pinnedCA256,
                isFetchingCert
            )
        },
        modifier = Modifier.padding(start = 16.dp),
        enabled = !isFetchingCert.isFetchingCert
    ) {
        Text(text = stringResource(R.string.server_lab_save_button))
    }
}

/**
 * Checks address and port, builds the profile with serverScreenBuildProfileItem and launches
 * saveTask with it. A failed check shows a toast whose text is the field's label and returns
 * before anything is built. The built profile goes only to saveTask, which fetches the certificate
 * and fills pinnedCA256.
 */
private fun saveProfile(
    context: Context,
    configType: EConfigType,
    scope: CoroutineScope,
    address: MutableState<String>,
    port: MutableState<String>,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    isVless: Boolean,
    isSocksOrHttp: Boolean,
    isWireguard: Boolean,
    isHysteria2: Boolean,
    initialConfig: ProfileItem,
    remarks: MutableState<String>,
    password: MutableState<String>,
    method: MutableState<String>,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String>,
    sni: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>,
    isFetchingCert: MutableState<Boolean>
) {
    if (address.address.isBlank()) {
        context.toast(R.string.server_lab_address)
        return
    }
    // toIntOrNull with 0 as fallback rejects empty, non-numeric, zero and negative ports: "" gives
    // null then 0, "abc" gives 0 and "-5" gives -5, all ≤ 0. No upper bound is checked, so "70000"
    // passes. Hysteria2 skips this check, as its form has no port row.
    if (configType != EConfigType.HYSTERIA2 && (port.port.toIntOrNull() ?: 0) <= 0) {
        context.toast(R.string.server_lab_port)
        return
    }
    // Arguments are again positional and almost all the same type, so this order must match
    // serverScreenBuildProfileItem's parameter list exactly.
    val profile = serverScreenBuildProfileItem(
        isVmess, isShadowsocks, isVless, isSocksOrHttp,
        isWireguard, isHysteria2, initialConfig, remarks, address, port,
        password, method, encryption, flow, username,
        secretKey, publicKey, streamSecurity, publicKeyReality,
        preSharedKey, reserved, localAddress, mtu,
        obfsPassword, portHopping, portHoppingInterval, bandwidthDown,
        bandwidthUp, network, headerType, host, path,
        seed, quicSecurity, quicKey, mode, serviceName,
        authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure,
        fingerPrint, alpn, shortId, spiderX, mldsa65Verify,
        echConfigList, verifyPeerCertByName, pinnedCA256
    )
    // launch returns at once, and isFetchingCert is set inside saveTask once the coroutine runs.
    scope.launch { saveTask(context, isFetchingCert, profile, pinnedCA256) }
}

/**
 * Clears the dialog flag and then calls onDelete, the same order as the confirm handler in
 * ServerScreen. The dialog is therefore already hidden if onDelete finishes the activity.
 */
private fun confirmDelete(onDelete: () -> Unit, showDeleteDialog: MutableState<Boolean>) {
    showDeleteDialog.showDeleteDialog = false
    onDelete()
}

// Lazy-list item content for the server form fields (flow, security, network, header,
// host, path, browser dialer and stream security). Each item reads its state and writes
// the selected or typed value back through the state accessors.
private inline fun LazyListScope.flowItem(
    flowOptions: List<String>,
    flowDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_flow),
            value = flowDelegate.flow,
            options = flowOptions,
            onSelected = { flowDelegate.flow = it },
        )
    }
}

/**
 * securityItem and ssSecurityItem (next) share the server_lab_security label and the method state;
 * only their option lists differ.
 */
private inline fun LazyListScope.securityItem(
    securityOptions: List<String>,
    methodDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_security),
            value = methodDelegate.method,
            options = securityOptions,
            onSelected = { methodDelegate.method = it },
        )
    }
}

private inline fun LazyListScope.ssSecurityItem(
    ssSecurityOptions: List<String>,
    methodDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_security),
            value = methodDelegate.method,
            options = ssSecurityOptions,
            onSelected = { methodDelegate.method = it },
        )
    }
}

/**
 * A network dropdown that also keeps the header type consistent with the chosen network.
 */
private inline fun LazyListScope.networkItem(
    networkOptions: List<String>,
    networkDelegate: MutableState<String>,
    headerTypeDelegate: MutableState<String>,
) {
    // Choosing a different network resets headerType to that network's default before writing the
    // network, while reselecting the current one keeps it. For example, moving from TCP with a
    // chosen header to gRPC gives "gun", and going back to TCP gives "none", not the earlier
    // header. Both writes happen in the same click, so the next composition sees them together.
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_network),
            value = networkDelegate.network,
            options = networkOptions,
            onSelected = {
                if (it != networkDelegate.network) headerTypeDelegate.headerType = defaultHeaderType(it)
                networkDelegate.network = it
            },
        )
    }
}

/** The first option of headerItem's dropdown, which has other options (or modes) on each network. */
private fun defaultHeaderType(network: String?): String = when (network) {
    // Values are compared with each NetworkType's type string. A null network, as for a profile
    // with none stored, takes the else branch.
    NetworkType.GRPC.type -> "gun"
    NetworkType.XHTTP.type -> "auto"
    else -> "none"
}

/**
 * The caller picks headerOptions by network; this row picks only the label.
 */
private inline fun LazyListScope.headerItem(
    headerOptions: List<String>,
    headerTypeDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        // The network is read inside the item, so a change of network relabels this row on
        // recomposition.
        val network = networkDelegate.network
        val headerLabel =
            when (network) {
                NetworkType.XHTTP.type -> stringResource(R.string.server_lab_xhttp_mode)
                NetworkType.GRPC.type -> stringResource(R.string.server_lab_mode_type)
                else -> stringResource(R.string.server_lab_head_type)
            }
        FormDropdownField(
            label = headerLabel,
            value = headerTypeDelegate.headerType,
            options = headerOptions,
            onSelected = {
                headerTypeDelegate.headerType = it
            },
        )
    }
}

private inline fun LazyListScope.hostItem(
    hostDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        val network = networkDelegate.network
        val hostLabel =
            when (network) {
                // TCP, HTTP_UPGRADE, XHTTP and H2 share the HTTP host label, and the trailing
                // comma closes that condition list.
                NetworkType.TCP.type,
                NetworkType.HTTP_UPGRADE.type,
                NetworkType.XHTTP.type,
                NetworkType.H2.type,
                -> stringResource(R.string.server_lab_request_host_http)

                NetworkType.WS.type -> stringResource(R.string.server_lab_request_host_ws)
                NetworkType.GRPC.type -> stringResource(R.string.server_lab_request_host_grpc)
                else -> stringResource(R.string.server_lab_request_host6)
            }
        FormTextField(
            label = hostLabel,
            value = hostDelegate.host,
            onValueChange = { hostDelegate.host = it },
        )
    }
}

private inline fun LazyListScope.pathItem(
    pathDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        val network = networkDelegate.network
        val pathLabel =
            when (network) {
                // Each listed network has its own path label. Any other network, such as QUIC,
                // uses the plain path label.
                NetworkType.XHTTP.type -> stringResource(R.string.server_lab_path_xhttp)
                NetworkType.KCP.type -> stringResource(R.string.server_lab_path_kcp)
                NetworkType.WS.type -> stringResource(R.string.server_lab_path_ws)
                NetworkType.GRPC.type -> stringResource(R.string.server_lab_path_grpc)
                NetworkType.H2.type -> stringResource(R.string.server_lab_path_h2)
                NetworkType.HTTP_UPGRADE.type -> stringResource(R.string.server_lab_path_httpupgrade)
                else -> stringResource(R.string.server_lab_path)
            }
        FormTextField(
            label = pathLabel,
            value = pathDelegate.path,
            onValueChange = { pathDelegate.path = it },
        )
    }
}

/**
 * serverListItems adds this row only for WS and XHTTP.
 */
private inline fun LazyListScope.browserDialerItem(
    browserDialerOptions: List<String>,
    browserDialerModeDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_browser_dialer),
            value = browserDialerModeDelegate.browserDialerMode,
            options = browserDialerOptions,
            onSelected = { browserDialerModeDelegate.browserDialerMode = it },
        )
    }
}

/**
 * A new value here changes which TLS or Reality rows serverListItems adds on the next composition.
 */
private inline fun LazyListScope.streamSecurityItem(
    streamSecurityOptions: List<String>,
    streamSecurityDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_stream_security),
            value = streamSecurityDelegate.streamSecurity,
            options = streamSecurityOptions,
            onSelected = { streamSecurityDelegate.streamSecurity = it },
        )
    }
}

/**
 * A shared helper for plain text rows. The label is a string resource id read inside the item, and
 * the state is read and written through value directly.
 */
private fun LazyListScope.textItem(label: Int, state: MutableState<String>, keyboardType: KeyboardType = KeyboardType.Text) {
    item { FormTextField(label = stringResource(label), value = state.value, onValueChange = { state.value = it }, keyboardType = keyboardType) }
}

// The list form: the fields of the protocol, then the transport of the chosen network, then the
// stream security, laid out as the ServerScreen(configId) form.
private fun LazyListScope.serverListItems(
    configType: EConfigType,
    isVmess: Boolean,
    isTrojan: Boolean,
    isShadowsocks: Boolean,
    isHysteria2: Boolean,
    isVless: Boolean,
    isSocksOrHttp: Boolean,
    isWireguard: Boolean,
    tcpHeaderOptions: List<String>,
    kcpHeaderOptions: List<String>,
    grpcModeOptions: List<String>,
    xhttpModeOptions: List<String>,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    encryption: MutableState<String>,
    flowOptions: List<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    securityOptions: List<String>,
    method: MutableState<String>,
    ssSecurityOptions: List<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    networkOptions: List<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    xhttpExtra: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    finalMask: MutableState<String>,
    browserDialerOptions: List<String>,
    browserDialerMode: MutableState<String>,
    streamSecurityOptions: List<String>,
    streamSecurity: MutableState<String>,
    sni: MutableState<String>,
    uTlsOptions: List<String>,
    fingerPrint: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    alpnOptions: List<String>,
    alpn: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>,
    context: Context,
    publicKeyReality: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    initialConfig: ProfileItem,
    scope: CoroutineScope,
    isFetchingCert: MutableState<Boolean>
) {
    // Rows are added in this order: the common fields, then the protocol fields, then the
    // transport, then the stream security.
    textItem(R.string.server_lab_remarks, remarks)
    textItem(R.string.server_lab_address, address)
    // Hysteria2 has no port row, matching saveProfile's check, which skips the port for that type.
    if (configType != EConfigType.HYSTERIA2) textItem(R.string.server_lab_port, port, KeyboardType.Number)
    when {
        // Only the first true branch runs. VMess labels the password id, and Trojan, Shadowsocks
        // and Hysteria2 label it id3. WireGuard matches no branch and has no password row.
        isVmess || isTrojan || isShadowsocks || isHysteria2 ->
            textItem(if (isVmess) R.string.server_lab_id else R.string.server_lab_id3, password)
        isVless -> {
            textItem(R.string.server_lab_id, password)
            textItem(R.string.server_lab_encryption, encryption)
            flowItem(flowOptions, flow)
        }
        isSocksOrHttp -> {
            textItem(R.string.server_lab_security4, username)
            textItem(R.string.server_lab_id4, password)
        }
    }
    // VMess and Shadowsocks both edit method, through different option lists.
    if (isVmess) securityItem(securityOptions, method)
    if (isShadowsocks) ssSecurityItem(ssSecurityOptions, method)
    // In the WireGuard rows, mtu gets a numeric keyboard and is parsed with toIntOrNull only when
    // the profile is built.
    if (isWireguard) {
        textItem(R.string.server_lab_secret_key, secretKey)
        textItem(R.string.server_lab_public_key, publicKey)
        textItem(R.string.server_lab_preshared_key, preSharedKey)
        textItem(R.string.server_lab_reserved, reserved)
        textItem(R.string.server_lab_local_address, localAddress)
        textItem(R.string.server_lab_local_mtu, mtu, KeyboardType.Number)
    }
    if (isHysteria2) {
        textItem(R.string.server_obfs_password, obfsPassword)
        textItem(R.string.server_lab_port_hop, portHopping)
        textItem(R.string.server_lab_port_hop_interval, portHoppingInterval)
        textItem(R.string.server_lab_bandwidth_down, bandwidthDown)
        textItem(R.string.server_lab_bandwidth_up, bandwidthUp)
    }

    // networkItem resets headerType when the network changes, so the header row below starts on
    // that network's default.
    networkItem(networkOptions, network, headerType)
    // Header options follow the network: QUIC shares the KCP list, and any other network gives
    // null, so ?.let adds no header row. For example, WS gives null and no row, while gRPC gives
    // grpcModeOptions.
    when (network.value) {
        NetworkType.TCP.type -> tcpHeaderOptions
        NetworkType.KCP.type, NetworkType.QUIC.type -> kcpHeaderOptions
        NetworkType.GRPC.type -> grpcModeOptions
        NetworkType.XHTTP.type -> xhttpModeOptions
        else -> null
    }?.let { headerItem(it, headerType, network) }
    // The host row is shown for every network; only its label changes.
    hostItem(host, network)
    // On KCP the seed takes the path's place.
    if (network.value == NetworkType.KCP.type) textItem(R.string.server_lab_path_kcp, seed) else pathItem(path, network)
    // Network-specific rows: KCP adds MTU and TTI, QUIC adds its security and key, XHTTP adds the
    // extra field, and other networks add nothing. Values of rows not shown stay in state and are
    // still copied by serverScreenBuildProfileItem.
    when (network.value) {
        NetworkType.KCP.type -> {
            textItem(R.string.server_lab_kcp_mtu, kcpMtu, KeyboardType.Number)
            textItem(R.string.server_lab_kcp_tti, kcpTti, KeyboardType.Number)
        }
        NetworkType.QUIC.type -> {
            textItem(R.string.server_lab_security3, quicSecurity)
            textItem(R.string.server_lab_quic_key, quicKey)
        }
        NetworkType.XHTTP.type -> textItem(R.string.server_lab_xhttp_extra, xhttpExtra)
    }
    textItem(R.string.server_lab_final_mask, finalMask)
    // This is the same WS and XHTTP filter that the build step applies to browserDialerMode.
    if (network.value == NetworkType.WS.type || network.value == NetworkType.XHTTP.type) {
        browserDialerItem(browserDialerOptions, browserDialerMode)
    }

    streamSecurityItem(streamSecurityOptions, streamSecurity)
    // A blank security adds no TLS or Reality rows, while "tls" and "reality" both get SNI and
    // fingerprint.
    if (streamSecurity.value.isNotBlank()) {
        textItem(R.string.server_lab_sni, sni)
        // uTlsDropdownItem extends LazyItemScope, so it must be wrapped in item here.
        item { uTlsDropdownItem(uTlsOptions, fingerPrint) }
        if (streamSecurity.value == "tls") {
            item {
                SettingsSwitchItem(
                    title = stringResource(R.string.server_lab_allow_insecure),
                    checked = allowInsecure.allowInsecure,
                    onCheckedChange = { allowInsecure.allowInsecure = it }
                )
            }
            item { alpnDropdownItem(alpnOptions, alpn) }
            textItem(R.string.server_lab_ech_config_list, echConfigList)
            textItem(R.string.server_lab_verify_peer_cert_by_name, verifyPeerCertByName)
            textItem(R.string.server_lab_pinned_ca256, pinnedCA256)
            // The button is added only inside the "tls" branch; with "reality" or a blank security
            // there is no such row.
            item {
                saveButtonItem(
                    context, configType, scope, address, port, remarks, password, isVmess, isShadowsocks, method,
                    isVless, encryption, flow, isSocksOrHttp, username, isWireguard, secretKey, publicKey,
                    streamSecurity, publicKeyReality, preSharedKey, reserved, localAddress, mtu, isHysteria2,
                    obfsPassword, portHopping, portHoppingInterval, bandwidthDown, bandwidthUp, network, headerType,
                    host, path, seed, quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra,
                    finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure, fingerPrint, alpn, shortId,
                    spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256, initialConfig,
                    isFetchingCert
                )
            }
        } else if (streamSecurity.value == "reality") {
            // The Reality key goes to publicKeyReality, kept apart from WireGuard's publicKey
            // state.
            textItem(R.string.server_lab_public_key, publicKeyReality)
            textItem(R.string.server_lab_short_id, shortId)
            textItem(R.string.server_lab_spider_x, spiderX)
            textItem(R.string.server_lab_mldsa65_verify, mldsa65Verify)
        }
    }
}

/**
 * Fetches the TLS certificate of the server the profile points at and writes its SHA-256 into
 * pinnedCA256. isFetchingCert is set while the fetch runs and cleared on every path.
 */
private suspend fun saveTask(
    context: Context,
    isFetchingCert: MutableState<Boolean>,
    profile: ProfileItem,
    pinnedCA256: MutableState<String>
) {
    // The flag is set first, so the button in saveButtonItem is disabled while
    // createConfigFromProfile and the fetch run.
    isFetchingCert.isFetchingCert = true
    val config = V2rayConfigManager.createConfigFromProfile(profile)
    // A profile that yields no config clears the flag and ends with a toast, and fetchTlsCertInfo
    // is never called.
    if (config == null) {
        isFetchingCert.isFetchingCert = false
        context.toast(R.string.msg_no_valid_config)
        return
    }
    // The error argument is ignored, so a null info gives the failure toast whatever the error is.
    // The flag is cleared before either toast.
    SettingsManager.fetchTlsCertInfo(config) { info, _ ->
        isFetchingCert.isFetchingCert = false
        if (info != null) {
            // The fetched sha256 overwrites whatever was typed in the pinned CA row.
            pinnedCA256.pinnedCA256 = info.sha256
            context.toast(R.string.toast_fetch_cert_sha256_success)
        } else {
            context.toast(R.string.toast_fetch_cert_sha256_failed)
        }
    }
}

/**
 * Edits the profile of the "guid" extra, or creates one of the "createConfigType" extra (an
 * EConfigType ordinal) in the "subscriptionId" extra. Custom configs open their own editor.
 */
class ServerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing guid extra becomes the empty string, which stands for a new profile. Nothing
        // is then decoded, and the delete button stays hidden.
        val guid = intent.getStringExtra("guid").orEmpty()
        val stored = guid.takeIf { it.isNotEmpty() }?.let { MmkvManager.decodeServerConfig(it) }
        // The stored profile's type wins over the extra. With no extra, the VMess ordinal is used;
        // any other value must be a valid index into EConfigType.entries, or the lookup throws.
        val configType = stored?.configType
            ?: EConfigType.entries[intent.getIntExtra("createConfigType", EConfigType.VMESS.ordinal)]
        // putExtras copies every extra of this intent, guid included, to the custom editor. finish
        // removes this activity, so back does not return here.
        if (configType == EConfigType.CUSTOM) {
            startActivity(Intent(this, ServerCustomConfigActivity::class.java).putExtras(intent))
            finish()
            return
        }
        // A stored profile is edited as it is. Otherwise a new one gets the resolved type and the
        // subscriptionId extra, which is empty when absent.
        val initialConfig = stored
            ?: ProfileItem(configType = configType, subscriptionId = intent.getStringExtra("subscriptionId").orEmpty())
        // onBackClick finishes without saving, so unsaved edits are dropped. onDelete removes the
        // profile under guid and finishes; it is reachable only through the dialog, which the top
        // bar offers only for a non-empty guid.
        setContent {
            AppTheme {
                // No core service runs in this program, so a profile is never in use.
                ServerScreen(
                    guid, configType, initialConfig, isRunning = false, onBackClick = ::finish,
                    onSave = { save(guid, it) },
                    onDelete = { MmkvManager.removeServer(guid); finish() }
                )
            }
        }
    }

    /**
     * Returns false and keeps the screen open when a check fails. On success it stores the
     * profile, shows a toast, finishes and returns true.
     */
    private fun save(guid: String, profile: ProfileItem): Boolean {
        // isNullOrBlank rejects null, empty and whitespace-only addresses, and the toast shows the
        // address label.
        if (profile.server.isNullOrBlank()) {
            toast(R.string.server_lab_address)
            return false
        }
        // This follows the same rule as saveProfile: "443" passes, "", "0" and "abc" fail, and
        // Hysteria2 profiles skip the check.
        if (profile.configType != EConfigType.HYSTERIA2 && (profile.serverPort?.toIntOrNull() ?: 0) <= 0) {
            toast(R.string.server_lab_port)
            return false
        }
        // The profile is stored under guid before finish, so the write happens while the activity
        // is still open.
        MmkvManager.encodeServerConfig(guid, profile)
        toast(R.string.toast_success)
        finish()
        return true
    }
}
