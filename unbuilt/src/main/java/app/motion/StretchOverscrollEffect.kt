/*
 * Turns unconsumed drag into a per-axis stretch offset and springs it back afterwards. For each
 * axis, a signed drag distance (velocityX/Y, clamped to ±overscrollLimit) is mapped by
 * animateRelease to offsetX/Y; setOffsetX/Y store it and call onChange when the whole-pixel value
 * changes. applyToScroll lets a drag against the stretch shrink it before the scrollable gets the
 * rest, and feeds any leftover back into the stretch. applyToFling damps flings and hands velocity
 * to release animations started through launcher; new input cancels their Jobs. The effect is
 * exposed as node through StretchNode, and updateRunning mirrors isInProgress into an outside
 * flag.
 */
package app.motion

import androidx.compose.foundation.OverscrollEffect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Velocity
import app.ui.components.OverscrollState
import app.ui.components.SwipeState
import kotlinx.coroutines.Job
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign

class StretchOverscrollEffect : OverscrollEffect {
    /**
     * Current stretch in pixels for each axis, written through setOffsetX/Y; more than 1px counts
     * as stretched.
     */
    var offsetX = 0f
    var offsetY = 0f
    val animatableX = OffsetAnimatable()
    val animatableY = OffsetAnimatable()
    /**
     * Running release animations. A drag or fling cancels them before it touches the stretch.
     */
    var releaseJobX: Job? = null
    var releaseJobY: Job? = null
    /**
     * Largest accumulated drag per axis. At 0, animateRelease leaves the offset untouched;
     * otherwise the visible offset tops out at a third of this value.
     */
    var overscrollLimitX = 0f
    var overscrollLimitY = 0f
    /**
     * Last Math.rint value of each offset, so onChange fires only when the whole-pixel value
     * changes.
     */
    var roundedOffsetX = 0f
    var roundedOffsetY = 0f
    var onChange: SuspendProducer? = null
    /**
     * Launches release animations; when it is null, no release Job is kept.
     */
    var launcher: OverscrollLayerLambda? = null
    var refX: SuspendProducer? = null
    /**
     * Signed drag distance per axis, clamped to ±limit by animateRelease and mapped through the
     * stretch curve to the offset; it is a distance, not a fling speed.
     */
    var velocityX: Float = 0f
    var velocityY: Float = 0f
    var refY: SuspendProducer? = null

    private val stretchNode = StretchNode(this)

    override val node: DelegatableNode
        get() = stretchNode

    override fun applyToScroll(
        delta: Offset,
        source: NestedScrollSource,
        performScroll: (Offset) -> Offset,
    ): Offset {
        // Only user drags use the stretch logic. isFlinging is true while the swipe state read
        // through refX is anything but None, and then the vertical axis is left to that swipe.
        if (source == NestedScrollSource.UserInput) {
            val overscrollState = refX?.invoke() as OverscrollState?
            val isFlinging = if (overscrollState != null) {
                overscrollState.getSwipeState() != SwipeState.None
            } else {
                false
            }
            if (!isFlinging && delta.y != 0f) {
                // If a release animation is running, velocityY is rebuilt from the current offset
                // via rawDistance, so the drag continues from the visible stretch.
                val releaseJobYRef = releaseJobY
                if (releaseJobYRef != null && releaseJobYRef.isActive) {
                    val signum = sign(offsetY)
                    velocityY = OverscrollPhysics.rawDistance(offsetY, overscrollLimitY) * signum
                }
                releaseJobY?.cancel()
            }
            if (delta.x != 0f) {
                val releaseJobXRef = releaseJobX
                if (releaseJobXRef != null && releaseJobXRef.isActive) {
                    val signum = sign(offsetX)
                    velocityX = OverscrollPhysics.rawDistance(offsetX, overscrollLimitX) * signum
                }
                releaseJobX?.cancel()
            }

            // Scrolling against an existing stretch first shrinks the stretch.
            var remainingY = delta.y
            var consumedY: Float
            // Example: velocityY 30 and delta.y -50 clear the stretch, report -30 as consumed and
            // pass -20 on to the scroll. With velocityY 80, the distance drops to 30 and the whole
            // -50 is consumed. A velocityY of 0 differs in sign from any delta, so the offset
            // snaps to 0 and all of delta passes on.
            if (!isFlinging && abs(offsetY) > 1.0f && delta.y != 0f &&
                sign(delta.y) != sign(velocityY)
            ) {
                if (abs(velocityY) <= abs(delta.y)) {
                    consumedY = -velocityY
                } else {
                    consumedY = delta.y
                }
                if (abs(velocityY) <= abs(delta.y)) {
                    setOffsetY(0f)
                    velocityY = 0f
                    remainingY = delta.y - consumedY
                } else {
                    animateReleaseY(consumedY)
                    consumedY = delta.y
                    remainingY = 0f
                }
            } else {
                consumedY = 0f
            }

            var remainingX = delta.x
            var consumedX: Float
            if (abs(offsetX) > 1.0f && delta.x != 0f &&
                sign(delta.x) != sign(velocityX)
            ) {
                if (abs(velocityX) <= abs(delta.x)) {
                    consumedX = -velocityX
                } else {
                    consumedX = delta.x
                }
                if (abs(velocityX) <= abs(delta.x)) {
                    setOffsetX(0f)
                    velocityX = 0f
                    remainingX = delta.x - consumedX
                } else {
                    animateReleaseX(consumedX)
                    consumedX = delta.x
                    remainingX = 0f
                }
            } else {
                consumedX = 0f
            }

            val remaining = Offset(remainingX, remainingY)
            // The scrollable gets only what the stretch did not take; whatever it cannot use
            // becomes leftover.
            val consumedByScroll = performScroll(remaining)
            val leftover = remaining - consumedByScroll

            val releaseJobYRef = releaseJobY
            // Scroll in the stretch's own direction shrinks it. This is skipped while a swipe is
            // active and a Y release is running.
            if (!isFlinging || releaseJobYRef == null || !releaseJobYRef.isActive) {
                consumeStretchY(consumedByScroll.y)
            }
            consumeStretchX(consumedByScroll.x)

            // Leftover grows the stretch in the drag direction.
            if (leftover.y != 0f && !isFlinging) {
                animateReleaseY(leftover.y)
            }
            if (leftover.x != 0f) {
                animateReleaseX(leftover.x)
            }

            updateRunning()

            // consumedByScroll plus leftover always equals remaining, so the X total and the Y
            // total outside a swipe equal the input delta. During a swipe, Y reports only what the
            // scroll used.
            val finalDeltaX = consumedByScroll.x + consumedX +
                (if (leftover.x == 0f) 0f else leftover.x)
            val finalDeltaY = consumedByScroll.y + consumedY +
                (if (leftover.y != 0f && !isFlinging) leftover.y else 0f)
            return Offset(finalDeltaX, finalDeltaY)
        }

        // Other sources pass straight through. Consumed scroll only shrinks the stretch, and not
        // while that axis's release animation is running.
        val consumed = performScroll(delta)
        val releaseJobYRef = releaseJobY
        if (releaseJobYRef == null || !releaseJobYRef.isActive) {
            consumeStretchY(consumed.y)
        }
        val releaseJobXRef = releaseJobX
        if (releaseJobXRef == null || !releaseJobXRef.isActive) {
            consumeStretchX(consumed.x)
        }
        updateRunning()
        return consumed
    }

    /**
     * Uses the same 1px threshold as the scroll and fling paths.
     */
    override val isInProgress: Boolean
        get() = abs(offsetX) > 1.0f || abs(offsetY) > 1.0f

    override suspend fun applyToFling(
        velocity: Velocity,
        performFling: suspend (Velocity) -> Velocity,
    ) {
        var skipY = false
        val yStretched = abs(offsetY) > 1.0f
        val xStretched = abs(offsetX) > 1.0f

        val overscrollState = refX?.invoke() as OverscrollState?
        val isFlinging = if (overscrollState != null) {
            overscrollState.getSwipeState() != SwipeState.None
        } else {
            false
        }
        // During a swipe, an unstretched Y axis is left out of the fling handling entirely.
        if (isFlinging && !yStretched) {
            skipY = true
        }

        // Both releases are cancelled here; accumulateVelocity starts fresh ones.
        releaseJobY?.cancel()
        releaseJobX?.cancel()

        var adjustedVelocity: Velocity

        // A fling against the stretch is damped before it reaches the scrollable.
        if (!skipY && yStretched && velocity.y != 0f) {
            // A fling in the stretch's direction goes wholly to the release animation and none to
            // the scrollable. A fling against it also starts the release, while the scrollable
            // gets velocity/2.13333, e.g. -640 becomes about -300.
            if (sign(velocity.y) == sign(offsetY)) {
                accumulateVelocityY(velocity.y)
                adjustedVelocity = Velocity(velocity.x, 0f)
            } else {
                accumulateVelocityY(velocity.y)
                adjustedVelocity = Velocity(velocity.x, velocity.y / 2.13333f)
            }
        } else {
            adjustedVelocity = velocity
        }

        if (xStretched && velocity.x != 0f) {
            if (sign(velocity.x) == sign(offsetX)) {
                accumulateVelocityX(velocity.x)
                adjustedVelocity = Velocity(0f, adjustedVelocity.y)
            } else {
                accumulateVelocityX(velocity.x)
                adjustedVelocity = Velocity(velocity.x / 2.13333f, adjustedVelocity.y)
            }
        }

        val consumed = performFling(adjustedVelocity)
        val remainingVelocity = adjustedVelocity - consumed

        // Leftover velocity divided by 1.53333 starts the release again, e.g. 460 becomes 300.
        // accumulateVelocityY cancels any job started above, so this one replaces it.
        if (!skipY) {
            accumulateVelocityY(remainingVelocity.y / 1.53333f)
        }
        accumulateVelocityX(remainingVelocity.x / 1.53333f)
        updateRunning()
    }

    /**
     * Adds delta to the distance, clamps it to ±limit and sets the offset to sign·f(p)·limit, with
     * p = |distance|/limit and f(p) = p − p² + p³/3. f rises with slope (1−p)², so it tracks the
     * drag near zero and flattens at the limit. Example: limit 100 and distance 50 give p 0.5, f ≈
     * 0.2917 and an offset of about 29.17; at p 1 the offset is 33.33.
     */
    fun animateReleaseX(delta: Float) {
        if (delta == 0.0f) return
        val limit = overscrollLimitX
        if (limit == 0.0f) return

        velocityX += delta
        velocityX = velocityX.coerceIn(-limit, limit)
        val ratio = min(abs(velocityX) / overscrollLimitX, 1.0f)
        val signum = sign(velocityX)
        val currentLimit = overscrollLimitX
        val progress = max(0.0f, min(ratio, 1.0f)).toDouble()
        val linearPart = progress - progress.pow(2.0)
        setOffsetX(signum * ((progress.pow(3.0) / 3.0 + linearPart) * currentLimit).toFloat())
    }

    /**
     * Same curve and clamping as animateReleaseX, for the Y axis.
     */
    fun animateReleaseY(delta: Float) {
        if (delta == 0.0f) return
        val limit = overscrollLimitY
        if (limit == 0.0f) return

        velocityY += delta
        velocityY = velocityY.coerceIn(-limit, limit)
        val ratio = min(abs(velocityY) / overscrollLimitY, 1.0f)
        val signum = sign(velocityY)
        val currentLimit = overscrollLimitY
        val progress = max(0.0f, min(ratio, 1.0f)).toDouble()
        val linearPart = progress - progress.pow(2.0)
        setOffsetY(signum * ((progress.pow(3.0) / 3.0 + linearPart) * currentLimit).toFloat())
    }

    /**
     * Example: moving from 3.2 to 3.4 stays at 3 and fires nothing; moving from 3.4 to 3.6 rounds
     * to 4 and calls onChange.
     */
    fun setOffsetX(value: Float) {
        if (offsetX != value) {
            offsetX = value
            val rounded = Math.rint(value.toDouble()).toFloat()
            if (rounded != roundedOffsetX) {
                roundedOffsetX = rounded
                onChange?.invoke()
            }
        }
    }

    fun setOffsetY(value: Float) {
        if (offsetY != value) {
            offsetY = value
            val rounded = Math.rint(value.toDouble()).toFloat()
            if (rounded != roundedOffsetY) {
                roundedOffsetY = rounded
                onChange?.invoke()
            }
        }
    }

    /**
     * Within 1px and with zero delta, the stretch snaps to rest. Otherwise any running X release
     * is cancelled and a StretchReleaseAnimation of kind 0 is launched, with its Job kept in
     * releaseJobX.
     */
    fun accumulateVelocityX(delta: Float) {
        val currentOffset = offsetX
        if (abs(currentOffset) <= 1.0f && delta == 0.0f) {
            setOffsetX(0.0f)
            velocityX = 0.0f
        } else {
            releaseJobX?.cancel()
            val launcherRef = launcher
            releaseJobX = if (launcherRef != null) {
                launcherRef.invoke(StretchReleaseAnimation(this, delta, 0)) as Job?
            } else {
                null
            }
        }
    }

    fun accumulateVelocityY(delta: Float) {
        val currentOffset = offsetY
        if (abs(currentOffset) <= 1.0f && delta == 0.0f) {
            setOffsetY(0.0f)
            velocityY = 0.0f
        } else {
            releaseJobY?.cancel()
            val launcherRef = launcher
            releaseJobY = if (launcherRef != null) {
                launcherRef.invoke(StretchReleaseAnimation(this, delta, 1)) as Job?
            } else {
                null
            }
        }
    }

    /**
     * Shrinks the stretch only by scroll moving in the stretch's direction. A zero velocityX is
     * first rebuilt from the offset. If the delta covers the whole distance the stretch resets to
     * 0; otherwise animateReleaseX(-delta) pulls it back.
     */
    fun consumeStretchX(delta: Float) {
        if (!(abs(offsetX) <= 1.0f) && delta != 0f) {
            if (velocityX == 0f) {
                val signum = sign(offsetX)
                velocityX = OverscrollPhysics.rawDistance(offsetX, overscrollLimitX) * signum
            }
            if (sign(delta) == sign(velocityX)) {
                if (abs(velocityX) <= abs(delta)) {
                    setOffsetX(0f)
                    velocityX = 0f
                    return
                }
                animateReleaseX(-delta)
            }
        }
    }

    /**
     * Y counterpart of consumeStretchX, with the same rules.
     */
    fun consumeStretchY(delta: Float) {
        if (!(abs(offsetY) <= 1.0f) && delta != 0f) {
            if (velocityY == 0f) {
                val signum = sign(offsetY)
                velocityY = OverscrollPhysics.rawDistance(offsetY, overscrollLimitY) * signum
            }
            if (sign(delta) == sign(velocityY)) {
                if (abs(velocityY) <= abs(delta)) {
                    setOffsetY(0f)
                    velocityY = 0f
                    return
                }
                animateReleaseY(-delta)
            }
        }
    }

    /**
     * Mirrors isInProgress into the ToggleState read through refY, writing only when the value
     * differs; does nothing if refY or its state is null.
     */
    fun updateRunning() {
        val refYOrNull = refY ?: return
        val state = refYOrNull.invoke() as ToggleState? ?: return
        val isStretch = isInProgress
        if (state.getFlag() != isStretch) {
            state.setFlag(isStretch)
        }
    }
}
