/*
 * Builds a lookup table indexed by DisplayMode ordinal for switch statements: ordinal 0 maps to 1,
 * ordinal 2 maps to 2, and every other ordinal stays 0. Each store is guarded against
 * NoSuchFieldError.
 */
package app.ui.components;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$app$ui$components$DisplayMode;

    static {
        int[] modeMap = new int[DisplayMode.values().length];
        try {
            modeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.IconAndText;
            modeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        int[] kindMap = new int[v6.k0_2.values().length];
        try {
            kindMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        // Only modeMap is published; kindMap is built and then dropped.
        $SwitchMap$app$ui$components$DisplayMode = modeMap;
    }
}
