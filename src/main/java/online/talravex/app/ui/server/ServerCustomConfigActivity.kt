/*
 * A full-screen editor for a profile whose body is raw JSON text, with a remarks field, a
 * line-number gutter and two overlaid scrollbars. ServerCustomConfigActivity loads the stored
 * profile and raw text for the "guid" extra from MmkvManager, hands them to
 * ServerCustomConfigScreen, and gets save and delete requests back through callbacks. The screen
 * holds the text in a TextFieldState and keeps the field's latest text layout in state. That
 * layout drives both the gutter drawing and keepCaretVisible, which calls scrollIntoView on each
 * ScrollState. A save is stored only when the text parses as a JSON object; otherwise a toast is
 * shown and the screen stays open.
 */
package online.talravex.app.ui.server

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.flow.collectLatest
import online.talravex.app.R
import online.talravex.app.enums.EConfigType
import online.talravex.app.ui.compose.AppTopBar
import online.talravex.app.ui.compose.DeleteConfirmDialog
import online.talravex.app.ui.compose.FormTextField
import online.talravex.app.ui.compose.verticalScrollbar
import online.talravex.app.ui.compose.horizontalScrollbar
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.google.gson.JsonParser
import online.talravex.app.dto.entities.ProfileItem
import online.talravex.app.extension.toast
import online.talravex.app.handler.MmkvManager
import online.talravex.app.ui.compose.AppTheme

@Composable
fun ServerCustomConfigScreen(
    editGuid: String,
    isRunning: Boolean,
    initialRemarks: String,
    initialContent: String,
    onBackClick: () -> Unit,
    onSave: (String, String) -> Boolean,
    onDelete: () -> Unit
) {
    var remarks by rememberSaveable { mutableStateOf(initialRemarks) }
    val contentFieldState = rememberTextFieldState(initialContent)
    var showDelete by remember { mutableStateOf(false) }
    // Deleting needs a stored profile, meaning a non-empty guid. The activity always passes
    // isRunning = false, so here this depends only on the guid.
    val canDelete = editGuid.isNotEmpty() && !isRunning
    val editorVerticalScrollState = rememberScrollState()
    val editorHorizontalScrollState = rememberScrollState()
    val density = LocalDensity.current
    // This is null until the field reports its first layout. The gutter and keepCaretVisible both
    // read it and do nothing layout-based while it is null.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    // The flag is saveable, so after the activity is recreated the effect below runs again but
    // leaves the restored cursor where it was.
    var didPositionInitialCursor by rememberSaveable { mutableStateOf(false) }

    // Place the cursor at the start of the content once
    LaunchedEffect(Unit) {
        if (!didPositionInitialCursor) {
            contentFieldState.edit {
                selection = TextRange(0, 0)
            }
            didPositionInitialCursor = true
        }
    }

    val textMeasurer = rememberTextMeasurer()
    val content = contentFieldState.text.toString()
    // This counts newline characters plus one, so "a\nb\n" gives 3. It is used only to size the
    // gutter; the numbers drawn come from the layout's own line count.
    val lineCount = remember(content) { content.count { it == '\n' } + 1 }
    val lineNumberTextStyle = TextStyle(
        fontSize = EditorConstants.FONT_SIZE,
        fontFamily = FontFamily.Monospace,
        lineHeight = EditorConstants.LINE_HEIGHT
    )
    // Gutter width fits the widest line number plus padding on both sides
    val lineNumberWidth = remember(lineCount, density) {
        // Only the widest label is measured: with 120 lines, "120" sets the width. It is
        // recomputed only when the line count or the density changes.
        val measured = textMeasurer.measure(lineCount.toString(), lineNumberTextStyle)
        with(density) { measured.size.width.toDp() + 2 * EditorConstants.LINE_NUMBER_HORIZONTAL_PADDING }
    }

    // Keep the caret in view when the selection or the viewport changes
    LaunchedEffect(contentFieldState, editorVerticalScrollState, editorHorizontalScrollState) {
        // collectLatest cancels a scroll still in progress when a newer selection or viewport size
        // arrives. The layout is not one of the watched values, so a new layout alone triggers
        // nothing; it is read when collection runs.
        snapshotFlow {
            Triple(
                contentFieldState.selection,
                editorVerticalScrollState.viewportSize,
                editorHorizontalScrollState.viewportSize
            )
        }.collectLatest { (selection, _, _) ->
            keepCaretVisible(selection, editorVerticalScrollState, density, editorHorizontalScrollState, textLayoutResult)
        }
    }

    Scaffold(
        topBar = { AppTopBar(title = EConfigType.CUSTOM.toString(),
            onBackClick = onBackClick) {
            if (canDelete) {
                IconButton(onClick = { showDelete = true }) {
                    Icon(painterResource(R.drawable.ic_delete_24dp), contentDescription = null)
                }
            }
            // The Boolean result is ignored here. On success the activity's save closes the screen
            // itself.
            IconButton(onClick = { onSave(remarks, contentFieldState.text.toString()) }) {
                Icon(painterResource(R.drawable.ic_check_24dp), contentDescription = null)
            }
        }},
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
    ) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .consumeWindowInsets(paddingValues)
                .imePadding(),
            Arrangement.Top,
            Alignment.Start
        ) {
            FormTextField(stringResource(R.string.server_lab_remarks), remarks, { remarks = it })
            Box(Modifier
                .weight(1f)
                .fillMaxWidth(), Alignment.TopStart) {
                Row(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(editorVerticalScrollState),
                    Arrangement.Start,
                    Alignment.Top
                ) {
                    val lineNumColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    // A placeholder "1" is shown until a layout with at least one line exists.
                    // After that, the Canvas height follows the text layout so the gutter scrolls
                    // together with the text.
                    textLayoutResult?.takeIf { it.lineCount > 0 }?.let { result ->
                        Canvas(
                            Modifier.width(lineNumberWidth)
                                .height(with(density) { result.size.height.toDp() }),
                            onDraw = {
                                // Draw each line number right-aligned, on the baseline of its text line
                                for (i in 0 until result.lineCount) {
                                    val lineLabel = (i + 1).toString()
                                    val measured = textMeasurer.measure(
                                        lineLabel,
                                        lineNumberTextStyle.copy(color = lineNumColor, textAlign = TextAlign.End)
                                    )
                                    // This sets the label's top so its baseline sits on the text
                                    // line's baseline. For example, a line baseline at 34.5 px and
                                    // a label first baseline at 14.8 px give a top of 19.7 px.
                                    val yOffset = result.getLineBaseline(i) - measured.firstBaseline
                                    // The label is right-aligned inside the gutter, minus the
                                    // padding. Clamping to zero keeps an over-wide label from
                                    // starting left of the Canvas.
                                    val xOffset = size.width -
                                        EditorConstants.LINE_NUMBER_HORIZONTAL_PADDING.toPx() -
                                        measured.size.width
                                    drawText(measured, topLeft = Offset(xOffset.coerceAtLeast(0f), yOffset))
                                }
                            }
                        )
                    } ?: run {
                        Box(
                            Modifier
                                .width(lineNumberWidth)
                                .padding(end = EditorConstants.LINE_NUMBER_HORIZONTAL_PADDING),
                            Alignment.TopEnd
                        ) {
                            Text(
                                "1",
                                style = lineNumberTextStyle.copy(color = lineNumColor)
                            )
                        }
                    }
                    CompositionLocalProvider(
                        LocalTextSelectionColors provides TextSelectionColors(
                            handleColor = MaterialTheme.colorScheme.secondary,
                            backgroundColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.4f)
                        )
                    ) {
                        // The padding comes after horizontalScroll, so it is part of the scrolled
                        // content. It adds empty space past the longest line and below the last
                        // line, while the scrollbar strips are drawn over the right and bottom
                        // edges.
                        BasicTextField(
                            state = contentFieldState,
                            modifier = Modifier
                                .weight(1f)
                                .horizontalScroll(editorHorizontalScrollState)
                                .padding(end = 24.dp)
                                .padding(bottom = 36.dp),
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = EditorConstants.FONT_SIZE,
                                fontFamily = FontFamily.Monospace,
                                lineHeight = EditorConstants.LINE_HEIGHT
                            ),
                            lineLimits = TextFieldLineLimits.MultiLine(),
                            onTextLayout = { textLayoutResult = it() },
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.secondary),
                            decorator = editorDecorator(contentFieldState)
                        )
                    }
                }
                // This strip is 4 + 2 × 2 = 8 dp wide and lies over the editor's right edge. The
                // horizontal strip below mirrors it along the bottom edge.
                Box(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .width(EditorConstants.SCROLLBAR_THICKNESS + 2 * EditorConstants.SCROLLBAR_PADDING)
                        .verticalScrollbar(editorVerticalScrollState)
                )
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(EditorConstants.SCROLLBAR_THICKNESS + 2 * EditorConstants.SCROLLBAR_PADDING)
                        .horizontalScrollbar(editorHorizontalScrollState)
                )
            }
        }
    }
    // Confirming closes the dialog before onDelete runs, and onDelete ends the activity.
    if (showDelete) {
        DeleteConfirmDialog(
            stringResource(R.string.confirm_delete_profile),
            onConfirm = { showDelete = false; onDelete() },
            onDismiss = { showDelete = false }
        )
    }
}

/**
 * The gutter and the text field share FONT_SIZE and LINE_HEIGHT, which keeps their lines the same
 * height. LINE_HEIGHT also serves as the caret scroll margin.
 */
object EditorConstants {
    val FONT_SIZE: TextUnit = 14.sp
    val LINE_HEIGHT: TextUnit = 20.sp
    val LINE_NUMBER_HORIZONTAL_PADDING: Dp = 8.dp
    val SCROLLBAR_THICKNESS: Dp = 4.dp
    val SCROLLBAR_PADDING: Dp = 2.dp
}

/** Scrolls both states so the caret's rectangle, with one line of margin, is in view. */
suspend fun keepCaretVisible(
    selection: TextRange,
    verticalScroll: ScrollState,
    density: Density,
    horizontalScroll: ScrollState,
    layoutResult: TextLayoutResult?
) {
    val layout = layoutResult ?: return
    // The stored layout can still describe the text from before an edit, so the selection end is
    // clamped to that layout's text length.
    val caret = layout.getCursorRect(selection.end.coerceIn(0, layout.layoutInput.text.length))
    // One line height of margin in pixels: 20 sp at a density of 2 with a font scale of 1 gives 40
    // px.
    val margin = with(density) { EditorConstants.LINE_HEIGHT.toPx() }
    scrollIntoView(verticalScroll, caret.top, caret.bottom + margin)
    scrollIntoView(horizontalScroll, caret.left, caret.right + margin)
}

private suspend fun scrollIntoView(state: ScrollState, start: Float, end: Float) {
    val viewport = state.viewportSize
    // Before the viewport is measured its size is 0, and no scroll is attempted.
    if (viewport <= 0) return
    // Take value 100 and viewport 500: a start of 80 scrolls to 80, and an end of 700 scrolls to
    // 200. If the span is taller than the viewport, the start check wins, so the caret's top stays
    // visible.
    when {
        start < state.value -> state.scrollTo(start.toInt())
        end > state.value + viewport -> state.scrollTo((end - viewport).toInt())
    }
}

/** The editor field draws only its text, without a frame. */
fun editorDecorator(state: TextFieldState): TextFieldDecorator =
    TextFieldDecorator { innerTextField -> Box { innerTextField() } }

/** Edits the custom config of the "guid" extra, or creates one in the "subscriptionId" extra. */
class ServerCustomConfigActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty guid, which the rest of the code treats as a new
        // profile.
        val guid = intent.getStringExtra("guid").orEmpty()
        val stored = guid.takeIf { it.isNotEmpty() }?.let { MmkvManager.decodeServerConfig(it) }
        // The stored profile's subscription takes precedence, and the "subscriptionId" extra is
        // used only when nothing is stored.
        val subscriptionId = stored?.subscriptionId ?: intent.getStringExtra("subscriptionId").orEmpty()
        // A new profile starts with empty text. A stored one starts with its raw JSON, not with
        // the decoded profile.
        val content = guid.takeIf { it.isNotEmpty() }?.let { MmkvManager.decodeServerRaw(it) }.orEmpty()
        setContent {
            AppTheme {
                // No core service runs in this program, so a profile is never in use.
                ServerCustomConfigScreen(
                    guid, isRunning = false, initialRemarks = stored?.remarks.orEmpty(), initialContent = content,
                    onBackClick = ::finish,
                    onSave = { remarks, text -> save(guid, subscriptionId, remarks, text) },
                    onDelete = { MmkvManager.removeServer(guid); finish() }
                )
            }
        }
    }

    private fun save(guid: String, subscriptionId: String, remarks: String, content: String): Boolean {
        // A parse failure becomes true through getOrDefault, so invalid text is rejected the same
        // way as valid JSON that is not an object, such as "[1]".
        if (runCatching { !JsonParser.parseString(content).isJsonObject }.getOrDefault(true)) {
            toast(R.string.toast_malformed_json)
            return false
        }
        // The profile is rebuilt from only the type, subscription and remarks. Any other fields of
        // the stored profile are not carried over.
        val profile = ProfileItem(configType = EConfigType.CUSTOM, subscriptionId = subscriptionId, remarks = remarks)
        // The raw text is written under the key returned by encodeServerConfig, not under guid
        // directly, so the profile has to be encoded first.
        MmkvManager.encodeServerRaw(MmkvManager.encodeServerConfig(guid, profile), content)
        toast(R.string.toast_success)
        // The activity closes on success, so the true result matters only to callers other than
        // the screen.
        finish()
        return true
    }
}
