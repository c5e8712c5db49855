package online.talravex.app.ui.server

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.extension.toast
import online.talravex.app.ui.compose.FormDropdownField

@Composable
private fun LazyItemScope.uTlsDropdownItem(uTlsOptions: List<String>, fingerPrint: MutableState<String>) {
    // Picking an option goes through setFingerPrint rather than writing the state directly.
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_fingerprint),
        value = fingerPrintOf(fingerPrint),
        options = uTlsOptions,
        onValueChange = { setFingerPrint(fingerPrint, it) }
    )
}

@Composable
private fun LazyItemScope.alpnDropdownItem(alpnOptions: List<String>, alpn: MutableState<String>) {
    // Picking an option goes through setAlpn rather than writing the state directly.
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_alpn),
        value = alpnOf(alpn),
        options = alpnOptions,
        onValueChange = { setAlpn(alpn, it) }
    )
}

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
    allowInsecure: MutableState<String>,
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
        enabled = !isFetchingCertOf(isFetchingCert)
    ) {
        Text(text = stringResource(R.string.server_lab_save_button))
    }
}

/**
 * This validates the form, then builds the profile and saves it. It returns at the first failed
 * check after a toast, so nothing is built or saved on invalid input.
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
    allowInsecure: MutableState<String>,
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
    // An address that is empty or only whitespace is rejected before the port is looked at, so the
    // user sees one toast at a time.
    if (addressOf(address).isBlank()) {
        context.toast(R.string.server_lab_address)
        return
    }
    // Hysteria2 profiles skip this check. Every other type needs a port that parses to a positive
    // Int. Empty or non-numeric text becomes 0 and is rejected, and so does a number too large for
    // Int, since toIntOrNull returns null: "443" passes, "abc" and "99999999999" do not.
    if (configType != EConfigType.HYSTERIA2 && (portOf(port).toIntOrNull() ?: 0) <= 0) {
        context.toast(R.string.server_lab_port)
        return
    }
    // Arguments are again positional and almost all the same type, so this order must match
    // buildProfileItem's parameter list exactly.
    val temp = buildProfileItem(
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
    // The save runs in the given scope, and this function returns without waiting for it.
    // pinnedCA256 and isFetchingCert are passed as state holders, not values, so saveTask can read
    // or update them.
    scope.launch { saveTask(context, isFetchingCert, temp, pinnedCA256) }
}

/**
 * The dialog is hidden before onDelete runs, so it closes even if onDelete throws.
 */
private fun confirmDelete(onDelete: () -> Unit, showDeleteDialog: MutableState<Boolean>) {
    setShowDeleteDialog(showDeleteDialog, false)
    onDelete()
}
