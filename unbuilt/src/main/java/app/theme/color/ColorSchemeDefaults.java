/*
 * Supplies the built-in color scheme and a shared StaticValueLocal built from a
 * DefaultValueFactory. defaultScheme converts fixed numeric literals to color longs through
 * BackCallbackContinuation. It mixes in the FloatRef.CONTENT and FloatRef.DEFAULT constants plus
 * one faded variant, then passes all 53 values positionally to ColorScheme. The order of arguments
 * in that call is what ties each value to a ColorScheme slot and its getter.
 */
package app.theme.color;

import m1.BackCallbackContinuation;
import m1.FloatRef;

import gesture.DefaultValueFactory;

import p0.StaticValueLocal;

public abstract class ColorSchemeDefaults {
    
    /**
     * The value local is static final, created once when the class is initialized and shared by
     * all code that reads it.
     */
    public static final StaticValueLocal schemeCache = new StaticValueLocal(new DefaultValueFactory(12));

    /**
     * Each call builds and returns a separate ColorScheme with its own ValueState slots.
     */
    public static ColorScheme defaultScheme() {
        // Each literal passes through BackCallbackContinuation before use. color1, color2 and
        // color26 come from the same literal and go to slots 1, 3 and 29.
        long color1 = BackCallbackContinuation.fromLong(4281631487L);
        long content = FloatRef.CONTENT;
        long color2 = BackCallbackContinuation.fromLong(4281631487L);
        long color3 = BackCallbackContinuation.fromLong(4289646079L);
        long color4 = BackCallbackContinuation.fromLong(4293477940L);
        long color5 = BackCallbackContinuation.fromLong(4294967295L);
        long color6 = BackCallbackContinuation.fromLong(4294833908L);
        long color7 = BackCallbackContinuation.fromLong(4282449922L);
        long color8 = BackCallbackContinuation.fromLong(4290959871L);
        long color9 = BackCallbackContinuation.fromLong(4294179071L);
        long color10 = BackCallbackContinuation.fromLong(4290959871L);
        long color11 = BackCallbackContinuation.fromLong(4294967295L);
        long color12 = BackCallbackContinuation.fromLong(4290301941L);
        long color13 = BackCallbackContinuation.fromLong(4284324863L);
        long color14 = BackCallbackContinuation.fromLong(4293322470L);
        long color15 = BackCallbackContinuation.fromLong(4293980400L);
        long color16 = BackCallbackContinuation.fromLong(4281348144L);
        long color17 = BackCallbackContinuation.fromLong(4293980400L);
        long color18 = BackCallbackContinuation.fromLong(4294769916L);
        long color19 = BackCallbackContinuation.fromLong(4294111986L);
        long color20 = BackCallbackContinuation.fromLong(4289901234L);
        long color21 = BackCallbackContinuation.fromLong(4293980400L);
        long color22 = BackCallbackContinuation.fromLong(4289309097L);
        long color23 = BackCallbackContinuation.fromLong(4293980400L);
        long color24 = BackCallbackContinuation.fromLong(4289243304L);
        long color25 = BackCallbackContinuation.fromLong(4293587711L);
        long color26 = BackCallbackContinuation.fromLong(4281631487L);
        long color27 = BackCallbackContinuation.fromLong(4293587711L);
        long defaultColor = FloatRef.DEFAULT;
        long color28 = BackCallbackContinuation.fromLong(4287402928L);
        long color29 = BackCallbackContinuation.fromLong(4294440951L);
        long color30 = BackCallbackContinuation.fromLong(3422552064L);
        long color31 = BackCallbackContinuation.fromLong(2566914048L);
        // Three literals fit in an int and are converted with fromInt. Every literal given to
        // fromLong exceeds the int range, so it needs the long overload.
        long intColor1 = BackCallbackContinuation.fromInt(1711276032);
        long color32 = BackCallbackContinuation.fromLong(4289901234L);
        long color33 = BackCallbackContinuation.fromLong(4287993237L);
        long color34 = BackCallbackContinuation.fromLong(4293454056L);
        long color35 = BackCallbackContinuation.fromLong(4288848546L);
        long color36 = BackCallbackContinuation.fromLong(4293454056L);
        long color37 = BackCallbackContinuation.fromLong(4292467161L);
        long color38 = BackCallbackContinuation.fromLong(4292927712L);
        // fadedColor is derived from FloatRef.DEFAULT through FloatRef.withAlpha with 0.3F and is
        // passed only as argument 50.
        long fadedColor = FloatRef.withAlpha(0.3F, defaultColor);
        long intColor2 = BackCallbackContinuation.fromInt(1302574029);
        long color39 = BackCallbackContinuation.fromLong(4285445631L);
        long intColor3 = BackCallbackContinuation.fromInt(251658240);
        // Arguments are positional. content sits at positions 2, 15, 17, 31, 36 and 41, and
        // defaultColor at 32, 35, 42 and 47. Inserting or removing one value shifts every later
        // role onto the wrong slot.
        return new ColorScheme(color1, content, color2, color3, color4, color5, color6, color7, color8, color9,
                color10, color11, color12, color13, content, color14, content, color15, color16, color17,
                color18, color19, color20, color21, color22, color23, color24, color25, color26, color27,
                content, defaultColor, color28, color29, defaultColor, content, color30, color31, intColor1, color32,
                content, defaultColor, color33, color34, color35, color36, defaultColor, color37, color38, fadedColor,
                intColor2, color39, intColor3
        );
    }
}
