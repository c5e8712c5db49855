package online.talravex.app.ui.server

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.ui.compose.verticalScrollbar

/**
 * This builds a ProfileItem from the current values of the form states, starting from
 * initialConfig, and hands it to onSave. It reads the states once, at call time, so edits made
 * after the call are not included.
 */
private fun saveServerConfig(
    onSave: (ProfileItem) -> Unit,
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
    password: MutableState<String?>,
    method: MutableState<String?>,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    streamSecurity: MutableState<String?>,
    publicKeyReality: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String?>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String?>,
    headerType: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String?>,
    xhttpExtra: MutableState<String>,
    finalMask: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    browserDialerMode: MutableState<String?>,
    sni: MutableState<String>,
    allowInsecure: MutableState<String>,
    fingerPrint: MutableState<String?>,
    alpn: MutableState<String?>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCA256: MutableState<String>
) {
    // Every argument is passed by position, and most share the type MutableState<String>. If two
    // are swapped, the code still compiles and writes one field's value into another. Keep this
    // list in the exact order of buildProfileItem's parameters, or switch to named arguments as
    // the call below does.
    val config = buildProfileItem(
        isVmess, isShadowsocks, isVless, isSocksOrHttp, isWireguard, isHysteria2, initialConfig,
        remarks, address, port, password, method, encryption, flow, username, secretKey, publicKey, streamSecurity,
        publicKeyReality, preSharedKey, reserved, localAddress, mtu, obfsPassword, portHopping,
        portHoppingInterval, bandwidthDown, bandwidthUp, network, headerType, host, path, seed,
        quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure,
        fingerPrint, alpn, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256
    )
    // onSave runs only after buildProfileItem has returned. If building the item throws, nothing
    // is passed to onSave.
    onSave(config)
}

/**
 * This composable holds no state of its own. The caller owns every MutableState, and each field
 * edit writes straight into that caller-owned state. The isX flags and the option lists are
 * read-only inputs. They are passed through unchanged so that serverListItems decides which fields
 * to show for the given configType.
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
    password: MutableState<String?>,
    isVless: Boolean,
    encryption: MutableState<String>,
    flow: MutableState<String>,
    flowOptions: List<String>,
    isSocksOrHttp: Boolean,
    username: MutableState<String>,
    method: MutableState<String?>,
    securityOptions: List<String>,
    ssSecurityOptions: List<String>,
    isWireguard: Boolean,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    preSharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    mtu: MutableState<String>,
    obfsPassword: MutableState<String?>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String?>,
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
    browserDialerMode: MutableState<String?>,
    browserDialerOptions: List<String>,
    streamSecurity: MutableState<String?>,
    streamSecurityOptions: List<String>,
    sni: MutableState<String>,
    fingerPrint: MutableState<String?>,
    uTlsOptions: List<String>,
    allowInsecure: MutableState<String>,
    alpn: MutableState<String?>,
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
    xhttpMode: MutableState<String?>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    initialConfig: ProfileItem,
    scope: CoroutineScope,
    innerPadding: PaddingValues
) {
    // The modifier order matters. padding(innerPadding) applies the scaffold insets, and
    // consumeWindowInsets(innerPadding) marks them as used. imePadding() then adds only the part
    // of the keyboard inset that is not already covered, so the bottom bar area is not padded
    // twice when the keyboard opens. If imePadding() moved before these calls, that overlap would
    // count twice.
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
        // Named arguments are used because dozens of parameters share the same type. That makes
        // the mapping independent of the parameter order of serverListItems.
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
