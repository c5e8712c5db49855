/*
 * Builds an About page in Jetpack Compose: AboutActivity hosts AboutScreen inside AppTheme and
 * passes finish() as the back action. The screen is a Scaffold with a top bar and a scrollable
 * column of menu rows. Four of the rows pass a fixed address to Utils.openUri with the current
 * context. The fifth row sets a remembered flag that shows a license dialog, which is composed
 * after the Scaffold. The version block joins a fixed app version with the library version read
 * from CoreNativeManager.
 */
package online.talravex.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import online.talravex.app.R
import online.talravex.app.core.CoreNativeManager
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.SettingsMenuItem
import online.talravex.app.ui.compose.VersionInfoBlock
import online.talravex.app.util.Utils

/**
 * Draws the About page; onBackClick is passed only to the top bar's back action. The dialog flag
 * is held with remember, so it survives recomposition but resets if the activity is recreated.
 */
@Composable
fun AboutScreen(
    onBackClick: () -> Unit
) {
    // The context is read once during composition because the click lambdas run outside
    // composition and cannot read LocalContext themselves.
    val context = LocalContext.current

    // 弹窗状态
    var showOssDialog by remember { mutableStateOf(false) }

    // 版本信息数据
    val libVersion = CoreNativeManager.getLibVersion()
    // The library version is fetched again on every recomposition; for example, a returned "2.1"
    // gives "v1.0.30 (2.1)".
    val versionText = "v1.0.30 ($libVersion)"
    // This is a fixed literal, not read from the installed package, so it shows the same text
    // whatever build is running.
    val appIdText = "online.talravex.app.fdroid"

    // The innerPadding from the Scaffold keeps the column below the top bar, and verticalScroll
    // lets the rows and version block scroll on short screens.
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.title_about),
                onBackClick = onBackClick
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
    ) { innerPadding ->

        // 页面主体内容
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding) // 应用顶栏内边距
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 1. 源代码
            SettingsMenuItem(
                icon = painterResource(id = R.drawable.ic_source_code_24dp),
                title = stringResource(R.string.title_source_code),
                onClick = { Utils.openUri(context, "https://github.com/example-org/sample-app") }
            )

            // 2. 开放源代码许可
            SettingsMenuItem(
                icon = painterResource(id = R.drawable.license_24px),
                title = stringResource(R.string.title_oss_license),
                onClick = { showOssDialog = true }
            )

            // 3. 问题反馈
            SettingsMenuItem(
                icon = painterResource(id = R.drawable.ic_feedback_24dp),
                title = stringResource(R.string.title_pref_feedback),
                onClick = { Utils.openUri(context, "https://github.com/example-org/sample-app/issues") }
            )

            // 4. Telegram 频道
            SettingsMenuItem(
                icon = painterResource(id = R.drawable.ic_telegram_24dp),
                title = stringResource(R.string.title_tg_channel),
                onClick = { Utils.openUri(context, "https://t.me/example_channel") }
            )

            // 5. 隐私政策
            SettingsMenuItem(
                icon = painterResource(id = R.drawable.ic_privacy_24dp),
                title = stringResource(R.string.title_privacy_policy),
                onClick = { Utils.openUri(context, "https://app.example/privacy") }
            )

            // 版本信息展示
            VersionInfoBlock(
                versionText = versionText,
                applicationId = appIdText
            )
        }
    }

    // ==========================================
    // 弹窗逻辑：开放源代码许可
    // ==========================================
    if (showOssDialog) {
        // The dialog is composed only while the flag is true. Tapping outside, pressing back or
        // pressing OK all clear the flag, which removes the dialog on the next recomposition.
        AlertDialog(
            onDismissRequest = { showOssDialog = false },
            confirmButton = {
                TextButton(onClick = { showOssDialog = false }) {
                    Text(stringResource(R.string.dialog_ok))
                }
            },
            modifier = Modifier.padding(bottom = 60.dp),
            title = { Text(stringResource(R.string.title_oss_license)) },
            text = { Text(stringResource(R.string.content_oss_license)) },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}

/**
 * This activity only sets the Compose content; all UI state lives in AboutScreen.
 */
class AboutActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() closes this activity, so the top bar's back arrow returns to the previous
        // screen like system back.
        setContent { AppTheme { AboutScreen(onBackClick = { finish() }) } }
    }
}
