/*
 * Immutable value holding three packed long points plus a center and a stroke width, with
 * equality, hashing and text built from all six fields. Points are compared and formatted through
 * VelocityMath, and floats through Float.compare and Float.hashCode, so two instances are equal
 * only when every field matches.
 */
package app.ui.components;

import geometry.VelocityMath;
import util.HashMixer;

public final class CheckmarkCache {

    public final long startPoint;

    public final long middlePoint;

    public final long endPoint;

    public final float centerX;

    public final float centerY;

    public final float strokeWidth;

    public CheckmarkCache(long startPoint, long middlePoint, long endPoint, float centerX, float centerY, float strokeWidth) {
        this.startPoint = startPoint;
        this.middlePoint = middlePoint;
        this.endPoint = endPoint;
        this.centerX = centerX;
        this.centerY = centerY;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
     * Float.hashCode, so an instance holding NaN still equals itself and hashes alike.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CheckmarkCache)) {
            return false;
        }
        CheckmarkCache that = (CheckmarkCache) other;
        if (!VelocityMath.areEqual(this.startPoint, that.startPoint) || !VelocityMath.areEqual(this.middlePoint, that.middlePoint) || !VelocityMath.areEqual(this.endPoint, that.endPoint) || Float.compare(this.centerX, that.centerX) != 0 || Float.compare(this.centerY, that.centerY) != 0 || Float.compare(this.strokeWidth, that.strokeWidth) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Starts from startPoint's hash times 31, folds in middlePoint, endPoint, centerX and centerY
     * through HashMixer with multiplier 31, then adds strokeWidth's hash. Any field added to
     * equals must join this chain too.
     */
    @Override
    public final int hashCode() {
        return Float.hashCode(this.strokeWidth) + HashMixer.hashFloat(this.centerY, HashMixer.hashFloat(this.centerX, HashMixer.hashLong(HashMixer.hashLong(Long.hashCode(this.startPoint) * 31, 31, this.middlePoint), 31, this.endPoint), 31), 31);
    }

    @Override
    public final String toString() {
        String start = VelocityMath.format(this.startPoint);
        String middle = VelocityMath.format(this.middlePoint);
        String end = VelocityMath.format(this.endPoint);
        StringBuilder sb = HashMixer.newBuilder("CheckmarkCache(startPoint=", start, ", middlePoint=", middle, ", endPoint=");
        sb.append(end);
        sb.append(", centerX=");
        sb.append(this.centerX);
        sb.append(", centerY=");
        sb.append(this.centerY);
        sb.append(", strokeWidth=");
        sb.append(this.strokeWidth);
        sb.append(")");
        return sb.toString();
    }
}
