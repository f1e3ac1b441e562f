/*
 * Immutable set of four long values: an enabled and a disabled value for the container and the
 * same pair for the content. Two sets are equal when m1.t_2.c returns true for every field pair,
 * and the hash is a multiply-by-31 chain over the four Long hashes in declaration order.
 */
package app.ui.components;

public final class ButtonColors {
    public final long color;

    public final long disabledColor;

    public final long contentColor;

    public final long disabledContentColor;

    public ButtonColors(long color, long disabledColor, long contentColor, long disabledContentColor) {
        super();
        this.color = color;
        this.disabledColor = disabledColor;
        this.contentColor = contentColor;
        this.disabledContentColor = disabledContentColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ButtonColors)) return false;
        // Fields are checked in declaration order, and the first one for which m1.t_2.c returns
        // false ends the comparison.
        if (!(m1.t_2.c(this.color, ((ButtonColors)other).color))) return false;
        if (!(m1.t_2.c(this.disabledColor, ((ButtonColors)other).disabledColor))) return false;
        if (!(m1.t_2.c(this.contentColor, ((ButtonColors)other).contentColor))) return false;
        if (!(m1.t_2.c(this.disabledContentColor, ((ButtonColors)other).disabledContentColor))) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // With every field hash equal to 1, the chain runs 1, 32, 993, 30784; changing the field
        // order would change every hash.
        int result = Long.hashCode(this.color);
        result = result * 31 + Long.hashCode(this.disabledColor);
        result = result * 31 + Long.hashCode(this.contentColor);
        return result * 31 + Long.hashCode(this.disabledContentColor);
    }

    @Override
    public final String toString() {
        // Values are rendered with m1.t_2.i rather than Long.toString, in the same order as the
        // constructor.
        return "ButtonColors(color=" + m1.t_2.i(this.color) + ", disabledColor=" + m1.t_2.i(this.disabledColor) + ", contentColor=" + m1.t_2.i(this.contentColor) + ", disabledContentColor=" + m1.t_2.i(this.disabledContentColor) + ')';
    }
}
