/*
 * Immutable value of four floats (angle, startFraction, endFraction and curve), with value
 * equality and a ProgressiveBlur(...) text form.
 */
package app.backdrop;

public final class BackdropStyle {
    /**
     * Default values: angle 90, fractions from 0 to 1, curve 1.
     */
    public static final BackdropStyle DEFAULT = new BackdropStyle(90f, 0.0f, 1.0f, 1.0f);
    public final float angle;
    public final float startFraction;
    public final float endFraction;
    public final float curve;

    public BackdropStyle(float angle, float startFraction, float endFraction, float curve) {
        this.angle = angle;
        this.startFraction = startFraction;
        this.endFraction = endFraction;
        this.curve = curve;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BackdropStyle)) {
            return false;
        }
        BackdropStyle style = (BackdropStyle) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // matching how Float.hashCode treats those values.
        if (Float.compare(this.angle, style.angle) != 0) {
            return false;
        }
        if (Float.compare(this.startFraction, style.startFraction) != 0) {
            return false;
        }
        if (Float.compare(this.endFraction, style.endFraction) != 0) {
            return false;
        }
        return Float.compare(this.curve, style.curve) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, starting from the angle and ending with the
        // curve, passing 31 at each step.
        int a2 = b.m_2.a(this.startFraction, Float.hashCode(this.angle) * 31, 31);
        return Float.hashCode(this.curve) + b.m_2.a(this.endFraction, a2, 31);
    }

    @Override
    public final String toString() {
        StringBuilder m = b.m_2.m("ProgressiveBlur(angle=", this.angle, ", startFraction=", this.startFraction, ", endFraction=");
        m.append(this.endFraction);
        m.append(", curve=");
        m.append(this.curve);
        m.append(")");
        return m.toString();
    }

}
