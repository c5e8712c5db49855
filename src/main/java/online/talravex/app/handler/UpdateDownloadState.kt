package online.talravex.app.handler

/**
 * Describes an update download as idle, downloading with a percent, installing, or failed with a
 * message.
 */
sealed interface UpdateDownloadState {
    data object Idle : UpdateDownloadState
    data class Downloading(val progressPercent: Int) : UpdateDownloadState
    data object Installing : UpdateDownloadState
    data class Failed(val message: String) : UpdateDownloadState
}
