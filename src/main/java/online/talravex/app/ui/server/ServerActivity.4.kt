package online.talravex.app.ui.server

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import online.talravex.app.AppConfig
import online.talravex.app.R
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.enums.EConfigType
import online.talravex.app.enums.NetworkType
import online.talravex.app.handler.MmkvManager
import online.talravex.app.handler.SettingsManager
import online.talravex.app.handler.V2rayConfigManager
import online.talravex.app.ui.compose.FormDropdownField
import online.talravex.app.ui.compose.FormTextField
import online.talravex.app.ui.compose.SettingsSwitchItem
import online.talravex.app.util.ToastUtil
import online.talravex.app.util.Utils

/**
 * Form for creating or editing one server profile. The visible inputs depend on the protocol, the
 * chosen transport network and the stream security. group is not read here.
 */
@Composable
fun ServerScreen(
    configId: String?,
    group: String = AppConfig.MYSUBSCRPTIONID,
    subscriptionId: String = ""
) {
    // Remembered so the option builders are created once, not on every recomposition.
    val utils = remember { ConfigEditorUtils() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every field starts empty, or false for switches, and is remembered across recompositions.
    // Input survives redraws but not leaving the composition.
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

    // A null or empty configId means a new profile is being created, tagged with the given
    // subscriptionId. Otherwise the stored profile is looked up, and the lookup may yield null.
    val editingDate =
        if (configId != null && configId.isNotEmpty()) {
            MmkvManager.decodeServerConfig(configId)
        } else {
            ProfileItem(subscriptionId = subscriptionId)
        }

    // Option lists are built once per composition and kept. Later recompositions reuse them even
    // if the context's resources change.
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

    // When the stored profile is missing, the editor falls back to VMess, and initialConfig is
    // never null from here on.
    val configType = editingDate?.configType ?: EConfigType.VMESS
    val initialConfig = editingDate ?: ProfileItem(configType = configType)

    val isVmess = configType == EConfigType.VMESS
    val isVless = configType == EConfigType.VLESS
    val isTrojan = configType == EConfigType.TROJAN
    val isShadowsocks = configType == EConfigType.SHADOWSOCKS
    val isSocksOrHttp = configType == EConfigType.SOCKS || configType == EConfigType.HTTP
    val isWireguard = configType == EConfigType.WIREGUARD
    val isHysteria2 = configType == EConfigType.HYSTERIA2


    return LazyColumn ( verticalArrangement = Arrangement.spacedBy(20.dp) ) {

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

        // The port input is not shown for Hysteria2, which offers port hopping instead. serverPort
        // is still copied from portDelegate when the profile is built.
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
            // Trojan, Shadowsocks and Hysteria2 show the password label, while VMess shows the id
            // label. All four write the same passwordDelegate.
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

            // VLESS shows id, encryption and flow. Flow is picked from a fixed list, not typed.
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

            // Socks and HTTP show a username field followed by a password field, both optional
            // labels on the same shared state used by other protocols.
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
            // VMess and Shadowsocks share methodDelegate but offer different option lists. A value
            // chosen under one list is not checked against the other.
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
            // The MTU field uses a numeric keyboard, but pasted text can still be non-numeric. It
            // is parsed only when the profile is built.
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_local_mtu),
                    value = mtuDelegate.value,
                    onValueChange = { mtuDelegate.value = it },
                    keyboardType = KeyboardType.Number
                )
            }
        }

        // Hysteria2 obfs password, port hopping, hop interval and bandwidth values are kept as
        // free text and copied as typed.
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

        // The dropdown appears only when there is a real choice. A one-entry list, including the
        // placeholder, hides it.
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
            // One host field is relabeled per network: the security label for QUIC, the authority
            // label for gRPC, and request host otherwise. Every label writes hostDelegate.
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
            // One path field is relabeled per network: the key label for QUIC, the service name
            // label for gRPC, and path otherwise. Every label writes pathDelegate.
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

        // The extra field is offered only for the XHTTP network.
        if (networkDelegate.value == NetworkType.XHTTP.type) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_xhttp_extra),
                    value = xhttpExtraDelegate.value,
                    onValueChange = { xhttpExtraDelegate.value = it }
                )
            }
        }

        // KCP MTU and TTI use a numeric keyboard but stay strings, and they are copied unparsed
        // into the profile.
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

        // The final mask field is shown for every network type.
        item {
            FormTextField(
                label = stringResource(R.string.server_lab_final_mask),
                value = finalMaskDelegate.value,
                onValueChange = { finalMaskDelegate.value = it }
            )
        }

        // The browser dialer choice is offered only for WS and XHTTP.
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
            FormDropdownField(
                label = stringResource(R.string.server_lab_stream_security),
                value = streamSecurityDelegate.value,
                options = streamSecurityOptions,
                onSelected = { streamSecurityDelegate.value = it }
            )
        }

        // Blank stream security hides every TLS and Reality field. Any non-blank value shows SNI
        // and fingerprint, which are common to both.
        if (streamSecurityDelegate.value.isNotBlank()) {
            item {
                FormTextField(
                    label = stringResource(R.string.server_lab_sni),
                    value = sniDelegate.value,
                    onValueChange = { sniDelegate.value = it }
                )
            }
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

                // The certificate fetch control exists only in the TLS branch, so it is never
                // offered for Reality or for no security.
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
                        // A tap while a fetch is in flight is ignored. The flag is cleared only in
                        // the fetch callback or in the no-config branch, so it always ends up
                        // reset on both paths.
                        IconButton(onClick = {
                            if (isFetchingCertDelegate.value) return@IconButton
                            val profile = initialConfig.copy().apply {
                                server = addressDelegate.value
                                serverPort = portDelegate.value
                                remarks = remarksDelegate.value
                                // The same passwordDelegate backs the id field for VMess and VLESS
                                // and the password field for the other protocols, so it is copied
                                // unconditionally.
                                password = passwordDelegate.value
                                if (isVmess || isShadowsocks) {
                                    method = methodDelegate.value
                                }
                                if (isVless) {
                                    // VLESS keeps its encryption text in method, the same field
                                    // VMess and Shadowsocks use for their cipher.
                                    method = encryptionDelegate.value
                                    flow = flowDelegate.value
                                }
                                if (isSocksOrHttp) {
                                    username = usernameDelegate.value
                                }
                                // WireGuard and Reality both write the same publicKey field.
                                // WireGuard takes precedence, and the Reality key from
                                // publicKeyRealityDelegate is applied only when the protocol is
                                // not WireGuard and stream security is exactly "reality".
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
                                    // A blank or non-numeric MTU becomes null rather than 0. For
                                    // example, "1420" gives 1420, while "" or "14a0" give null.
                                    mtu = mtuDelegate.value.toIntOrNull()
                                }
                                if (isHysteria2) {
                                    obfsPassword = obfsPasswordDelegate.value
                                    portHopping = portHoppingDelegate.value
                                    portHoppingInterval = portHoppingIntervalDelegate.value
                                    bandwidthDown = bandwidthDownDelegate.value
                                    bandwidthUp = bandwidthUpDelegate.value
                                }
                                // Transport and security fields are copied for every protocol,
                                // whether or not their inputs were visible. Hidden inputs
                                // contribute their current value, which may be empty.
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
                                kcpMtu = kcpMtuDelegate.value
                                kcpTti = kcpTtiDelegate.value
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
                                // A null result means no usable config could be built from the
                                // entered values. The user gets a short toast, and the spinner is
                                // stopped here because the fetch callback will never run.
                                val v2rayConfig = V2rayConfigManager.createConfigFromProfile(profile)
                                if (v2rayConfig != null) {
                                    // The callback clears the in-flight flag before anything else.
                                    // If both info and error come back null, the spinner still
                                    // stops but no toast is shown.
                                    SettingsManager.fetchTlsCertInfo(v2rayConfig) { info, error ->
                                        isFetchingCertDelegate.value = false
                                        if (info != null) {
                                            // Only the SHA-256 fingerprint of the fetched
                                            // certificate is shown, as a long toast.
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
                            // While a fetch runs, the spinner replaces the refresh icon, and the
                            // same flag blocks further taps.
                            if (isFetchingCertDelegate.value) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                            } else {
                                Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.settings_tls_fetch))
                            }
                        }
                    }
                }
            } else if (streamSecurityDelegate.value == "reality") {
                // Reality keeps its public key in its own state, separate from the WireGuard key,
                // even though the label is the same.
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
