package online.talravex.app.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private val ThumbColor = Color.Gray.copy(alpha = 0.6f)

fun Modifier.verticalScrollbar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    drawScrollThumb(true, state)
}

fun Modifier.horizontalScrollbar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    drawScrollThumb(false, state)
}

fun Modifier.verticalScrollbar(state: LazyListState): Modifier = drawWithContent {
    drawContent()
    val visible = state.layoutInfo.visibleItemsInfo
    if (visible.isEmpty() || !(state.canScrollForward || state.canScrollBackward)) return@drawWithContent
    // Item sizes are estimated from the visible ones.
    val itemSize = visible.sumOf { it.size }.toFloat() / visible.size
    val content = itemSize * state.layoutInfo.totalItemsCount
    val offset = state.firstVisibleItemIndex * itemSize + state.firstVisibleItemScrollOffset
    drawThumb(true, size.height * offset / content, size.height * minOf(1f, size.height / content))
}

private fun DrawScope.drawScrollThumb(vertical: Boolean, state: ScrollState) {
    val viewport = state.viewportSize.toFloat()
    if (state.maxValue <= 0 || state.maxValue == Int.MAX_VALUE || viewport <= 0f) return
    val content = viewport + state.maxValue
    val side = if (vertical) size.height else size.width
    // Placed after the scroll modifier, this draws on the scrolled content itself, so the track
    // is the visible window of it; otherwise it is this node's own length.
    val inside = side > viewport + 1f
    val trackStart = if (inside) state.value.toFloat() else 0f
    val track = if (inside) viewport else side
    drawThumb(vertical, trackStart + track * state.value / content, track * viewport / content)
}

private fun DrawScope.drawThumb(vertical: Boolean, start: Float, length: Float) {
    val thickness = 4.dp.toPx()
    val topLeft = if (vertical) Offset(size.width - thickness, start) else Offset(start, size.height - thickness)
    val thumbSize = if (vertical) Size(thickness, length) else Size(length, thickness)
    drawRoundRect(ThumbColor, topLeft, thumbSize, CornerRadius(thickness / 2))
}
