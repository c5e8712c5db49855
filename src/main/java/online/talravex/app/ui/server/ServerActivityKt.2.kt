package online.talravex.app.ui.server

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import online.talravex.app.R
import online.talravex.app.enums.NetworkType
import online.talravex.app.ui.compose.FormDropdownField
import online.talravex.app.ui.compose.FormTextField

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
            value = serverScreenLambda16(flowDelegate),
            options = flowOptions,
            onIndexSelected = { serverScreenLambda17(flowDelegate, it) },
        )
    }
}

/**
 * Writes into the same methodDelegate as ssSecurityItem, so a value chosen through one item stays
 * selected in the other.
 */
private inline fun LazyListScope.securityItem(
    securityOptions: List<String>,
    methodDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_security),
            value = serverScreenLambda13(methodDelegate),
            options = securityOptions,
            onIndexSelected = { serverScreenLambda14(methodDelegate, it) },
        )
    }
}

/**
 * Same label and same methodDelegate as securityItem; only the option list differs, so both items
 * edit one shared value.
 */
private inline fun LazyListScope.ssSecurityItem(
    ssSecurityOptions: List<String>,
    methodDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_security),
            value = serverScreenLambda13(methodDelegate),
            options = ssSecurityOptions,
            onIndexSelected = { serverScreenLambda14(methodDelegate, it) },
        )
    }
}

private inline fun LazyListScope.networkItem(
    networkOptions: List<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_network),
            value = serverScreenLambda58(networkDelegate),
            options = networkOptions,
            onIndexSelected = { serverScreenLambda59(networkDelegate, it) },
        )
    }
}

private inline fun LazyListScope.headerItem(
    headerOptions: List<String>,
    headerTypeDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        // The network is read inside the item so the label is recomputed whenever the network
        // selection changes, not only when the list is built.
        val network = serverScreenLambda58(networkDelegate)
        val headerLabel =
            when (network) {
                // XHTTP and gRPC reuse this field as a mode selector, so only the label changes
                // here; the options list is passed in unchanged for every network.
                NetworkType.XHTTP.type -> stringResource(R.string.server_lab_xhttp_mode)
                NetworkType.GRPC.type -> stringResource(R.string.server_lab_mode_type)
                else -> stringResource(R.string.server_lab_head_type)
            }
        FormDropdownField(
            label = headerLabel,
            value = serverScreenLambda61(headerTypeDelegate),
            options = headerOptions,
            onIndexSelected = {
                serverScreenLambda62(headerTypeDelegate, it)
            },
        )
    }
}

private inline fun LazyListScope.hostItem(
    hostDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        val network = serverScreenLambda58(networkDelegate)
        val hostLabel =
            when (network) {
                // TCP, HTTP upgrade, XHTTP and H2 share one HTTP host label. A network string
                // matching none of the listed types, including an empty one, gets the generic
                // label.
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
            value = serverScreenLambda64(hostDelegate),
            onValueChange = { serverScreenLambda65(hostDelegate, it) },
        )
    }
}

private inline fun LazyListScope.pathItem(
    pathDelegate: MutableState<String>,
    networkDelegate: MutableState<String>,
) {
    item {
        val network = serverScreenLambda58(networkDelegate)
        // TCP has no entry of its own here and falls through to the generic path label, as does
        // any unlisted network string.
        val pathLabel =
            when (network) {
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
            value = serverScreenLambda67(pathDelegate),
            onValueChange = { serverScreenLambda68(pathDelegate, it) },
        )
    }
}

private inline fun LazyListScope.browserDialerItem(
    browserDialerOptions: List<String>,
    browserDialerModeDelegate: MutableState<String>,
) {
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_browser_dialer),
            value = serverScreenLambda103(browserDialerModeDelegate),
            options = browserDialerOptions,
            onIndexSelected = { serverScreenLambda104(browserDialerModeDelegate, it) },
        )
    }
}

private inline fun LazyListScope.streamSecurityItem(
    streamSecurityOptions: List<String>,
    streamSecurityDelegate: MutableState<String>,
) {
    // The stream security value lives in its own state, separate from methodDelegate used by the
    // security items above.
    item {
        FormDropdownField(
            label = stringResource(R.string.server_lab_stream_security),
            value = serverScreenLambda106(streamSecurityDelegate),
            options = streamSecurityOptions,
            onIndexSelected = { serverScreenLambda107(streamSecurityDelegate, it) },
        )
    }
}
