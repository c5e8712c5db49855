package online.talravex.app.ui.server

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.enums.NetworkType
import online.talravex.app.extension.nullIfBlank
import online.talravex.app.ui.compose.AppTopBar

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
            // If both VMess and VLESS flags were true, this branch wins and the encryption value
            // is dropped. Every protocol outside these branches gets null, clearing a method
            // carried over from initialConfig.
            isVmess || isShadowsocks -> method.value
            // A blank encryption entry is stored as an empty string, not null, unlike xhttpExtra
            // and finalMask.
            isVless -> encryption.value
            else -> null
        },
        flow = flow.value.takeIf { isVless },
        username = username.value.takeIf { isSocksOrHttp },
        secretKey = secretKey.value.takeIf { isWireguard },
        publicKey = when {
            isWireguard -> publicKey.value
            // WireGuard is checked first, so a WireGuard profile never takes the REALITY key. The
            // match on "reality" is exact and case-sensitive; any other security value clears
            // publicKey.
            streamSecurity.value == "reality" -> publicKeyReality.value
            else -> null
        },
        preSharedKey = preSharedKey.value.takeIf { isWireguard },
        reserved = reserved.value.takeIf { isWireguard },
        localAddress = localAddress.value.takeIf { isWireguard },
        mtu = mtu.value.toIntOrNull().takeIf { isWireguard },
        obfsPassword = obfsPassword.value.takeIf { isHysteria2 },
        udpHop = portHopping.value.takeIf { isHysteria2 },
        udpHopInterval = portHoppingInterval.value.takeIf { isHysteria2 },
        downMbps = bandwidthDown.value.takeIf { isHysteria2 },
        upMbps = bandwidthUp.value.takeIf { isHysteria2 },
        network = network.value,
        headerType = headerType.value,
        host = host.value,
        path = path.value,
        seed = seed.value,
        quicSecurity = quicSecurity.value,
        key = quicKey.value,
        mode = mode.value,
        serviceName = serviceName.value,
        authority = authority.value,
        xhttpMode = xhttpMode.value,
        xhttpExtra = xhttpExtra.value.nullIfBlank(),
        finalmask = finalMask.value.nullIfBlank(),
        kcpMtu = kcpMtu.value.toIntOrNull(),
        kcpTti = kcpTti.value.toIntOrNull(),
        xhttpDownloadDialer = browserDialerMode.value.nullIfBlank().takeIf {
            // The dialer mode is kept only for WS or XHTTP networks and is null for any other
            // network even when filled in. nullIfBlank runs first, so a blank entry is null on
            // every network.
            listOf(NetworkType.WS.type, NetworkType.XHTTP.type).contains(network.value)
        },
        security = streamSecurity.value,
        sni = sni.value,
        alpn = alpn.value,
        allowInsecure = allowInsecure.value,
        fingerPrint = fingerPrint.value,
        shortId = shortId.value,
        spiderX = spiderX.value,
        mldsa65Verify = mldsa65Verify.value,
        echConfigList = echConfigList.value,
        verifyPeerCertByName = verifyPeerCertByName.value,
        pinnedPeerCertSha256 = pinnedCA256.value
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
    onSave: (ProfileItem) -> Unit,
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
    // The title is configType's toString(), so renaming the enum constant or overriding toString
    // changes the visible text.
    AppTopBar(configType.toString(), onBackClick) {
        // An empty guid or a running profile hides the delete button; the save button is always
        // shown.
        if (guid.isNotEmpty() && !isRunning) {
            // This only raises the dialog flag and deletes nothing itself; whatever observes
            // showDeleteDialog must reset it.
            IconButton(onClick = { showDeleteDialog.value = true }) {
                Icon(Icons.Filled.Delete, contentDescription = null)
            }
        }
        // The profile is built inside the click handler, so it reads each MutableState's value at
        // the moment of the click. That captures the latest edits rather than the values from when
        // the bar was composed.
        IconButton(onClick = {
            val config = serverScreenBuildProfileItem(isVmess, isShadowsocks, isVless, isSocksOrHttp, isWireguard, isHysteria2, initialConfig, remarks, address, port, password, method, encryption, flow, username, secretKey, publicKey, streamSecurity, publicKeyReality, preSharedKey, reserved, localAddress, mtu, obfsPassword, portHopping, portHoppingInterval, bandwidthDown, bandwidthUp, network, headerType, host, path, seed, quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode, sni, allowInsecure, fingerPrint, alpn, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256)
            onSave.invoke(config)
        }) {
            Icon(Icons.Filled.Check, contentDescription = null)
        }
    }
}
