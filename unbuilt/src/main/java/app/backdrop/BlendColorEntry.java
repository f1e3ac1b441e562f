/*
 * Wraps one color value, with equality through m1.t_2.c and a fixed blend-mode value of 3 in its
 * hash and text.
 */
package app.backdrop;

public final class BlendColorEntry {
    public final long color;

    public BlendColorEntry(long color) {
        this.color = color;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof BlendColorEntry) {
            BlendColorEntry blendColorEntry = (BlendColorEntry) other;
            if (m1.t_2.c(this.color, blendColorEntry.color)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = m1.t_2.i;
        // The mode is the constant 3, so the hash depends only on color: the color's hash times
        // 31, plus 3.
        return Integer.hashCode(3) + (Long.hashCode(this.color) * 31);
    }

    @Override
    public final String toString() {
        return b.m_2.k("BlendColorEntry(color=", m1.t_2.i(this.color), ", mode=BlurBlendMode(value=3))");
    }
}
