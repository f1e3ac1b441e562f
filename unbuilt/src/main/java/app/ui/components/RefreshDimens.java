/*
 * Fixed indicator sizes. INDICATOR_SPACING comes from passing INDICATOR_SIZE twice to o5.a_2.c, so
 * it changes whenever the size changes.
 */
package app.ui.components;

public abstract class RefreshDimens {
    public static final float INDICATOR_SIZE = 16f;
    public static final long INDICATOR_SPACING = o5.a_2.c(INDICATOR_SIZE, INDICATOR_SIZE);
    public static final float STROKE_WIDTH = 2f;
    public static final float ARROW_SIZE = 10f;
    public static final float OFFSET_LIMIT = 17f;
}
