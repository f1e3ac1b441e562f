/*
 * Immutable pair of long values, color and disabledColor, with value equality: equals tests each
 * field through m1.t_2.c, hashCode combines the two Long hashes, and toString renders both through
 * m1.t_2.i.
 */
package app.ui.components;

public final class BasicComponentColors {
    public final long color;

    public final long disabledColor;

    public BasicComponentColors(long color, long disabledColor) {
        super();
        this.color = color;
        this.disabledColor = disabledColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Any other type, and null, is unequal because instanceof is false for both.
        if (!(other instanceof BasicComponentColors)) return false;
        if (!(m1.t_2.c(this.color, ((BasicComponentColors)other).color))) return false;
        if (!(m1.t_2.c(this.disabledColor, ((BasicComponentColors)other).disabledColor))) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.color);
        // The result is 31 * Long.hashCode(color) + Long.hashCode(disabledColor); for hashes 2 and
        // 5 that gives 67.
        return result * 31 + Long.hashCode(this.disabledColor);
    }

    @Override
    public final String toString() {
        return "BasicComponentColors(color=" + m1.t_2.i(this.color) + ", disabledColor=" + m1.t_2.i(this.disabledColor) + ')';
    }
}
