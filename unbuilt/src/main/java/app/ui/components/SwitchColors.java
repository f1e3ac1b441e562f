/*
 * Immutable set of eight packed colors, four for the thumb and four for the track, with value
 * equality, hashing and text over all of them. The class only stores, compares, hashes and prints
 * them; nothing here picks one color by state.
 */
package app.ui.components;

import graphics.FloatRef;
import util.HashMixer;

public final class SwitchColors {
    public final long checkedThumbColor;
    public final long uncheckedThumbColor;
    public final long disabledCheckedThumbColor;
    public final long disabledUncheckedThumbColor;
    public final long checkedTrackColor;
    public final long uncheckedTrackColor;
    public final long disabledCheckedTrackColor;
    public final long disabledUncheckedTrackColor;

    /**
     * Every parameter is a long in the same order as the fields, so swapping two arguments still
     * compiles. The compiler cannot catch a thumb color passed where a track color belongs.
     */
    public SwitchColors(long checkedThumbColor, long uncheckedThumbColor, long disabledCheckedThumbColor, long disabledUncheckedThumbColor, long checkedTrackColor, long uncheckedTrackColor, long disabledCheckedTrackColor, long disabledUncheckedTrackColor) {
        this.checkedThumbColor = checkedThumbColor;
        this.uncheckedThumbColor = uncheckedThumbColor;
        this.disabledCheckedThumbColor = disabledCheckedThumbColor;
        this.disabledUncheckedThumbColor = disabledUncheckedThumbColor;
        this.checkedTrackColor = checkedTrackColor;
        this.uncheckedTrackColor = uncheckedTrackColor;
        this.disabledCheckedTrackColor = disabledCheckedTrackColor;
        this.disabledUncheckedTrackColor = disabledUncheckedTrackColor;
    }

    /**
     * Checks the eight colors in field order through FloatRef.areEqual and stops at the first that
     * differs.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SwitchColors)) {
            return false;
        }
        SwitchColors that = (SwitchColors) other;
        if (!FloatRef.areEqual(this.checkedThumbColor, that.checkedThumbColor) || !FloatRef.areEqual(this.uncheckedThumbColor, that.uncheckedThumbColor) || !FloatRef.areEqual(this.disabledCheckedThumbColor, that.disabledCheckedThumbColor) || !FloatRef.areEqual(this.disabledUncheckedThumbColor, that.disabledUncheckedThumbColor) || !FloatRef.areEqual(this.checkedTrackColor, that.checkedTrackColor) || !FloatRef.areEqual(this.uncheckedTrackColor, that.uncheckedTrackColor) || !FloatRef.areEqual(this.disabledCheckedTrackColor, that.disabledCheckedTrackColor) || !FloatRef.areEqual(this.disabledUncheckedTrackColor, that.disabledUncheckedTrackColor)) {
            return false;
        }
        return true;
    }

    /**
     * Seeds with checkedThumbColor's hash times 31, folds the next six colors through
     * HashMixer.hashLong with multiplier 31 in field order, then adds
     * disabledUncheckedTrackColor's hash last. A field added to equals has to be added to this
     * chain and to toString as well.
     */
    @Override
    public final int hashCode() {
        int seed = FloatRef.marker;
        int result = HashMixer.hashLong(HashMixer.hashLong(HashMixer.hashLong(HashMixer.hashLong(HashMixer.hashLong(HashMixer.hashLong(Long.hashCode(this.checkedThumbColor) * 31, 31, this.uncheckedThumbColor), 31, this.disabledCheckedThumbColor), 31, this.disabledUncheckedThumbColor), 31, this.checkedTrackColor), 31, this.uncheckedTrackColor), 31, this.disabledCheckedTrackColor);
        return Long.hashCode(this.disabledUncheckedTrackColor) + result;
    }

    /**
     * Formats all eight colors first, then builds the text. newBuilder takes the first five
     * pieces, each appendParts call adds four more, and the rest are appended one by one, ending
     * with the closing parenthesis.
     */
    @Override
    public final String toString() {
        String checked = FloatRef.format(this.checkedThumbColor);
        String unchecked = FloatRef.format(this.uncheckedThumbColor);
        String disabledChecked = FloatRef.format(this.disabledCheckedThumbColor);
        String disabledUnchecked = FloatRef.format(this.disabledUncheckedThumbColor);
        String checkedTrack = FloatRef.format(this.checkedTrackColor);
        String uncheckedTrack = FloatRef.format(this.uncheckedTrackColor);
        String disabledCheckedTrack = FloatRef.format(this.disabledCheckedTrackColor);
        String disabledUncheckedTrack = FloatRef.format(this.disabledUncheckedTrackColor);
        StringBuilder sb = HashMixer.newBuilder("SwitchColors(checkedThumbColor=", checked, ", uncheckedThumbColor=", unchecked, ", disabledCheckedThumbColor=");
        HashMixer.appendParts(sb, disabledChecked, ", disabledUncheckedThumbColor=", disabledUnchecked, ", checkedTrackColor=");
        HashMixer.appendParts(sb, checkedTrack, ", uncheckedTrackColor=", uncheckedTrack, ", disabledCheckedTrackColor=");
        sb.append(disabledCheckedTrack);
        sb.append(", disabledUncheckedTrackColor=");
        sb.append(disabledUncheckedTrack);
        sb.append(")");
        return sb.toString();
    }
}
