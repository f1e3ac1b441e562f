/*
 * Fixed size values: heights 58 and 40, a horizontal padding of 16, and contentPadding built as
 * v.e1_2(16, 13, 16, 13) from that padding and a local vertical 13.
 */
package app.ui.components;

public abstract class ComponentDefaults {
    public static final float largeHeight;

    public static final float mediumHeight;

    public static final float horizontalPadding;

    public static final v.e1_2 contentPadding;

    static {
        largeHeight = 58;
        mediumHeight = 40;
        horizontalPadding = 16;
        float verticalPadding = 13;
        contentPadding = new v.e1_2(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
