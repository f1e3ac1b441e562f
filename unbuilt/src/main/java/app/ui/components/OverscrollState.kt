/*
 * Holds the pull-to-refresh indicator state and runs its animations. The displayed offset and the
 * undamped raw offset are Compose states that OverscrollEffect writes during drags. release,
 * startRefreshing, animateToRefresh and finishRefresh move the phase between idle, refreshing and
 * finishing, and they animate the offset on frame callbacks. animationJob lets a new drag or
 * animation cancel the one in flight. The releasing, refreshing and resetting flags stop these
 * suspending calls from overlapping.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import common.FrameStepLambda
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import scroll.ListScrollState
import scroll.OffsetAnimation
import scroll.undampedOffset

class OverscrollState(
    coroutineScope: CoroutineScope
) {
    var maxOffset: Float = 0f
    var spacing: Float = 0f
    var refreshingOffset: Float = 0f
    var refreshThreshold: Float = 0f
    /**
     * Set on the first nestedScrollConnection call and returned by every later call, even one that
     * passes a different ListScrollState.
     */
    var cachedConnection: OverscrollEffect? = null
    var enabled: Boolean = false
    var releasing: Boolean = false
    var animationJob: Job? = null

    val offset: MutableFloatState = mutableFloatStateOf(0f)
    val phaseState: MutableState<OverscrollPhase> = mutableStateOf(IdlePhase)

    init {
        derivedStateOf(OverscrollValueLambda(this, 3))
    }

    val refreshFractionState: State<Any?> = derivedStateOf(OverscrollValueLambda(this, 4))
    val pullFractionState: State<Any?> = derivedStateOf(OverscrollValueLambda(this, 5))
    val rawOffset: MutableFloatState = mutableFloatStateOf(0f)
    val refreshingState: MutableState<Boolean> = mutableStateOf(false)
    val draggingState: MutableState<Boolean> = mutableStateOf(false)
    val resettingState: MutableState<Boolean> = mutableStateOf(false)
    val finishProgress: MutableFloatState = mutableFloatStateOf(1f)
    val animation: OffsetAnimation = OffsetAnimation()

    suspend fun animateOffsetTo(target: Float) {
        // Only one offset animation runs at a time. Its job is stored so that a drag in
        // OverscrollEffect can cancel it.
        animationJob?.cancel()
        animation.start(offset.floatValue, target, 0f)
        val job = coroutineContext[Job]
        animationJob = job
        val lastFrameNanos = Ref.LongRef()
        lastFrameNanos.element = -1L
        var finished = false
        try {
            while (coroutineContext.isActive) {
                finished = withFrameNanos(FrameStepLambda(8, lastFrameNanos, this))
                if (finished) break
            }
        } finally {
            // A newer call may already have replaced the job, so only this call's own entry is
            // cleared.
            if (animationJob == job) {
                animationJob = null
            }
            if (finished) {
                // Only a finished animation snaps the offset to the target and recomputes the raw
                // offset from it, so the next drag resumes from a matching raw value. A cancelled
                // animation leaves both values where they stopped.
                updateOffset(target)
                updateRawOffset(undampedOffset(target, maxOffset))
            }
        }
    }

    fun phase(): OverscrollPhase = phaseState.value

    fun nestedScrollConnection(overScrollState: ListScrollState): NestedScrollConnection {
        val connection = cachedConnection
        if (connection != null) {
            return connection
        }
        return OverscrollEffect(this, overScrollState).also { cachedConnection = it }
    }

    fun pullFraction(): Float = (pullFractionState.value as Number).toFloat()

    suspend fun release(onRefresh: () -> Unit, isAlreadyRefreshing: () -> Boolean) {
        // Ignored while a release is already running, a refresh is active or a reset animation is
        // in flight.
        if (releasing || isRefreshing() || resettingState.value) {
            return
        }
        draggingState.value = false
        releasing = true
        try {
            if (offset.floatValue > 0f && offset.floatValue >= refreshThreshold) {
                animateToRefresh(onRefresh, isAlreadyRefreshing)
            } else {
                try {
                    updateResetting(true)
                    animateOffsetTo(0f)
                } finally {
                    updateResetting(false)
                    // If the user grabbed the indicator again during the reset, the phase set by
                    // dragging is kept.
                    if (!isDragging()) {
                        resetPhase()
                    }
                }
            }
        } finally {
            releasing = false
        }
    }

    fun isRefreshing(): Boolean = refreshingState.value

    fun isDragging(): Boolean = draggingState.value

    fun resetPhase() {
        if (phase() != RefreshingPhase && phase() != FinishingPhase) {
            updatePhase(IdlePhase)
        }
    }

    fun updateRawOffset(value: Float) {
        rawOffset.floatValue = value
    }

    fun updateOffset(value: Float) {
        offset.floatValue = value
    }

    fun updatePhase(phase: OverscrollPhase) {
        phaseState.value = phase
    }

    fun updateResetting(resetting: Boolean) {
        resettingState.value = resetting
    }

    fun updateRefreshing(refreshing: Boolean) {
        refreshingState.value = refreshing
    }

    suspend fun startRefreshing(shouldStart: () -> Boolean) {
        if (isRefreshing() || phase() != IdlePhase || !shouldStart()) {
            return
        }
        updateRefreshing(true)
        updatePhase(RefreshingPhase)
        animateOffsetTo(refreshingOffset)
        // Keep settling on the refreshing offset while it changes during the refresh
        while (phase() == RefreshingPhase) {
            val current = offset.floatValue
            val target = refreshingOffset
            // Returns once the offset has settled on the current target. The loop also ends if the
            // phase moves away from refreshing.
            if (current == target) {
                return
            }
            animateOffsetTo(target)
        }
    }

    suspend fun finishRefresh() {
        val start = if (refreshingOffset > 0f) {
            // Progress starts from how far the indicator has already retracted. For example,
            // offset 30 with refreshingOffset 60 starts at 0.5.
            1f - (offset.floatValue / refreshingOffset).coerceIn(0f, 1f)
        } else {
            1f
        }
        finishProgress.floatValue = start
        val animatable = Animatable(start, 0.01f)
        animatable.animateTo(
            1f,
            tween(200, easing = CubicBezierEasing(0f, 0f, 0f, 0.37f)),
        ) {
            finishProgress.floatValue = value
        }
        // The phase returns to idle only after progress reaches 1. The refreshing flag is not
        // changed here.
        updatePhase(IdlePhase)
    }

    suspend fun animateToRefresh(onRefresh: () -> Unit, isAlreadyRefreshing: () -> Boolean) {
        if (isRefreshing()) {
            return
        }
        // Setting the flag before animating makes release and animateToRefresh reject calls made
        // in the meantime.
        updateRefreshing(true)
        try {
            animateOffsetTo(refreshingOffset)
        } finally {
            // This also runs when the animation is cancelled. If the user is dragging again, the
            // refreshing flag is undone. Otherwise the phase becomes refreshing, and onRefresh is
            // called unless a refresh is already running.
            if (!isDragging()) {
                updatePhase(RefreshingPhase)
                if (!isAlreadyRefreshing()) {
                    onRefresh()
                }
            } else {
                updateRefreshing(false)
            }
        }
    }
}
