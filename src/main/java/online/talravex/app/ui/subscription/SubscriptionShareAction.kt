/*
 * Lists the ways to share a subscription, each with the string resource that labels it.
 */
package online.talravex.app.ui.subscription

import androidx.annotation.StringRes
import online.talravex.app.R

/** The ways a subscription URL can be shared from the subscription list. */
enum class SubscriptionShareAction(@StringRes val labelRes: Int) {
    QRCode(R.string.share_subscription_qrcode),
    Clipboard(R.string.share_subscription_clipboard),
}
