/*
 * Immutable set of four packed colors (color, disabledColor, textColor, disabledTextColor) with
 * value equality, hashing and text over all four.
 */
package app.ui.components;

import graphics.FloatRef;
import util.HashMixer;

public final class TextButtonColors {

    public final long color;

    public final long disabledColor;

    public final long textColor;

    public final long disabledTextColor;

    /**
     * The constructor parameter names differ from the fields: disabledContainerColor lands in
     * disabledColor, contentColor in textColor and disabledContentColor in disabledTextColor, in
     * the same order.
     */
    public TextButtonColors(long color, long disabledContainerColor, long contentColor, long disabledContentColor) {
        this.color = color;
        this.disabledColor = disabledContainerColor;
        this.textColor = contentColor;
        this.disabledTextColor = disabledContentColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextButtonColors)) {
            return false;
        }
        TextButtonColors that = (TextButtonColors) other;
        if (!FloatRef.areEqual(this.color, that.color) || !FloatRef.areEqual(this.disabledColor, that.disabledColor) || !FloatRef.areEqual(this.textColor, that.textColor) || !FloatRef.areEqual(this.disabledTextColor, that.disabledTextColor)) {
            return false;
        }
        return true;
    }

    /**
     * Seeds with color's hash times 31, folds disabledColor and textColor through
     * HashMixer.hashLong with multiplier 31, then adds disabledTextColor's hash. equals compares
     * the same four fields with FloatRef.areEqual.
     */
    @Override
    public final int hashCode() {
        int seed = FloatRef.marker;
        int result = HashMixer.hashLong(HashMixer.hashLong(Long.hashCode(this.color) * 31, 31, this.disabledColor), 31, this.textColor);
        return result + Long.hashCode(this.disabledTextColor);
    }

    /**
     * Formats each color with FloatRef.format before building, so the text shows formatted colors
     * rather than raw long values.
     */
    @Override
    public final String toString() {
        String color = FloatRef.format(this.color);
        String disabledColor = FloatRef.format(this.disabledColor);
        String textColor = FloatRef.format(this.textColor);
        String disabledTextColor = FloatRef.format(this.disabledTextColor);
        StringBuilder sb = HashMixer.newBuilder("TextButtonColors(color=", color, ", disabledColor=", disabledColor, ", textColor=");
        sb.append(textColor);
        sb.append(", disabledTextColor=");
        sb.append(disabledTextColor);
        sb.append(")");
        return sb.toString();
    }
}
