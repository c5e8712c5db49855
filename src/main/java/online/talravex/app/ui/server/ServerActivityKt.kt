@file:JvmName("ServerActivityKt")

package online.talravex.app.ui.server

import androidx.compose.runtime.MutableState

// Read and write accessors for the screen's form state holders.

private var MutableState<String>.remarks: String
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

private inline var MutableState<Boolean>.showDeleteDialog: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.isFetchingCert: Boolean
    inline get() = value
    set(value) { this.value = value }
