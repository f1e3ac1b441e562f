package app.blur

import app.pointer.RenderEffectHolder

import app.backdrop.BackdropCanvas

import m6.a_2

import app.effect.RenderEffectFactory

import app.shader.ShaderNode

import kotlin.jvm.internal.r_2

import kotlin.math.asin
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shader names, per-level thresholds and kernel helpers for the LMGauss blur
 * passes and the progressive sharpen loop.
 */
object BlurShaders {

    private const val LEVEL_COUNT = 8
    private const val DIRECTION_COUNT = 5

    /** Pre-baked shader names: [level][paramIndex]. */
    val horizontalShaderNames: Array<Array<String>> = Array(LEVEL_COUNT) { level ->
        Array(DIRECTION_COUNT) { pi -> "LMGauss${level}_H_d${1 shl pi}" }
    }

    val verticalShaderNames: Array<Array<String>> = Array(LEVEL_COUNT) { level ->
        Array(DIRECTION_COUNT) { pi -> "LMGauss${level}_V_d${1 shl pi}" }
    }

    // ── Level and size thresholds ────────────────────────────────────

    /** Sigma² offset subtracted for each shader level. */
    val LEVEL_THRESHOLDS = floatArrayOf(
        0f, 3.0265f, 7.5625f, 9f, 202.696f,
    )

    /** Radius breakpoints, in ascending order. */
    val RADIUS_BREAKS = floatArrayOf(
        3.5496478f,
        9.5f,
        20f,
        44.10215f,
    )

    // ── Utility functions ────────────────────────────────────────────

    /**
     * Per-pass sigma² left at [shaderLevel]: the level's threshold is subtracted
     * and the rest divided by the square of 2^level. Never below 0.1.
     */
    fun computeSigma(shadowSigma: Float, shaderLevel: Int): Float {
        val s2 = (1 shl shaderLevel).toFloat()
        // Example: shadowSigma 20 at level 2 gives (20 - 7.5625) / 16 = 0.777. The level indexes
        // LEVEL_THRESHOLDS, so only levels 0..4 are valid here.
        val residual = (shadowSigma - LEVEL_THRESHOLDS[shaderLevel]) / (s2 * s2)
        return max(residual, 0.1f)
    }

    /**
     * Build a linearly sampled Gaussian kernel for one blur pass.
     *
     * Fourteen raw weights are computed and normalised, then merged in pairs
     * into at most seven taps, each with an offset and a weight.
     *
     * @param sigma2      per-pass sigma²; at or below 0.25 no kernel is built
     * @param rawScratch  scratch space for the 14 raw weights
     * @param outOffsets  tap distances for the positive side
     * @param outWeights  tap weights, not doubled
     * @return number of taps written
     */
    fun buildGaussianTaps(
        sigma2: Float,
        rawScratch: DoubleArray,
        outOffsets: FloatArray,
        outWeights: FloatArray,
    ): Int {
        // Below this sigma² the kernel is narrow enough that no taps are produced and the caller
        // gets 0.
        if (sigma2 <= 0.25f) return 0

        val sigma2D = sigma2.toDouble()

        for (d in 0 until 14) {
            rawScratch[d] = Math.exp(-0.5 * d.toDouble() * d.toDouble() / sigma2D)
        }

        // The centre weight counts once and every other distance twice, so after dividing, the
        // full symmetric kernel sums to 1.
        var normTotal = rawScratch[0]
        for (d in 1 until 14) {
            normTotal += rawScratch[d] * 2.0
        }
        for (d in 0 until 14) {
            rawScratch[d] /= normTotal
        }

        // First tap merges half the centre weight with the first neighbour.
        val rawLaneA = rawScratch[0] * 0.5
        val rawLaneB = rawScratch[1]
        val laneSum = rawLaneA + rawLaneB
        val outWeight: Float

        var tapCount = 0
        // A first tap is written only when its lane has weight; otherwise the pairs below start at
        // slot 0 and the slot-0 weight set later overwrites a pair weight.
        if (laneSum > 1.0e-6) {
            outOffsets[0] = (rawLaneB / laneSum).toFloat()
            tapCount = 1
        }

        var pairA = 2
        // Pairs of distances (2,3), (4,5) and so on become one tap each, sampled between the two.
        // Loop ends at seven taps or once a pair carries under 0.002.
        while (pairA < 14 && tapCount < 7) {
            val pairB = pairA + 1
            val weightA = rawScratch[pairA]
            val weightB = if (pairB < 14) rawScratch[pairB] else 0.0
            val combinedWeight = weightA + weightB
            if (combinedWeight < 0.002) break
            // Weighted mean of the two distances, e.g. weights 0.1 at 2 and 0.3 at 3 give offset
            // 2.75.
            outOffsets[tapCount] = ((weightB * pairB + weightA * pairA) / combinedWeight).toFloat()
            outWeights[tapCount] = combinedWeight.toFloat()
            tapCount++
            pairA += 2
        }

        var contributedSum = 0.0f
        for (k in 1 until tapCount) contributedSum += outWeights[k]
        // One side of the kernel holds half the mass, so the first tap takes whatever half is left
        // after the outer taps. This keeps the sum at 0.5 despite dropped tails.
        val remaining = 0.5f - contributedSum
        outWeight = if (remaining < 0f) 0f else remaining
        outWeights[0] = outWeight

        // A weight outside (0, 1) is zeroed rather than clamped, so that tap adds nothing.
        for (k in 0 until tapCount) {
            if (outWeights[k] <= 0.0f || outWeights[k] >= 1.0f) outWeights[k] = 0.0f
        }

        return tapCount
    }

    /**
     * Get the progressive sharpen-loop shader for the threshold level of
     * [maxRadius], set its uniforms and wrap it as an effect over "child".
     */
    fun buildSharpLoop(
        host: BackdropCanvas,
        culledRight: Float,
        culledBottom: Float,
        gradAxisX: Float,
        gradAxisY: Float,
        gradScore: Float,
        gradBand: r_2,
        maskLow: Float,
        maskScore: Float,
        maskBand: r_2,
        maskCurve: Float,
        directionName: String,
        maxRadius: Float,
        stepLength: Float,
        stepOffset: Float,
        hasMask: Boolean,
    ): RenderEffectHolder {
        val thresholdLevel = DelayedOffTask.thresholdLevel(maxRadius)
        // Each threshold level and mask choice has its own shader name, so the cache can hold one
        // compiled source per combination.
        val shaderName = "ProgSharpLoop_${directionName}_t${thresholdLevel}${if (hasMask) "_m" else ""}"

        val shader = host.obtainShader(shaderName, DelayedOffTask.sharpLoopSource(thresholdLevel, hasMask)) as ShaderNode

        // Half a pixel is taken off so sampling stays inside the last pixel centre.
        shader.setFloat2("in_maxCoord", culledRight - 0.5f, culledBottom - 0.5f)
        shader.setFloat2("in_step", stepLength, stepOffset)
        shader.setFloat("in_maxRadius", maxRadius)
        shader.setFloat2("in_gradAxis", gradAxisX, gradAxisY)
        shader.setFloat2("in_gradBand", gradScore, gradBand.d)
        shader.setFloat("in_curve", 1f)
        shader.setFloat("in_noise", 0f)

        if (hasMask) {
            // Both band edges are stored relative to maskScore.
            shader.setFloat2("in_maskBand", maskLow - maskScore,
                maskBand.d - maskScore)
            shader.setFloat("in_maskCurve", maskCurve)
        }

        return RenderEffectFactory.createEffect(shader, "child")
    }

    /**
     * Blur radius for [tapCount] taps at [shaderLevel] from (sigma2 * k)² less the
     * level's threshold; 0 when that is not above 0.01.
     */
    fun computeRadius(shaderLevel: Int, tapCount: Int, sigma2: Float, k: Float): Float {
        val effSigma = sigma2 * k
        if (effSigma <= 0f) return 0f
        // Example: sigma2 * k = 4 at level 1 with 2 taps gives (16 - 3.0265) / 4 = 3.24, a radius
        // of 1.8.
        val locSq = (effSigma * effSigma - LEVEL_THRESHOLDS[shaderLevel]) / (tapCount * tapCount)
        return if (locSq > 0.01f) sqrt(locSq.toDouble()).toFloat() else 0f
    }

    /** Size bucket (0..4) for an effective sigma². */
    fun sizeBucket(effSigma2: Float): Int {
        // The bounds are not uniform: buckets 4, 2 and 1 include their lower edge, bucket 3 starts
        // just above 400.
        if (effSigma2 >= 1945f) return 4
        if (effSigma2 > 400f) return 3
        if (effSigma2 >= 90.25f) return 2
        if (effSigma2 >= 12.6f) return 1
        return 0
    }

    /** Max sharpen radius for a threshold level, clamped to [0, 24]. */
    fun computeMaxSharpen(maskedSharp: Float, level: Int): Float {
        // Negative input counts as 0. Example: 100 gives s = 5.85 and s² = 34.2; at level 2 that
        // beats 7.5625, so sigma = 5.85 and the radius is 10.7.
        val s = (if (maskedSharp < 0f) 0f else maskedSharp) * 0.45f * 0.13f
        val s2 = s * s
        val bleed = max(s2, LEVEL_THRESHOLDS[level])
        val sigma = sqrt(bleed.toDouble()).toFloat()
        return a_2.k(sigma * 2f - 1f, 0f, 24f)
    }

    /** Curve value for [sigma2] clamped to [0.05, 20]: 0.5 - sin(asin(1 - 2 * (2/3)^(1/x)) / 3). */
    fun inverseCurve(sigma2: Float): Float {
        // The clamp keeps 1/x finite and the asin argument inside [-1, 1].
        val clamped = a_2.k(sigma2, 0.05f, 20f).toDouble()
        return (0.5 - sin(asin(1.0 - 2.0 * Math.pow(2.0 / 3.0, 1.0 / clamped)) / 3.0)).toFloat()
    }
}
