/*
 * Supplies the choices for the server form's drop-downs, each read from a string-array resource.
 * Every getter reads its array fresh through the private Context.options helper and returns it as
 * a List. The order is therefore the resource order, and nothing is kept between calls.
 */
package online.talravex.app.ui.server

import android.content.Context
import androidx.annotation.ArrayRes
import online.talravex.app.R

/** The option lists of the server form, read from the string arrays. */
class ConfigEditorUtils {
    /**
     * Read through the given context's resources, so the strings follow that context's
     * configuration.
     */
    private fun Context.options(@ArrayRes id: Int) = resources.getStringArray(id).toList()

    fun getTcpHeaderTypeOptions(context: Context) = context.options(R.array.header_type_tcp)
    fun getKcpHeaderTypeOptions(context: Context) = context.options(R.array.header_type_kcp_and_quic)
    fun getGrpcModeOptions(context: Context) = context.options(R.array.mode_type_grpc)
    fun getXhttpModeOptions(context: Context) = context.options(R.array.xhttp_mode)
    fun getFlowOptions(context: Context) = context.options(R.array.flows)
    fun getSecurityOptions(context: Context) = context.options(R.array.securitys)
    fun getShadowsocksSecurityOptions(context: Context) = context.options(R.array.ss_securitys)
    fun getNetworkOptions(context: Context) = context.options(R.array.networks)
    fun getBrowserDialerOptions(context: Context) = context.options(R.array.browser_dialer_mode_value)
    fun getStreamSecurityOptions(context: Context) = context.options(R.array.streamsecurityxs)
    fun getAlpnOptions(context: Context) = context.options(R.array.streamsecurity_alpn)
}
