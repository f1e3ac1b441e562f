/*
 * Immutable triple of packed colors for background, label and border, with value equality, hashing
 * and text over all three.
 */
package app.ui.components;

import graphics.FloatRef;
import util.HashMixer;

public final class TextFieldColors {

    public final long backgroundColor;

    public final long labelColor;

    public final long borderColor;

    public TextFieldColors(long backgroundColor, long labelColor, long borderColor) {
        this.backgroundColor = backgroundColor;
        this.labelColor = labelColor;
        this.borderColor = borderColor;
    }

    /**
     * Returns false at the first color that FloatRef.areEqual rejects.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextFieldColors)) {
            return false;
        }
        TextFieldColors that = (TextFieldColors) other;
        if (!FloatRef.areEqual(this.backgroundColor, that.backgroundColor) || !FloatRef.areEqual(this.labelColor, that.labelColor) || !FloatRef.areEqual(this.borderColor, that.borderColor)) {
            return false;
        }
        return true;
    }

    /**
     * Seeds with backgroundColor's hash times 31, folds in labelColor through HashMixer.hashLong
     * with multiplier 31, and adds borderColor's hash, keeping the same field order as equals.
     */
    @Override
    public final int hashCode() {
        int seed = FloatRef.marker;
        return Long.hashCode(this.borderColor) + HashMixer.hashLong(Long.hashCode(this.backgroundColor) * 31, 31, this.labelColor);
    }

    /**
     * newBuilder supplies the prefix and the first two colors, and appendAndBuild adds the border
     * color and the closing parenthesis and returns the finished string.
     */
    @Override
    public final String toString() {
        String background = FloatRef.format(this.backgroundColor);
        String label = FloatRef.format(this.labelColor);
        String border = FloatRef.format(this.borderColor);
        StringBuilder sb = HashMixer.newBuilder("TextFieldColors(backgroundColor=", background, ", labelColor=", label, ", borderColor=");
        return HashMixer.appendAndBuild(sb, border, ")");
    }
}
