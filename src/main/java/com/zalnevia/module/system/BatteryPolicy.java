/*
 * Turns raw battery readings into a low-battery gate. percent converts level and scale to 0..100,
 * or -1 when unknown; isCharging folds the plug and status codes into one flag; isLow combines
 * both with the threshold. The caller keeps the previous isLow result and passes it back as
 * wasLow, which is what makes the hysteresis work.
 */
package com.zalnevia.module.system;

/**
 * Pure, Android-free battery gating helpers.
 */
public final class BatteryPolicy {

    public static final BatteryPolicy INSTANCE = new BatteryPolicy();

    private BatteryPolicy() {}

    /**
     * Re-arm hysteresis: once the device is low, the gate only clears when the level climbs above
     * `threshold + HYSTERESIS`, so a reading hovering at the boundary does not flip-flop.
     */
    public static final int HYSTERESIS = 5;

    /**
     * Charging if it is plugged to any power source OR the status reports charging or full.
     */
    public final boolean isCharging(int plugged, int status, int statusCharging, int statusFull) {
        return plugged != 0 || status == statusCharging || status == statusFull;
    }

    /**
     * True when the level is at/below the effective threshold and not charging. While already low the
     * gate holds until the level climbs above the threshold plus {@link #HYSTERESIS}; otherwise low
     * means at-or-below the plain threshold. A reading outside 0..100 is never low. `threshold` is
     * clamped to 5..50.
     */
    public final boolean isLow(boolean presentOrUnknown, int percent, boolean charging, int threshold, boolean wasLow) {
        if (!presentOrUnknown || charging || percent < 0 || percent >= 101) return false;
        int effective = Math.max(5, Math.min(threshold, 50));
        // Example: with threshold 20 and wasLow true, 25 stays low and 26 clears. A threshold of 2
        // is raised to 5, so low starts at 5, or holds up to 10 while already low.
        return wasLow ? percent <= effective + HYSTERESIS : percent <= effective;
    }

    /**
     * Integer percent from `level/scale`, computed in long so the multiplication cannot overflow,
     * clamped to 0..100. A negative level or non-positive scale returns -1 ("unknown") so
     * {@link #isLow} never fires.
     */
    public final int percent(int level, int scale) {
        if (level < 0 || scale <= 0) return -1;
        // Example: level 37, scale 50 gives 3700 / 50 = 74; a level above scale is capped at 100.
        return Math.max(0, Math.min((int) (level * 100L / scale), 100));
    }
}
