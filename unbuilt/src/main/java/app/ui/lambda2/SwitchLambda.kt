/*
 * Packs many small callbacks into one function object: the selector fixed at construction picks a
 * branch, and each branch casts the two captured values and the single call argument to the types
 * it needs. The branches cover layout placement, drawing, the backdrop blur setup, frame-driven
 * overscroll, lifecycle-bound content, navigation registration, and coroutine or job completion
 * handlers. A selector paired with the wrong captured types fails with a ClassCastException at the
 * first cast. Results differ by branch: many return Unit, selector 8 returns a Boolean, and others
 * return a task, placement, holder or result object for the caller to keep. Selector 14 keeps blur
 * parameters on the BackdropCanvas between calls, so each call compares against what the previous
 * call stored there.
 */
package app.ui.lambda2

import android.os.Looper
import androidx.lifecycle.Lifecycle
import ui.internal.AnimationState
import backdrop.BackdropCanvas
import backdrop.BackdropLayoutState
import backdrop.BackdropParams
import backdrop.BackdropRenderer
import backdrop.BackdropScope
import backdrop.BackdropStyle
import backhandling.DisposableCallbackHolder
import app.blur.BlurShaders
import app.blur.ShaderIndexer
import callbacks.ValueCallback
import com.zalnevia.module.MainActivity
import com.zalnevia.module.ui.AppState
import com.zalnevia.module.ui.ScreenContentLambda
import com.zalnevia.module.ui.settingsDetail
import components.ConsumedInsetsHolder
import app.ui.components.DensityConstants
import app.ui.components.DensityThreshold
import app.ui.components.OverscrollState
import composables.ActionSink
import composing.Composer
import coroutines.CoroutineDefaults
import coroutines.CoroutineLauncher
import coroutines.CoroutineScopeHolder
import dispatch.DisposableEffectHandle
import drawing.ContentDrawScope
import drawing.PainterDrawer
import effects.RenderEffectFactory
import geometry.VelocityMath
import gestures.ActionHolder
import gestures.ActionRequest
import gestures.SwipeConfig
import gestures.SwipeDefaults
import gestures.SwipeDelta
import gestures.SwipeDirection
import gestures.SwipeState
import graphics.PlaceableParams
import graphics.PlaceableParams2
import graphics.ScrollParams
import handlers.SwitchFunction
import insets.ConsumedInsetsModifier
import insets.ConsumedWindowInsets
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import layout.LayoutNode
import layout.MeasureScope
import navigation.NavigationDestination
import navigation.NavigationEntryBase
import navigation.NavigationRoute
import navigation.NavigationSlot
import navigation.NavigationStack
import observers.ObserverSlot
import overscroll.OverscrollMath
import app.motion.RippleFadeCoroutine
import platform.AnimationSpec
import platform.LazyItemsHolder
import platform.ObserverEffectState
import platform.ViewScope
import popup.PopupLayout
import popup.PopupPlacement
import popup.PositionProvider
import producers.SuspendProducer
import results.ContinuationResult
import runtime.ComposeNode2
import runtime.JobHolder
import runtime.JobState
import runtime.LayoutScope
import runtime.MutableFlag
import runtime.SuspendCollector
import runtime.SuspendEntry
import scopes.ResourceScope
import scrolling.ScrollStateHolder
import shaders.GraphicsSupport
import shaders.ShaderNode
import styles.LayoutStyle
import subscriptions.SubscriptionHolder
import subscriptions.SubscriptionRequest
import subscriptions.SubscriptionRequestBase
import support.BackCallbackAdapter
import support.BackCallbackContinuation
import support.HashMixer
import support.ObserverRunnable
import app.theme.color.ColorScheme
import units.OffsetMath

// 按 selector 分派的多用途 lambda；first/second 为捕获的两个值
class SwitchLambda(val selector: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    /**
     * Builds the swipe variant with selector 29, which no numbered branch matches, so it runs the
     * else branch with state as first and direction as second.
     */
    constructor(state: SwipeState, config: SwipeConfig, direction: SwipeDirection) : this(29, state, direction)

    /**
     * Any selector outside 0 to 28 falls through to the else branch, so only selector 29 and
     * unknown values reach the swipe handling.
     */
    override fun invoke(value: Any?): Any? = when (selector) {
        0 -> {
            val holder = first as DisposableCallbackHolder
            val backHolder = second as BackPressedHolder
            val scope = value as LayoutScope
            // An existing handle takes priority: the registration goes straight onto it and the
            // dispatcher is not consulted.
            val handle = holder.handle
            if (handle != null) {
                DisposableEffectHandle.register(handle, backHolder.registration)
            } else {
                // With neither a handle nor a dispatcher the branch throws instead of returning a
                // task.
                val dispatcher = holder.dispatcher ?: throw IllegalStateException("Unreachable")
                val callback = backHolder.callback
                val continuation = BackCallbackContinuation(callback, null)
                val adapter = BackCallbackAdapter(callback, continuation)
                // The adapter is added to the callback's registration list before it is registered
                // with the dispatcher's handle, so the callback already knows the adapter when the
                // handle starts using it.
                callback.registrations.add(adapter)
                DisposableEffectHandle.register(dispatcher.handle(), adapter)
            }
            // Returns a PrewarmOrDeathTask tagged 0 that holds both holders, and the effect keeps
            // it as its result.
            PrewarmOrDeathTask(0, holder, backHolder)
        }

        1 -> MainActivity.observeSettings(
            first as MainActivity,
            second as AppState,
            value as LayoutScope
        )

        2 -> settingsDetail(
            first as AppState,
            second as MutableFlag,
            value as Int
        )

        3 -> com.zalnevia.module.ui.changelogDialog(
            first as List<*>,
            second as ColorScheme,
            value as Composer
        )

        4 -> {
            val holder = first as ScrollStateHolder
            val params = second as ScrollParams
            val drawScope = value as ContentDrawScope
            drawScope.drawContent()
            // drawContent runs first so the PainterDrawer output is drawn over the content, and
            // only while the start or end indicator state is true.
            if ((holder.startVisible.value as Boolean) || (holder.endVisible.value as Boolean)) {
                PainterDrawer.draw(drawScope, params, 0L, 0L, 0.0f, null, 0, 126)
            }
            Unit
        }

        5 -> {
            val subtract = first as LayoutNode
            val style = second as LayoutStyle
            val measureScope = value as MeasureScope
            // The style's zIndex is passed as the third argument of setOffset below.
            val padding = style.zIndex
            // 坐标 (0, 0) 打包为 long
            val origin = 0L
            MeasureScope.prepare(measureScope, subtract)
            // Packing zero into both halves gives zero, so the node's offset stays as it was and
            // only the zIndex value and the null argument change.
            subtract.setOffset(OffsetMath.plus((origin and 0xffffffffL) or (origin shl 32), subtract.offset), padding, null)
            Unit
        }

        6 -> {
            val layout = first as PopupLayout
            val positionProvider = second as PositionProvider
            val coroutineScopeHolder = value as LayoutScope
            // The provider must be assigned before updateLayout so the new layout pass uses it. A
            // fresh PopupPlacement is returned on every call.
            layout.positionProvider = positionProvider
            layout.updateLayout()
            PopupPlacement()
        }

        7 -> {
            val metricsChip = first as LayoutNode
            val statusText = second as LayoutNode
            val measureScope = value as MeasureScope

            // Chooses the wide padding pair when the chip is wider than compactWidth in pixels.
            // Otherwise both axes use compactOffset.
            val denserThanPhone = metricsChip.width > measureScope.roundToPx(DensityThreshold.compactWidth)
            val horizontalPadding = if (denserThanPhone) {
                DensityConstants.wideOffsetX
            } else {
                DensityConstants.compactOffset
            }
            val verticalPadding = if (denserThanPhone) {
                DensityConstants.wideOffsetY
            } else {
                DensityConstants.compactOffset
            }

            // The status text sits at the origin, and the chip position below is derived from its
            // width.
            MeasureScope.place(measureScope, statusText, 0, 0)
            // The chip's X is the smaller of two values: the status text width minus the
            // horizontal padding, or maxOffsetX in pixels minus the chip's own width. For example,
            // with a text width of 300, padding 16, a max of 280 and a chip width of 40, this
            // gives min(284, 240) = 240.
            val chipX = minOf(
                statusText.width - measureScope.roundToPx(horizontalPadding),
                measureScope.toPx(DensityConstants.maxOffsetX, Float.POSITIVE_INFINITY).toInt() - metricsChip.width
            )
            // The chip's Y is the larger of the vertical padding minus the chip height and
            // minOffsetY, so a chip taller than the padding is raised only down to that floor.
            val chipY = maxOf(
                measureScope.roundToPx(verticalPadding) - metricsChip.height,
                measureScope.toPx(DensityConstants.minOffsetY, Float.NEGATIVE_INFINITY).toInt()
            )
            MeasureScope.place(measureScope, metricsChip, chipX, chipY)
            Unit
        }

        8 -> {
            val lastFrameNanos = first as Ref.LongRef
            val thresholdPx = second as OverscrollState
            val animatable = thresholdPx.velocityTracker
            val frameTimeNanos = value as Long
            // A value of -1 marks that no frame has been seen yet. The first frame only records
            // its timestamp and reports not finished, because no time step exists yet.
            if (lastFrameNanos.element == -1L) {
                lastFrameNanos.element = frameTimeNanos
                false
            } else {
                // Converts the nanosecond gap to seconds, so frames 16,666,667 ns apart give dt ≈
                // 0.0167.
                val dt = (frameTimeNanos - lastFrameNanos.element).toFloat() / 1.0E9f
                lastFrameNanos.element = frameTimeNanos
                val finished = animatable.advance(dt)
                val newOffset = animatable.current.toFloat()
                thresholdPx.setOffset(newOffset)
                // The new offset is set first, and the velocity is then derived from that offset
                // and maxDistance through OverscrollMath.limit.
                val limited = OverscrollMath.limit(newOffset, thresholdPx.maxDistance)
                thresholdPx.setVelocity(limited)
                // The Boolean from advance is returned, which tells the frame loop whether to
                // stop.
                finished
            }
        }

        9 -> {
            val insetsState = first as ConsumedInsetsHolder
            val consumer = second as ConsumedWindowInsets
            val insets = value as ConsumedWindowInsets
            val result = ConsumedInsetsModifier(consumer, insets)
            // Publishes the combined insets by writing them into the holder's state value,
            // replacing the previous modifier.
            insetsState.state.value = result
            Unit
        }

        10 -> {
            val onBottomEdge = first as MutableFlag
            val wasAtBottom = second as MutableFlag
            val canScrollForward = value as Boolean
            (onBottomEdge.value as ((Boolean) -> Any?)?)?.invoke(canScrollForward)
            // Event 21 is sent when scrolling forward is possible and 22 when it is not. The
            // optional callback stored in the first flag is invoked before the event is sent.
            val id = if (canScrollForward) {
                21
            } else {
                22
            }
            (wasAtBottom.value as ObserverSlot).onEvent(id)
            Unit
        }

        11 -> {
            val remainingDelta = first as AnimationState
            val spendingRatio = second as AnimationSpec
            val content = value as CoroutineScopeHolder
            // Wraps the animation state with a SwitchFunction of selector 18 that captures the
            // spec. The call argument is cast but not passed on.
            LazyItemsHolder(remainingDelta, SwitchFunction(18, spendingRatio))
        }

        12 -> {
            val bindingState = first as ObserverEffectState
            val content = second as ActionSink
            val scope = value as ViewScope
            // A disposed state ignores every call, so no observer or content is set after
            // disposal.
            if (!bindingState.isDisposed) {
                val owner = scope.lifecycleOwner()
                val hostView = scope.view
                val lifecycle = owner.lifecycle
                // The new sink is stored before any registration, so an observer added now, or
                // later on the view thread, finds the latest content.
                bindingState.pendingSink = content
                // The first call registers this state as a lifecycle observer. Later calls update
                // the content directly instead.
                if (bindingState.registeredLifecycle == null) {
                    // 当前线程不是 View 的 Handler 线程时，切到该线程再注册观察者
                    if (Looper.myLooper() != hostView.handler.looper) {
                        // Posting defers registration to the view's looper, so registeredLifecycle
                        // stays null until the posted runnable runs, and another call made before
                        // then takes this path again.
                        hostView.post(ObserverRunnable(4, bindingState, lifecycle))
                    } else {
                        bindingState.registeredLifecycle = lifecycle
                        lifecycle.addObserver(bindingState)
                    }
                } else if (lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0) {
                    val factory = bindingState.composition
                    // 已注册且生命周期至少为 CREATED 时，直接设置新内容
                    val lambda = ScreenContentLambda(bindingState, scope, content, 6)
                    factory.setContent(ActionSink(-1723985096, true, lambda))
                }
            }
            Unit
        }

        13 -> {
            val cropRect = first as BackdropLayoutState
            val maxSize = second as LayoutNode
            val availConstraints = value as MeasureScope
            // With a layer block the node is placed through placeWithLayer, and without one
            // through placeAt, both at the origin.
            if (cropRect.hasLayer) {
                MeasureScope.placeWithLayer(availConstraints, maxSize, 0L, cropRect.layerBlock, 2)
            } else {
                MeasureScope.placeAt(availConstraints, maxSize, 0L)
            }
            Unit
        }

        14 -> {
            val renderer = first as BackdropStyle
            val reuse = second as BackdropParams
            val initialCrop = value as BackdropScope
            // Both distances are the constant 16 kept inside the range 0 to 150, and they are then
            // scaled by the canvas scale. At scale 2, blur1 and blur2 are both 32.
            val distanceStart = 16.0f.coerceIn(0.0f, 150.0f)
            val distanceEnd = 16.0f.coerceIn(0.0f, 150.0f)
            // drawLayer runs first with the params' radius and strength, whether or not the blur
            // branch below runs.
            BackdropRenderer.drawLayer(initialCrop, reuse.radius, reuse.strength)
            val ripple = initialCrop as BackdropCanvas
            val ripple2 = ripple.scale
            var blur1 = distanceStart * ripple2
            var blur2 = distanceEnd * ripple2
            val renderEffect = renderer.curve
            val renderEffect2 = renderer.endRatio
            val rawPx = renderer.startRatio
            val fade = renderer.angle
            // 不支持时跳过模糊效果，只绘制底层
            if (GraphicsSupport.isSupported()) {
                // useLoop：只更新尺寸和层级参数，已有效果移入 pendingEffect
                if (ripple.useLoop) {
                    if (blur1 < 0.0f) blur1 = 0.0f
                    if (blur2 < 0.0f) blur2 = 0.0f
                    // In the loop path the blur is reduced by 0.45 × 0.4 = 0.18, so 32 gives 5.76,
                    // and its square, 33.18, picks the size bucket.
                    val blurCap = maxOf(blur1, blur2) * 0.45f * 0.4f
                    val newLevel = BlurShaders.sizeBucket(blurCap * blurCap)
                    // The level gives a power-of-two scale, such as 4 for level 2. Its product
                    // with 13, here 52, raises maxSharpen but never lowers it.
                    val levelScale = 1 shl newLevel
                    val lockedWaste = (levelScale * 13).toFloat()
                    if (lockedWaste > ripple.maxSharpen) ripple.maxSharpen = lockedWaste
                    val sharpenDim = ripple.maxSharpen * 2.0f
                    // packedSize holds the width's float bits in the high 32 bits and the height's
                    // in the low 32 bits. Each side is padded by twice maxSharpen, so width 400
                    // with maxSharpen 52 gives 504.
                    val effectWidth = Float.fromBits((ripple.packedSize shr 32).toInt()) + sharpenDim
                    val effectHeight = Float.fromBits((ripple.packedSize and 4294967295L).toInt()) + sharpenDim
                    ripple.layerWidth = effectWidth
                    ripple.layerHeight = effectHeight
                    ripple.lastBlurX = blur1
                    ripple.lastBlurY = blur2
                    ripple.lastLevel = newLevel
                    ripple.lastWidth = effectWidth
                    ripple.lastHeight = effectHeight
                    ripple.cachedEffect = null
                    // The current effect moves to pendingEffect and the cache is cleared, so the
                    // non-loop path rebuilds its blur on its next call.
                    ripple.pendingEffect = ripple.effect
                    ripple.effect = null
                    ripple.levelScale = levelScale
                } else {
                    // isHB is the sign of blur1. The block runs when either axis has a positive
                    // blur.
                    val isHB = if (blur1 < 0.0f) -1 else if (blur1 == 0.0f) 0 else 1
                    if (isHB > 0 || !(blur2 <= 0.0f)) {
                        // Each axis is scaled by 0.45 and squared separately, and the larger
                        // square picks the shared level, so both passes downsample by the same
                        // levelScale.
                        val blurCapH = blur1 * 0.45f
                        val blurCapV = blur2 * 0.45f
                        val maskW = blurCapH * blurCapH
                        val maskH = blurCapV * blurCapV
                        val newLevel = BlurShaders.sizeBucket(maxOf(maskW, maskH))
                        val levelScale = 1 shl newLevel
                        val lockedWaste = (levelScale * 13).toFloat()
                        if (lockedWaste > ripple.maxSharpen) ripple.maxSharpen = lockedWaste
                        val units = ripple.packedSize shr 32
                        val effectWidth = Float.fromBits(units.toInt())
                        val effectHeight = Float.fromBits((ripple.packedSize and 4294967295L).toInt())
                        val sharpenDim = ripple.maxSharpen * 2.0f
                        val effectWidth2 = effectWidth + sharpenDim
                        val effectHeight2 = effectHeight + sharpenDim
                        ripple.layerWidth = effectWidth2
                        ripple.layerHeight = effectHeight2
                        // The cache is reused only when all nine stored inputs match this call:
                        // both blurs, the padded size, the level, angle, startRatio, endRatio and
                        // curve.
                        var cached = ripple.cachedEffect
                        // 无缓存或参数有变化时，重建水平/竖直两遍模糊
                        if (cached == null ||
                            ripple.lastBlurX != blur1 || ripple.lastBlurY != blur2 ||
                            ripple.lastWidth != effectWidth2 || ripple.lastHeight != effectHeight2 ||
                            ripple.lastLevel != newLevel ||
                            ripple.lastAngle != fade || ripple.lastRatio != rawPx ||
                            ripple.lastCurve != renderEffect2 || ripple.lastSpread != renderEffect
                        ) {
                            val sigmaH = BlurShaders.computeSigma(maskW, newLevel)
                            val sigmaV = BlurShaders.computeSigma(maskH, newLevel)
                            // Repacks the padded width and height into one long in the same layout
                            // as packedSize.
                            val wh = (java.lang.Float.floatToRawIntBits(effectWidth2).toLong() shl 32) or
                                    (java.lang.Float.floatToRawIntBits(effectHeight2).toLong() and 4294967295L)
                            val refRadiusSum = ripple.maxSharpen
                            if (isHB <= 0 && blur2 <= 0.0f) {
                                cached = null
                            } else {
                                // The shader input size is the padded size divided by levelScale,
                                // with a minimum of 1. For example, 504 / 4 = 126.
                                val inputW = Float.fromBits((wh shr 32).toInt()).toInt() / levelScale
                                val inputWidth = if (inputW < 1) 1.0f else inputW.toFloat()
                                val inputH = Float.fromBits((wh and 4294967295L).toInt()).toInt() / levelScale
                                val inputHeight = if (inputH < 1) 1.0f else inputH.toFloat()
                                // Converts the angle from degrees to radians. Its cosine and sine
                                // form the gradient axis.
                                val radians = fade.toDouble() * 0.017453292519943295
                                val cos = Math.cos(radians).toFloat()
                                val sin = Math.sin(radians).toFloat()
                                // baseBlur is the lowest projection of the unpadded rectangle's
                                // corners on the axis, and gradPx is the span from the lowest to
                                // the highest. At 90 degrees, sin is 1 and cos is about 0, so the
                                // base is 0 and the span equals the height.
                                val baseBlur = (if (cos > 0.0f) 0.0f else cos * effectWidth) +
                                        (if (sin > 0.0f) 0.0f else sin * effectHeight)
                                val gradPx = (if (cos > 0.0f) cos * effectWidth else 0.0f) +
                                        (if (sin > 0.0f) sin * effectHeight else 0.0f) -
                                        baseBlur
                                // The envelope shifts the band by the padding projected on the
                                // axis. The start and end positions then place the two ratios
                                // along the span and divide by levelScale to reach downsampled
                                // coordinates.
                                val envelope = (cos + sin) * refRadiusSum
                                val invLevelScale = levelScale.toFloat()
                                val startRadius = (rawPx * gradPx + baseBlur + envelope) / invLevelScale
                                val endRadius = (gradPx * renderEffect2 + baseBlur + envelope) / invLevelScale
                                // If the start and end are closer than 0.001, the end is pushed to
                                // start + 0.001, so the band always has nonzero width.
                                val safeEndRadius = if (Math.abs(endRadius - startRadius) < 0.001f) startRadius + 0.001f else endRadius
                                // The kernel radius is 2·sqrt(sigma) − 1, clamped to 0 to 24, so a
                                // sigma of 16 gives 7.
                                val maxRadiusH = (
                                    java.lang.Math.sqrt(sigmaH.toDouble())
                                        .toFloat() * 2.0f - 1.0f
                                ).coerceIn(0.0f, 24.0f)
                                val maxRadiusV = (
                                    java.lang.Math.sqrt(sigmaV.toDouble())
                                        .toFloat() * 2.0f - 1.0f
                                ).coerceIn(0.0f, 24.0f)
                                // The curve value read from renderer.curve is clamped to 0.05 to
                                // 20 before it is sent to both passes.
                                val safeCurve = renderEffect.coerceIn(0.05f, 20.0f)
                                // A pass is built only when its axis blur is positive and its
                                // radius is at least 0.5. Otherwise the horizontal result is null
                                // and the vertical pass is skipped.
                                if (blur1 > 0.0f && maxRadiusH >= 0.5f) {
                                    val iH = ShaderIndexer.indexFor(maxRadiusH)
                                    // Shader nodes are looked up by a name built from levelScale
                                    // and the radius index, so each scale and index pair has its
                                    // own node.
                                    val shaderH = ripple.node(
                                        HashMixer.name("LMPGaussLoop_H_d", levelScale, "_t", iH),
                                        ShaderIndexer.sourceFor(iH, false)
                                    ) as ShaderNode
                                    shaderH.setVec2("in_maxCoord", inputWidth - 0.5f, inputHeight - 0.5f)
                                    // in_step (1, 0) makes this pass sample horizontally, and the
                                    // vertical pass below uses (0, 1). Both passes get the same
                                    // gradient axis, band and curve.
                                    shaderH.setVec2("in_step", 1.0f, 0.0f)
                                    shaderH.setFloat("in_maxRadius", maxRadiusH)
                                    shaderH.setVec2("in_gradAxis", cos, sin)
                                    shaderH.setVec2("in_gradBand", startRadius, safeEndRadius)
                                    shaderH.setFloat("in_curve", safeCurve)
                                    shaderH.setFloat("in_noise", 0.0f)
                                    cached = RenderEffectFactory.createChild(shaderH, "child")
                                } else {
                                    cached = null
                                }
                                if (blur2 > 0.0f && maxRadiusV >= 0.5f) {
                                    val iV = ShaderIndexer.indexFor(maxRadiusV)
                                    val shaderV = ripple.node(
                                        HashMixer.name("LMPGaussLoop_V_d", levelScale, "_t", iV),
                                        ShaderIndexer.sourceFor(iV, false)
                                    ) as ShaderNode
                                    shaderV.setVec2("in_maxCoord", inputWidth - 0.5f, inputHeight - 0.5f)
                                    shaderV.setVec2("in_step", 0.0f, 1.0f)
                                    shaderV.setFloat("in_maxRadius", maxRadiusV)
                                    shaderV.setVec2("in_gradAxis", cos, sin)
                                    shaderV.setVec2("in_gradBand", startRadius, safeEndRadius)
                                    shaderV.setFloat("in_curve", safeCurve)
                                    shaderV.setFloat("in_noise", 0.0f)
                                    val effectV = RenderEffectFactory.createChild(shaderV, "child")
                                    // When both passes exist, RenderEffectFactory.combine joins
                                    // them. When only one exists, that one is used alone.
                                    cached = if (cached != null) RenderEffectFactory.combine(cached, effectV) else effectV
                                }
                            }
                            // Every input is stored together with the new effect, so an identical
                            // next call skips the rebuild.
                            ripple.lastBlurX = blur1; ripple.lastBlurY = blur2
                            ripple.lastWidth = effectWidth2; ripple.lastHeight = effectHeight2
                            ripple.lastLevel = newLevel
                            ripple.lastAngle = fade; ripple.lastRatio = rawPx
                            ripple.lastCurve = renderEffect2; ripple.lastSpread = renderEffect
                            ripple.cachedEffect = cached
                        }
                        // A non-null blur is combined with any effect already on the canvas rather
                        // than replacing it.
                        if (cached != null) {
                            ripple.levelScale = 1 shl newLevel
                            val current = ripple.effect
                            ripple.effect = if (current != null) RenderEffectFactory.combine(current, cached) else cached
                        }
                    }
                }
            }
            // drawBase always runs last, including when blur is unsupported or both blurs are
            // zero.
            BackdropRenderer.drawBase(initialCrop, reuse)
            Unit
        }

        15 -> {
            val childTarget = first as LayoutNode
            val scrollOverflow = second as PlaceableParams
            val constraints = value as MeasureScope
            // Places the child at the origin with the params' layer block. Selector 16 does the
            // same for PlaceableParams2.
            MeasureScope.placeRelative(constraints, childTarget, 0, 0, scrollOverflow.layerBlock, 4)
            Unit
        }

        16 -> {
            val childTarget = first as LayoutNode
            val scrollOverflow = second as PlaceableParams2
            val constraints = value as MeasureScope
            MeasureScope.placeRelative(constraints, childTarget, 0, 0, scrollOverflow.layerBlock, 4)
            Unit
        }

        17 -> {
            val slot = first as NavigationSlot
            val entry = second as NavigationEntryBase
            val coroutineScopeHolder = value as LayoutScope
            // The entry is added and the slot is marked active before the task is returned, so the
            // slot is active from the effect's start.
            slot.entries.add(entry)
            slot.isActive.value = true
            PrewarmOrDeathTask(2, slot, entry)
        }

        18 -> {
            val zoom = first as CoroutineScopeHolder
            val overscroll = second as NavigationStack
            val coroutineScopeHolder = value as LayoutScope
            val start = CoroutineDefaults.DEFAULT
            // Launches RippleFadeCoroutine for the stack on the captured coroutine scope and
            // returns a ContinuationResult of 1.
            CoroutineLauncher.launch(zoom, null, RippleFadeCoroutine(overscroll, null), 1)
            ContinuationResult(1)
        }

        19 -> {
            val overscroll = first as NavigationStack
            val destination = second as NavigationDestination
            val coroutineScopeHolder = value as LayoutScope
            // Appends the destination and returns a task tagged 5. Selectors 20 and 21 return
            // tasks tagged 3 and 4, and only selector 20 also appends to a list.
            overscroll.destinations.add(destination)
            PrewarmOrDeathTask(5, overscroll, destination)
        }

        20 -> {
            val stack = first as NavigationStack
            val entry = second as NavigationStack
            val scope = value as LayoutScope
            stack.entries.add(entry)
            PrewarmOrDeathTask(3, stack, entry)
        }

        21 -> {
            val stack = first as NavigationStack
            val entry = second as NavigationRoute
            val content = value as LayoutScope
            PrewarmOrDeathTask(4, stack, entry)
        }

        22 -> {
            val onResult = first as () -> Any?
            val onSave = second as (() -> Boolean)?
            val scope = value as ResourceScope
            onResult.invoke()
            // A null onSave counts as true, so the scope is closed unless onSave exists and
            // returns false. onResult always runs first.
            val extended = if (onSave != null) onSave.invoke() else true
            if (extended) scope.close()
            Unit
        }

        23 -> {
            val subscriptionId = first as SubscriptionHolder
            val action = second as SubscriptionRequest
            // Completion handler: the Throwable argument is cast but not read, so the request is
            // removed on success and on failure alike. Selectors 24 and 28 behave the same way.
            val scope = value as Throwable?
            subscriptionId.unsubscribe(action)
            Unit
        }

        24 -> {
            val subscriptionId = first as SubscriptionHolder
            val action = second as SubscriptionRequestBase
            val scope = value as Throwable?
            subscriptionId.unsubscribe(action)
            Unit
        }

        25 -> {
            val source = first as SuspendCollector
            val blockCall = second as SuspendProducer
            // Each call appends a SuspendEntry that pairs the incoming value with the captured
            // producer.
            source.items.add(SuspendEntry(value, blockCall))
            Unit
        }

        26 -> {
            val instance = first as ComposeNode2
            val callback = second as ValueCallback?
            instance.dispatch(value)
            callback?.invoke(value)
            Unit
        }

        27 -> {
            val holder = first as JobHolder
            val completionLock = second as Throwable?
            val ex = value as Throwable?
            val throwables = holder.stateLock
            // All changes happen under stateLock, so closeCause and the channel are updated
            // together.
            synchronized(throwables) {
                if (completionLock != null && ex != null) {
                    // A CancellationException is never attached as suppressed. Any other new error
                    // is added to the first Throwable when both exist.
                    val surrogate = if (ex is CancellationException) {
                        null
                    } else {
                        ex
                    }
                    if (surrogate != null) {
                        completionLock.addSuppressed(surrogate)
                    }
                }
                // closeCause becomes the first Throwable, or null when it is null, and the state
                // flow is then closed in the ShutDown state.
                val lock = completionLock
                holder.closeCause = lock
                val channel = holder.stateFlow
                val job = null
                val state = JobState.ShutDown
                channel.close(job, state)
            }
            Unit
        }

        28 -> {
            val subscriptionId = first as ActionHolder
            val action = second as ActionRequest
            val scope = value as Throwable?
            subscriptionId.requests.cancel(action)
            Unit
        }

        else -> {
            val state = first as SwipeState
            val direction = second as SwipeDirection
            val delta = value as SwipeDelta
            // The scaled value is a packed long. A Vertical direction reads the low 32 bits and
            // any other direction reads the high 32 bits, and the bits are then reinterpreted as a
            // float.
            val scaled = VelocityMath.times(1.0f, delta.amount)
            val thresholds = SwipeDefaults.thresholds
            val intBits = Float.fromBits(
                (if (direction == SwipeDirection.Vertical) {
                    scaled and 4294967295L
                } else {
                    scaled shr 32
                }).toInt()
            )
            // Only that one axis value reaches the swipe logic's onDelta. The call returns Unit.
            state.logic.onDelta.invoke(intBits)
            Unit
        }
    }
}
