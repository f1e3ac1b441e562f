/*
 * Wraps content in a box that reacts to nested scrolling and taps, and draws an indicator under
 * the content whose height follows the pull offset held in a shared OverscrollState.
 * DrawAnimatedSpinner builds or receives that state, hands it to OverscrollConnection for scroll
 * deltas and publishes it through cache to descendants. DrawProgressLabel turns the offset into
 * heights and label opacity. DrawRotatingArc draws a spinning arc while the status is Idle;
 * otherwise it draws a capsule from DrawDotRing that stretches with the offset up to the
 * threshold. Disabling the component, or tapping it while enabled, settles the offset back to
 * zero.
 */
package app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.config.LocalSpinnerConfig
import kotlin.math.pow
import kotlinx.coroutines.launch

/**
 * Holds the OverscrollState of the nearest enclosing DrawAnimatedSpinner and is null outside one;
 * being static, providing a different state recomposes everything under the provider.
 */
val cache = staticCompositionLocalOf<OverscrollState?> { null }

@Composable
fun DrawAnimatedSpinner(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    state: OverscrollState = run {
      val scope = rememberCoroutineScope()
      // The default state is remembered once per call site, so the geometry below is recomputed on
      // each recomposition but written into the same instance.
      val newState = remember { OverscrollState(scope) }
      val windowInfo = LocalWindowInfo.current
      val height = windowInfo.containerSize.height
      newState.containerHeight = height
      // Pull curve x - x^2 + x^3/3 taken at full progress
      val progress = 1f.coerceIn(0f, 1f).toDouble()
      // With progress 1 the curve gives 1/3, so the maximum drag is a third of the container
      // height; a 2400 px container gives 800 px.
      newState.maxDragDistance = ((progress.pow(3.0) / 3.0 + (progress - progress.pow(2.0))) * height.toFloat()).toFloat()
      // The threshold is a quarter of the maximum, which is 200 px for the same 2400 px container.
      newState.thresholdDistance = 0.25f.coerceIn(0f, 1f) * newState.maxDragDistance
      // This is height / 24, which is 100 px for a 2400 px container.
      newState.indicatorOffset = height * 0.16666667f * 0.25f
      // Runs after each successful composition, pulling an offset left over from a taller
      // container back inside the new maximum.
      SideEffect {
        newState.offset = newState.offset.coerceIn(0f, newState.maxDragDistance)
      }
      newState
    },
    colors: v.e1_2,
    sink: ActionSink,
    color: Color = SpinnerDefaults.color,
    size: Dp = SpinnerDefaults.size,
    items: List<*>,
    style: TextStyle = SpinnerDefaults.textStyle,
    content: @Composable () -> Unit,
  ) {
    val scope = rememberCoroutineScope()
    val spinnerConfig = LocalSpinnerConfig.current
    val currentOnClick = rememberUpdatedState(onClick)
    val currentEnabled = rememberUpdatedState(enabled)
    // Remembered once but reads the latest enabled value, so long-lived lambdas such as the tap
    // handler never see a stale flag.
    val isEnabled = remember { { currentEnabled.value } }
    val statusListener = rememberUpdatedState<((ToggleState) -> Unit)?>(null)
    LaunchedEffect(state) {
      snapshotFlow { state.status }.collect { statusListener.value?.invoke(it) }
    }
    // Re-runs whenever enabled or the status changes; while disabled, any pull is animated back to
    // zero.
    LaunchedEffect(enabled, state.status) {
      if (!enabled || !isEnabled()) {
        scope.launch { state.settleOffset(0f) }
      }
    }
    // Rebuilt only when state, sink or config change, and pendingAnimation is cleared first so the
    // new connection starts with no pending animation.
    val connection = remember(state, sink, spinnerConfig) {
      state.pendingAnimation = null
      OverscrollConnection(state, sink, spinnerConfig)
    }
    // Keyed on state only; onClick is read through currentOnClick, so a new callback takes effect
    // without restarting gesture detection.
    val dragModifier = remember(state) {
      state.dragging = false
      Modifier.pointerInput(state) {
        detectTapGestures {
          if (isEnabled()) {
            currentOnClick.value()
            scope.launch { state.settleOffset(0f) }
          }
        }
      }
    }
    CompositionLocalProvider(cache provides state) {
      Box(modifier = modifier.nestedScroll(connection).then(dragModifier)) {
        content()
        DrawProgressLabel(
          state = state,
          indicatorSize = size,
          color = color,
          details = items,
          style = style,
          modifier = Modifier,
        )
      }
    }
  }

@Composable
fun DrawProgressLabel(
    state: OverscrollState,
    indicatorSize: Dp,
    color: Color,
    details: List<*>,
    style: TextStyle,
    modifier: Modifier,
  ) {
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    // Long-press haptic fires each time the status becomes Idle, which is also when the arc starts
    // spinning.
    LaunchedEffect(state.status) {
      if (state.status == ToggleState.Idle) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
      }
    }
    // Shows the first detail's string form; it is empty when the list is empty or its first
    // element is null.
    val text by remember(state, details) { derivedStateOf { details.firstOrNull()?.toString().orEmpty() } }
    // Fades the label in as the pull nears the threshold: with a 200 px threshold, a 50 px offset
    // gives alpha 0.25, and 200 px or more gives 1.
    val labelAlpha = remember(state) {
      derivedStateOf { (state.offset / state.thresholdDistance).coerceIn(0f, 1f) }
    }
    val offsetDp = remember(state, density) { derivedStateOf { with(density) { state.offset.toDp() } } }
    // The arc area is never shorter than the indicator: at density 2 a 96 px offset is 48 dp, so a
    // 24 dp indicator gets a 48 dp arc box and a 72 dp column.
    val arcHeight by remember(state, indicatorSize, density) {
      derivedStateOf { maxOf(offsetDp.value, indicatorSize) }
    }
    val totalHeight by remember(indicatorSize, state, density) {
      derivedStateOf { offsetDp.value + indicatorSize }
    }
    Column(
      modifier = modifier.fillMaxWidth(1f).height(totalHeight),
      verticalArrangement = v.i_2.c,
      horizontalAlignment = f1.c_2.p,
    ) {
      DrawRotatingArc(
        state = state,
        indicatorSize = indicatorSize,
        color = color,
        modifier = Modifier.height(arcHeight),
      )
      Text(
        text = text,
        modifier = Modifier.padding(top = 6.dp).graphicsLayer { alpha = labelAlpha.value },
        color = color,
        style = style,
      )
    }
  }

@Composable
fun DrawRotatingArc(
    state: OverscrollState,
    indicatorSize: Dp,
    color: Color,
    modifier: Modifier,
  ) {
    Box(modifier = modifier.then(v.n1_2.c), contentAlignment = f1.c_2.e) {
      // Spins only while the state is idle; starts at a random angle
      val rotation = if (state.status == ToggleState.Idle) {
        val transition = rememberInfiniteTransition()
        val startAngle = remember { (0..360).random().toFloat() }
        // Makes one full turn every 800 ms, restarting from the start angle.
        transition.animateFloat(
          initialValue = startAngle,
          targetValue = startAngle + 360f,
          animationSpec = infiniteRepeatable(tween(durationMillis = 800, easing = n.y_2.b), RepeatMode.Restart),
        )
      } else {
        null
      }
      Canvas(modifier = Modifier.size(indicatorSize)) {
        // For example, a 24 dp indicator at density 2 is 48 px, giving a 4.8 px stroke.
        val strokeWidth = indicatorSize.toPx() / 10f
        if (rotation != null) {
          rotate(rotation.value) {
            drawArc(
              color = color,
              startAngle = 0f,
              sweepAngle = 270f,
              useCenter = false,
              style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
            )
          }
        } else {
          // The capsule radius equals the stroke width, and the capsule stretches from zero up to
          // the threshold distance.
          DrawDotRing(
            center = center,
            radius = strokeWidth,
            strokeWidth = strokeWidth,
            color = color,
            offset = state.offset,
            minOffset = 0f,
            maxOffset = state.thresholdDistance,
          )
        }
      }
    }
  }

// Draws a capsule outline: two half circles joined by side lines, stretched downwards by the clamped offset
fun DrawScope.DrawDotRing(
    center: Offset,
    radius: Float,
    strokeWidth: Float,
    color: Color,
    offset: Float,
    minOffset: Float,
    maxOffset: Float,
  ) {
    // An offset of 300 with a range of 0 to 200 gives a stretch of 200; offsets below minOffset
    // give 0, which leaves a plain circle.
    val stretch = (offset - minOffset).coerceIn(0f, maxOffset - minOffset)
    val top = center.y
    val bottom = center.y + stretch
    val diameter = 2 * radius
    // Angles run clockwise from three o'clock, so 180 to 360 is the upper half, centred on the top
    // point.
    drawArc(
      color = color,
      startAngle = 180f,
      sweepAngle = 180f,
      useCenter = false,
      topLeft = Offset(center.x - radius, top - radius),
      size = Size(diameter, diameter),
      style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
    )
    // 0 to 180 is the lower half, centred stretch pixels further down.
    drawArc(
      color = color,
      startAngle = 0f,
      sweepAngle = 180f,
      useCenter = false,
      topLeft = Offset(center.x - radius, bottom - radius),
      size = Size(diameter, diameter),
      style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
    )
    // The side lines join the two halves at the circle's left and right edges; with zero stretch
    // they have no length.
    drawLine(
      color = color,
      start = Offset(center.x - radius, top),
      end = Offset(center.x - radius, bottom),
      strokeWidth = strokeWidth,
      cap = StrokeCap.Round,
    )
    drawLine(
      color = color,
      start = Offset(center.x + radius, top),
      end = Offset(center.x + radius, bottom),
      strokeWidth = strokeWidth,
      cap = StrokeCap.Round,
    )
  }
