/*
 * Pair of content colors for a navigation item, resolved per selected and enabled state by scaling
 * alpha with NavigationBarAlphas factors, with value equality on both colors.
 */
package app.ui.components;

import graphics.FloatRef;

public final class NavigationBarItemColors {
    public final long unselectedContentColor;
    public final long selectedContentColor;

    public NavigationBarItemColors(long unselectedContentColor, long selectedContentColor) {
        this.unselectedContentColor = unselectedContentColor;
        this.selectedContentColor = selectedContentColor;
    }

    // A disabled selected item keeps its color; every other state scales the alpha.
    public final long resolveColor(boolean selected, boolean enabled) {
        // The stored alpha is multiplied rather than replaced: alpha 0.8 with a factor of 0.5
        // gives 0.4. Enabled picks selectedAlpha or unselectedAlpha by selection, and
        // disabled-unselected uses disabledAlpha.
        long unselected = this.unselectedContentColor;
        long selectedColor = this.selectedContentColor;
        if (enabled) {
            if (selected) {
                return FloatRef.withAlpha(FloatRef.alpha(selectedColor) * NavigationBarAlphas.selectedAlpha, selectedColor);
            }
            return FloatRef.withAlpha(FloatRef.alpha(unselected) * NavigationBarAlphas.unselectedAlpha, unselected);
        }
        if (selected) {
            return selectedColor;
        }
        return FloatRef.withAlpha(FloatRef.alpha(unselected) * NavigationBarAlphas.disabledAlpha, unselected);
    }

    /**
     * Compares each color through FloatRef.areEqual in field order and returns false at the first
     * mismatch.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NavigationBarItemColors)) {
            return false;
        }
        NavigationBarItemColors that = (NavigationBarItemColors) other;
        if (!FloatRef.areEqual(unselectedContentColor, that.unselectedContentColor)) {
            return false;
        }
        if (!FloatRef.areEqual(selectedContentColor, that.selectedContentColor)) {
            return false;
        }
        return true;
    }

    /**
     * Unselected hash times 31 plus selected hash, so swapping the two colors usually changes the
     * hash, just as equals tells them apart.
     */
    @Override
    public final int hashCode() {
        int seed = FloatRef.marker;
        int result = (Long.hashCode(unselectedContentColor) * 31) + Long.hashCode(selectedContentColor);
        return result;
    }

    @Override
    public final String toString() {
        return "NavigationBarItemColors(unselectedContentColor=" + FloatRef.format(unselectedContentColor) + ", selectedContentColor=" + FloatRef.format(selectedContentColor) + ")";
    }
}
