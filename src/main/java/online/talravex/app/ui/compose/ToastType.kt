/*
 * Four toast kinds: plain, success, error and info.
 */
package online.talravex.app.ui.compose

enum class ToastType {
    NORMAL,
    SUCCESS,
    ERROR,
    INFO
}
