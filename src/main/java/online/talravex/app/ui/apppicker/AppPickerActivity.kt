package online.talravex.app.ui.apppicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import online.talravex.app.R
import online.talravex.app.ui.compose.AppTheme
import online.talravex.app.ui.compose.AppTopBar

/** Lists the installed apps with a check box each and returns the checked package names. */
class AppPickerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val initial = intent.getStringArrayListExtra(EXTRA_SELECTED).orEmpty()
        val apps = packageManager.getInstalledApplications(0).map {
            it.packageName to (it.loadLabel(packageManager).toString().ifBlank { null } ?: getString(R.string.app_picker_unknown_app))
        }.sortedBy { it.second.lowercase() }
        setContent {
            AppTheme {
                val checked = rememberSaveable(saver = listSaver({ it.toList() }, { it.toMutableStateList() })) {
                    mutableStateListOf<String>().apply { addAll(initial) }
                }
                Scaffold(
                    topBar = {
                        AppTopBar(title = title, onBackClick = { finish() }, actions = {
                            IconButton(onClick = {
                                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_SELECTED, ArrayList(checked)))
                                finish()
                            }) {
                                Icon(painterResource(R.drawable.ic_check_24dp), stringResource(R.string.acc_save))
                            }
                        })
                    },
                ) { padding ->
                    LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                        items(apps, key = { it.first }) { (pkg, label) ->
                            val toggle = { if (!checked.remove(pkg)) checked.add(pkg) }
                            Row(
                                Modifier.fillMaxWidth().clickable { toggle() }.padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(checked = pkg in checked, onCheckedChange = { toggle() })
                                Column(Modifier.padding(start = 8.dp)) {
                                    Text(label)
                                    Text(pkg, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_SELECTED = "selected"
        private const val EXTRA_TITLE = "title"

        fun createIntent(context: Context, selected: List<String>, title: String): Intent =
            Intent(context, AppPickerActivity::class.java)
                .putStringArrayListExtra(EXTRA_SELECTED, ArrayList(selected))
                .putExtra(EXTRA_TITLE, title)

        fun getSelectedPackages(data: Intent?): List<String> = data?.getStringArrayListExtra(EXTRA_SELECTED).orEmpty()
    }
}
