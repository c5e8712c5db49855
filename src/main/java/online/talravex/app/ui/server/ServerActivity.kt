package online.talravex.app.ui.server

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.enums.NetworkType
import online.talravex.app.ui.compose.DeleteConfirmDialog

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
    val context = LocalContext.current
    // These lists are read from resources on each recomposition and passed to the selectors as
    // plain lists.
    val securityOptions = stringArrayResource(R.array.securitys).toList()
    val ssSecurityOptions = stringArrayResource(R.array.ss_securitys).toList()
    val flowOptions = stringArrayResource(R.array.flows).toList()
    val networkOptions = stringArrayResource(R.array.networks).toList()
    val headerTypeTcp = stringArrayResource(R.array.header_type_tcp).toList()
    val headerTypeKcp = stringArrayResource(R.array.header_type_kcp_and_quic).toList()
    val modeTypeGrpc = stringArrayResource(R.array.mode_type_grpc).toList()
    val xhttpModes = stringArrayResource(R.array.xhttp_mode).toList()
    val streamSecurityOptions = stringArrayResource(R.array.streamsecurityxs).toList()
    val utlsOptions = stringArrayResource(R.array.streamsecurity_utls).toList()
    val alpnOptions = stringArrayResource(R.array.streamsecurity_alpn).toList()
    val browserDialerModes = stringArrayResource(R.array.browser_dialer_mode_value).toList()

    // ---- Basic ----
    val remarks = rememberSaveable { mutableStateOf(initialConfig.remarks) }
    val address = rememberSaveable { mutableStateOf(initialConfig.server.orEmpty()) }
    // The "443" default applies only when serverPort is null; an empty string is kept as empty.
    val port = rememberSaveable { mutableStateOf(initialConfig.serverPort ?: "443") }
    // ---- Protocol-specific ----
    val user = rememberSaveable { mutableStateOf(initialConfig.password.orEmpty()) }
    val method = rememberSaveable { mutableStateOf(initialConfig.method.orEmpty()) }
    val flow = rememberSaveable { mutableStateOf(initialConfig.flow.orEmpty()) }
    // Seeded from method, the same stored field that method reads, so encryption and method start
    // with the same text.
    val encryption = rememberSaveable { mutableStateOf(initialConfig.method.orEmpty()) }
    val username = rememberSaveable { mutableStateOf(initialConfig.username.orEmpty()) }
    val secretKey = rememberSaveable { mutableStateOf(initialConfig.secretKey.orEmpty()) }
    val publicKey = rememberSaveable { mutableStateOf(initialConfig.publicKey.orEmpty()) }
    val presharedKey = rememberSaveable { mutableStateOf(initialConfig.preSharedKey.orEmpty()) }
    // These defaults fill in only null stored values; empty strings stay empty.
    val reserved = rememberSaveable { mutableStateOf(initialConfig.reserved ?: "0,0,0") }
    val localAddress = rememberSaveable { mutableStateOf(initialConfig.localAddress ?: "172.16.0.2/32") }
    // mtu falls back to "1420" when null, while kcpMtu and kcpTti below fall back to an empty
    // field.
    val mtu = rememberSaveable { mutableStateOf(initialConfig.mtu?.toString() ?: "1420") }
    val obfsPassword = rememberSaveable { mutableStateOf(initialConfig.obfsPassword.orEmpty()) }
    val portHopping = rememberSaveable { mutableStateOf(initialConfig.portHopping.orEmpty()) }
    val portHoppingInterval = rememberSaveable { mutableStateOf(initialConfig.portHoppingInterval.orEmpty()) }
    val bandwidthDown = rememberSaveable { mutableStateOf(initialConfig.bandwidthDown.orEmpty()) }
    val bandwidthUp = rememberSaveable { mutableStateOf(initialConfig.bandwidthUp.orEmpty()) }
    // ---- Transport ----
    val transport = rememberSaveable { mutableStateOf(initialConfig.network ?: NetworkType.TCP.type) }
    val headerType = rememberSaveable { mutableStateOf(initialConfig.headerType ?: "none") }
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
    // A null number becomes "", so the field shows blank rather than "null".
    val kcpMtu = rememberSaveable { mutableStateOf(initialConfig.kcpMtu?.toString().orEmpty()) }
    val kcpTti = rememberSaveable { mutableStateOf(initialConfig.kcpTti?.toString().orEmpty()) }
    val browserDialerMode = rememberSaveable { mutableStateOf(initialConfig.browserDialerMode.orEmpty()) }
    // ---- TLS / Reality ----
    val security = rememberSaveable { mutableStateOf(initialConfig.security.orEmpty()) }
    val sni = rememberSaveable { mutableStateOf(initialConfig.sni.orEmpty()) }
    // Treats null as false, so the switch starts off unless insecure is explicitly true.
    val insecure = rememberSaveable { mutableStateOf(initialConfig.insecure == true) }
    val fingerprint = rememberSaveable { mutableStateOf(initialConfig.fingerPrint.orEmpty()) }
    val alpnValue = rememberSaveable { mutableStateOf(initialConfig.alpn.orEmpty()) }
    // Reads publicKey, the same stored field used to seed the publicKey state above, so both
    // fields start equal.
    val publicKeyReality = rememberSaveable { mutableStateOf(initialConfig.publicKey.orEmpty()) }
    val shortId = rememberSaveable { mutableStateOf(initialConfig.shortId.orEmpty()) }
    val spiderX = rememberSaveable { mutableStateOf(initialConfig.spiderX.orEmpty()) }
    val mldsa65Verify = rememberSaveable { mutableStateOf(initialConfig.mldsa65Verify.orEmpty()) }
    val echConfigList = rememberSaveable { mutableStateOf(initialConfig.echConfigList.orEmpty()) }
    val verifyPeerCertByName = rememberSaveable { mutableStateOf(initialConfig.verifyPeerCertByName.orEmpty()) }
    val pinnedCA256 = rememberSaveable { mutableStateOf(initialConfig.pinnedCA256.orEmpty()) }

    // Each flag is an exact match on configType; only isSocksOrHttpLike covers two types.
    val isVmessLike = configType == EConfigType.VMESS
    val isVlessLike = configType == EConfigType.VLESS
    val isShadowsocksLike = configType == EConfigType.SHADOWSOCKS
    val isSocksOrHttpLike = configType == EConfigType.SOCKS || configType == EConfigType.HTTP
    val isTrojanLike = configType == EConfigType.TROJAN
    val isWireguardLike = configType == EConfigType.WIREGUARD
    val isHysteria2Like = configType == EConfigType.HYSTERIA2

    // Saveable, so an open dialog and the fetch flag survive recreation of the screen.
    val deleteDialogShown = rememberSaveable { mutableStateOf(false) }
    val fetchingCert = rememberSaveable { mutableStateOf(false) }

    // Coroutines launched from this scope are cancelled when ServerScreen leaves the composition.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val windowInsets = ScaffoldDefaults.contentWindowInsets

    // The top bar gets the same state holders as the body plus onSave, so it reads whatever values
    // the form holds at that moment.
    Scaffold(
        topBar = {
            serverFormContent(
                configType, onBackClick, guid, isRunning, showDeleteDialog = deleteDialogShown,
                onSave, remarks, address, port,
                user, isVmessLike, isShadowsocksLike, method,
                isVlessLike, encryption, flow,
                isSocksOrHttpLike, username,
                isWireguardLike, secretKey, publicKey,
                security, publicKeyReality, presharedKey,
                reserved, localAddress, mtu,
                isHysteria2Like, obfsPassword, portHopping, portHoppingInterval,
                bandwidthDown, bandwidthUp,
                transport, headerType, host,
                path, kcpSeed, quicSecurity, quicKey, mode, serviceName, authority,
                xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, browserDialerMode,
                sni, insecure, fingerprint, alpnValue,
                shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCA256,
                initialConfig,
            )
        },
        contentWindowInsets = windowInsets,
    ) { paddingValues ->
        serverScaffoldContent(
            listState, remarks, address, configType, port,
            isVmessLike, isTrojanLike, isShadowsocksLike, isHysteria2Like,
            user, isVlessLike, encryption, flow, flowOptions,
            isSocksOrHttpLike, username, method, securityOptions,
            ssSecurityOptions, isWireguardLike, secretKey, publicKey,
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
    // The dialog is composed after the Scaffold, so it is shown above the screen content whenever
    // the flag is set.
    if (deleteDialogShown.value) {
        val deleteConfirm = stringResource(R.string.confirm_delete_profile)
        // Hides the dialog before calling onDelete, so it does not stay open if the screen stays
        // visible after the delete.
        val deleteConfirmCallback = {
            deleteDialogShown.value = false
            onDelete()
        }
        // Cancel only hides the dialog; the profile is left unchanged.
        val deleteCancelCallback = { deleteDialogShown.value = false }
        DeleteConfirmDialog(deleteConfirm, deleteConfirmCallback, deleteCancelCallback)
    }
}
