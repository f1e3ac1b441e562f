/*
 * Immutable value of window bounds plus density. Equality and hashing use both fields, and toRect
 * copies the four edges into a new android Rect.
 */
package windowlayout

import android.graphics.Rect
import geometry.Bounds

class WindowMetrics(val _bounds: Bounds, val density: Float) {
    /**
     * Wraps the given Rect in Bounds.
     */
    constructor(bounds: Rect, density: Float) : this(Bounds(bounds), density)

    fun toRect(): Rect {
        return Rect(_bounds.left, _bounds.top, _bounds.right, _bounds.bottom)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so a subclass instance is never equal to a WindowMetrics.
        if (javaClass != other?.javaClass) return false

        other as WindowMetrics

        if (_bounds != other._bounds) return false
        // Density uses exact float comparison, so 2.0 and 2.0001 are unequal.
        if (density != other.density) return false

        return true
    }

    override fun hashCode(): Int {
        var result = _bounds.hashCode()
        result = 31 * result + density.hashCode()
        return result
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=$_bounds, density=$density)"
    }
}
