/*
 * Turns nested-scroll drag and fling leftovers into an eased overscroll offset along one axis, and
 * measures the child at its own size. During a drag (source 1 while pressed, with
 * isScrollInProgress false), the two scroll callbacks pass deltas to applyDragDelta and
 * releaseOverscroll. Those keep a raw amount in lastVelocity and derive offset from it. The fling
 * callbacks pass leftover velocity to startOverscrollAnimation. Each callback first offers input
 * to nestedScrollTracker when dispatchToParent is set, and mirrors whether the offset exceeds
 * minDistance into the shared MutableState.
 */
package app.motion

import androidx.compose.runtime.MutableState
import d0.f1_2
import app.ui.components.o1_2
import app.ui.components.v1_2
import app.ui.components.w1_2
import h2.l1_2
import h2.s2_2
import r.j2
import w5.g1_2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign

class OverscrollNode : g2.h_2(), g2.f_2, g2.t_2, z1.a_2 {

    val animatableOverscroll: AnimatableOverscroll = AnimatableOverscroll()

    /**
     * offset is the displayed overscroll; roundedOffset is its nearest whole value, kept so
     * updateOffset only reacts to whole-unit changes.
     */
    var offset: Float = 0f
    var roundedOffset: Float = 0f
    /**
     * Holds the job launched by startOverscrollAnimation; the drag and fling paths call b(null) on
     * it before changing the offset themselves.
     */
    var overscrollJob: g1_2? = null

    /**
     * pressed gates drag handling in both scroll callbacks and is cleared on detach.
     */
    var pressed: Boolean = false
    /**
     * Offsets at or below minDistance in magnitude count as no overscroll: the shared flag is
     * false, releases are skipped and a zero-velocity animation just resets.
     */
    val minDistance: Float = 1f
    /**
     * lastVelocity holds the accumulated raw drag amount, kept within plus or minus threshold;
     * offset is derived from it.
     */
    var lastVelocity: Float = 0f

    var threshold: Float = 0f
    var density: d3.c_2? = null
    var lastViewConfig: s2_2? = null
    var vertical: Boolean = true
    /**
     * When false, the drag and overscroll-fling paths skip nestedScrollTracker and treat the
     * parent as consuming nothing.
     */
    var dispatchToParent: Boolean = true

    val nestedScrollTracker: b4.d_2 = b4.d_2()

    init {
        W0(a2.m0_2.a(f1_2(8, this)))
    }

    /**
     * Recomputes threshold only when the density or view configuration read through g2.c_2.h
     * differs from the cached pair; vertical uses d3.h_2.a and horizontal d3.h_2.b of the
     * configuration's a().
     */
    fun updateDensityThreshold() {
        val d = g2.c_2.h(this, l1_2.h) as d3.c_2?
        val s = g2.c_2.h(this, l1_2.u) as s2_2?

        if (d == density && s == lastViewConfig) {
            return
        }

        density = d
        lastViewConfig = s

        threshold = if (vertical) {
            d!!.N(d3.h_2.a((s as h2.w1_2).a()))
        } else {
            d!!.N(d3.h_2.b((s as h2.w1_2).a()))
        }
    }

    override fun f(
        scope: e2.o0_2,
        measurable: e2.l0_2,
        constraints: Long,
    ): e2.n0_2 {
        // threshold is refreshed before each measure, so a density change is picked up before the
        // next drag is eased.
        updateDensityThreshold()

        val placeable = measurable.v(constraints)
        val width = placeable.d
        val height = placeable.e
        return scope.d0(width, height, emptyMap(), j2(11, placeable, this))
    }

    fun getOverscrollAnimatable(): MutableState<Boolean> {
        return g2.c_2.h(this, LocalOffsetAnimatable) as MutableState<Boolean>
    }

    /**
     * Returns true only for a vertical node whose v1_2 value is present and whose b() differs from
     * w1_2.a; horizontal nodes always get false.
     */
    fun isScrollInProgress(): Boolean {
        val local = o1_2.a
        if ((g2.c_2.h(this, local) as v1_2?) != null) {
            val state = g2.c_2.h(this, local) as v1_2?
            if (state?.b() != w1_2.a && vertical) {
                return true
            }
        }
        return false
    }

    /**
     * Small offsets with no velocity are zeroed directly; anything else replaces the stored job
     * with a new one launched from n2.b_2 with this velocity.
     */
    fun startOverscrollAnimation(velocity: Float) {
        if (abs(offset) <= minDistance && velocity == 0f) {
            resetOffset()
            return
        }
        overscrollJob?.b(null)
        overscrollJob = w5.w_2.p(coroutineScope, null, n2.b_2(this, velocity, null, 1), 3)
    }

    // The raw offset is clamped to the threshold and eased into the displayed offset.
    fun applyDragDelta(delta: Float) {
        if (delta == 0f) return
        lastVelocity += delta
        lastVelocity = lastVelocity.coerceIn(-threshold, threshold)
        // progress is the raw amount as a fraction of threshold, capped at 1.
        val progress = min(abs(lastVelocity) / threshold, 1f)
        val clamped = max(0f, min(progress, 1f)).toDouble()
        // The curve c³/3 + c − c² has slope (1−c)², so it rises steeply at first and flattens at c
        // = 1, where the offset peaks at threshold/3. Example: with threshold 300 and lastVelocity
        // 150, c is 0.5, eased is 0.2917, and the offset is 87.5.
        val eased = clamped.pow(3.0) / 3.0 + (clamped - clamped.pow(2.0))
        updateOffset(sign(lastVelocity) * (eased * threshold).toFloat())
    }

    fun updateOffset(value: Float) {
        if (this.offset != value) {
            this.offset = value
            // Math.rint rounds halves to even; 10.2 and 10.4 both give 10, so moving between them
            // skips the V(false) call.
            val rounded = Math.rint(value.toDouble()).toFloat()
            if (rounded != roundedOffset) {
                roundedOffset = rounded
                if (isAttached) {
                    g2.c_2.s(this).V(false)
                }
            }
        }
    }

    /**
     * Rebuilds lastVelocity from the displayed offset via settleOffset, restoring the offset's
     * sign; a zero offset yields zero.
     */
    fun updateOverscrollVelocity() {
        val direction = sign(offset)
        lastVelocity = settleOffset(offset, threshold) * direction
    }

    /**
     * Zeroes both the offset and the raw amount, and clears the shared overscroll flag while
     * attached.
     */
    fun resetOffset() {
        updateOffset(0f)
        lastVelocity = 0f
        if (isAttached) {
            getOverscrollAnimatable().value = false
        }
    }

    /**
     * Pulls back an overscroll whose raw amount points the same way as velocity; opposite
     * directions change nothing. Example: lastVelocity 100 and velocity 40 apply −40, leaving 60;
     * velocity 150 resets fully.
     */
    fun releaseOverscroll(velocity: Float) {
        if (abs(offset) <= minDistance) return
        if (velocity == 0f) return
        // A zero raw amount is rebuilt from the offset so the sign and size comparisons below have
        // a value.
        if (lastVelocity == 0f) {
            updateOverscrollVelocity()
        }

        if (sign(velocity) == sign(lastVelocity)) {
            if (abs(lastVelocity) <= abs(velocity)) {
                resetOffset()
                return
            }
            applyDragDelta(-velocity)
        }
    }

    override fun onAttach() {
        updateDensityThreshold()
        W0(z1.h_2(this, nestedScrollTracker))
    }

    override fun onDetach() {
        pressed = false
        resetOffset()
    }

    override fun H0(
        source: Int,
        available: Long,
    ): Long {
        val attached = isAttached
        var consumedByParent = 0L
        if (!attached) return 0L
        val isOverscroll = abs(offset) > minDistance
        // Writes the shared flag only when it differs from whether the offset is past minDistance.
        if (getOverscrollAnimatable().value != isOverscroll) {
            getOverscrollAnimatable().value = isOverscroll
        }
        val inProgress = isScrollInProgress()
        // Drag branch: source 1, pressed, and no scroll in progress according to
        // isScrollInProgress.
        if (!inProgress && source == 1 && pressed) {
            if (dispatchToParent) {
                consumedByParent = nestedScrollTracker.k(source, available)
            }
            val remaining = l1.b_2.d(available, consumedByParent)
            // Packed Long values hold x in the high 32 bits and y in the low 32 as float bits; the
            // leftover on the active axis becomes delta.
            val delta = Float.fromBits((if (vertical) remaining and 0xffffffffL else remaining shr 32).toInt())
            if (delta != 0f) {
                val job = overscrollJob
                // If the job reports a(), lastVelocity is rebuilt from the offset before b(null)
                // is called on the job.
                if (job != null && job.a()) {
                    updateOverscrollVelocity()
                }
                overscrollJob?.b(null)
                if (!(abs(offset) <= minDistance) && sign(delta) != sign(lastVelocity)) {
                    if (sign(delta) == sign(lastVelocity)) {
                        applyDragDelta(delta)
                        if (vertical) {
                            val x = Float.fromBits((consumedByParent shr 32).toInt())
                            val y = Float.fromBits((available and 0xffffffffL).toInt())
                            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                        }
                        val x = Float.fromBits((available shr 32).toInt())
                        val y = Float.fromBits((consumedByParent and 0xffffffffL).toInt())
                        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    }
                    // A drag opposing the overscroll is consumed up to the raw amount. Example:
                    // lastVelocity 50 and delta −20 consume −20, leaving 30; delta −80 consumes
                    // only −50 and resets.
                    val consumedDelta = if (abs(lastVelocity) <= abs(delta)) -lastVelocity else delta
                    if (abs(lastVelocity) <= abs(delta)) {
                        resetOffset()
                    } else {
                        applyDragDelta(consumedDelta)
                    }
                    // Reported consumption is the parent's share plus consumedDelta on the active
                    // axis.
                    if (vertical) {
                        val x = Float.fromBits((consumedByParent shr 32).toInt())
                        val y = Float.fromBits((consumedByParent and 0xffffffffL).toInt()) + consumedDelta
                        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    }
                    val x = Float.fromBits((consumedByParent shr 32).toInt()) + consumedDelta
                    val y = Float.fromBits((consumedByParent and 0xffffffffL).toInt())
                    return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                }
            }
            // Reached when the offset is small, delta is zero, or the drag has lastVelocity's
            // sign; only the parent's share is reported.
            return consumedByParent
        }
        // Outside a drag, the input is passed to nestedScrollTracker unchanged.
        return nestedScrollTracker.k(source, available)
    }

    override fun u0(
        consumed: Long,
        available: Long,
        source: Int,
    ): Long {
        val attached = isAttached
        var consumedByParent = 0L
        if (!attached) return 0L
        val isOverscroll = abs(offset) > minDistance
        if (getOverscrollAnimatable().value != isOverscroll) {
            getOverscrollAnimatable().value = isOverscroll
        }
        if (!isScrollInProgress() && source == 1 && pressed) {
            if (dispatchToParent) {
                consumedByParent = nestedScrollTracker.h(consumed, available, source)
            }
            val remaining = l1.b_2.d(available, consumedByParent)
            val delta = Float.fromBits((if (vertical) remaining and 0xffffffffL else remaining shr 32).toInt())
            // consumedDelta is what the child already used on the active axis; it first unwinds
            // overscroll through releaseOverscroll, then the leftover delta is added by
            // applyDragDelta.
            val consumedDelta = Float.fromBits((if (vertical) consumed and 0xffffffffL else consumed shr 32).toInt())
            if (delta == 0f && consumedDelta == 0f) {
                return consumedByParent
            }
            val job = overscrollJob
            if (job != null && job.a()) {
                updateOverscrollVelocity()
            }
            overscrollJob?.b(null)
            releaseOverscroll(consumedDelta)
            applyDragDelta(delta)
            // All of available on the active axis is reported consumed, with the parent's share on
            // the cross axis.
            if (vertical) {
                val x = Float.fromBits((consumedByParent shr 32).toInt())
                val y = Float.fromBits((available and 0xffffffffL).toInt())
                return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
            }
            val x = Float.fromBits((available shr 32).toInt())
            val y = Float.fromBits((consumedByParent and 0xffffffffL).toInt())
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }
        val job = overscrollJob
        // Outside a drag, consumed scroll still unwinds the overscroll unless the job reports a().
        if (job == null || !job.a()) {
            releaseOverscroll(Float.fromBits((if (vertical) consumed and 0xffffffffL else consumed shr 32).toInt()))
        }
        return nestedScrollTracker.h(consumed, available, source)
    }

    override suspend fun Q(
        consumed: Long,
        available: Long,
    ): d3.q_2 {
        if (!isAttached) return d3.q_2(0L)
        val isOverscroll = abs(offset) > minDistance
        if (getOverscrollAnimatable().value != isOverscroll) {
            getOverscrollAnimatable().value = isOverscroll
        }
        // While isScrollInProgress holds and no overscroll is showing, the input goes straight to
        // nestedScrollTracker.
        if (isScrollInProgress() && !getOverscrollAnimatable().value) {
            return nestedScrollTracker.f(consumed, available)
        }
        overscrollJob?.b(null)
        val consumedByParent = if (!dispatchToParent) 0L else nestedScrollTracker.f(consumed, available).a
        val remaining = d3.q_2.d(available, consumedByParent)
        // Leftover velocity on the active axis is divided by 1.53333 before it starts the
        // animation; for example, remaining 1533.33 gives 1000.
        val velocity = (if (vertical) d3.q_2.c(remaining) else d3.q_2.b(remaining)) / 1.53333f
        startOverscrollAnimation(velocity)
        // Reports the parent's share plus the divided velocity on the active axis as consumed.
        val left = d3.q_2.e(consumedByParent, if (vertical) a.a_2.g(0f, velocity) else a.a_2.g(velocity, 0f))
        return d3.q_2(left)
    }

    override suspend fun R0(available: Long): d3.q_2 {
        val attached = isAttached
        var consumedByParent = 0L
        if (!attached) return d3.q_2(0L)
        val isOverscroll = abs(offset) > minDistance
        if (getOverscrollAnimatable().value != isOverscroll) {
            getOverscrollAnimatable().value = isOverscroll
        }
        val inProgress = isScrollInProgress()
        if (inProgress && !getOverscrollAnimatable().value) {
            return nestedScrollTracker.j(available)
        }
        overscrollJob?.b(null)
        if (dispatchToParent) {
            consumedByParent = nestedScrollTracker.j(available).a
        }
        val remaining = d3.q_2.d(available, consumedByParent)
        val velocity = if (vertical) d3.q_2.c(remaining) else d3.q_2.b(remaining)
        // With no visible overscroll, only the parent's share is returned and no animation starts.
        if (abs(offset) > minDistance) {
            // Velocity in the offset's direction is reported wholly consumed; the opposite
            // direction reports only remaining / 2.13333, so −2133.33 becomes −1000, though the
            // animation gets the full velocity either way.
            if (sign(velocity) == sign(offset)) {
                startOverscrollAnimation(velocity)
                val left = d3.q_2.e(
                    consumedByParent,
                    if (vertical) a.a_2.g(0f, d3.q_2.c(remaining)) else a.a_2.g(d3.q_2.b(remaining), 0f),
                )
                return d3.q_2(left)
            }
            startOverscrollAnimation(velocity)
            val left = d3.q_2.e(
                consumedByParent,
                if (vertical) {
                    a.a_2.g(0f, d3.q_2.c(remaining) / 2.13333f)
                } else {
                    a.a_2.g(d3.q_2.b(remaining) / 2.13333f, 0f)
                },
            )
            return d3.q_2(left)
        }
        return d3.q_2(consumedByParent)
    }
}
