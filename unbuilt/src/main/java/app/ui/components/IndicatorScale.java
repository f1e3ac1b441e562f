/*
 * Holds one shared float, 0.75, set once when the class loads.
 */
package app.ui.components;

public abstract class IndicatorScale {
    public static final float value;

    static {
        value = (float) 0.75;
    }
}
