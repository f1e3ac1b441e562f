/*
 * Holds a color scheme as 53 observable slots. Each slot is a ValueState created with
 * StatePolicy.DEFAULT around a FloatRef built from one long constructor argument. Arguments map by
 * position: argument n becomes componentN, so a caller such as ColorSchemeDefaults.defaultScheme
 * must pass its values in exactly that order. Seven named getters each read back one slot by
 * unwrapping the FloatRef it currently holds and returning its long value. Getters call getValue
 * on every read and keep no copy of their own.
 */
package app.theme.color;

import m1.FloatRef;

import p0.StatePolicy;
import p0.ValueState;

public final class ColorScheme {
    /**
     * Slots are final references, so the ValueState objects are fixed at construction; what a
     * getter returns is whatever its ValueState holds at the moment of the call.
     */
    public final ValueState component1;
    public final ValueState component2;
    public final ValueState component3;
    public final ValueState component4;
    public final ValueState component5;
    public final ValueState component6;
    public final ValueState component7;
    public final ValueState component8;
    public final ValueState component9;
    public final ValueState component10;
    public final ValueState component11;
    public final ValueState component12;
    public final ValueState component13;
    public final ValueState component14;
    public final ValueState component15;
    public final ValueState component16;
    public final ValueState component17;
    public final ValueState component18;
    public final ValueState component19;
    public final ValueState component20;
    public final ValueState component21;
    public final ValueState component22;
    public final ValueState component23;
    public final ValueState component24;
    public final ValueState component25;
    public final ValueState component26;
    public final ValueState component27;
    public final ValueState component28;
    public final ValueState component29;
    public final ValueState component30;
    public final ValueState component31;
    public final ValueState component32;
    public final ValueState component33;
    public final ValueState component34;
    public final ValueState component35;
    public final ValueState component36;
    public final ValueState component37;
    public final ValueState component38;
    public final ValueState component39;
    public final ValueState component40;
    public final ValueState component41;
    public final ValueState component42;
    public final ValueState component43;
    public final ValueState component44;
    public final ValueState component45;
    public final ValueState component46;
    public final ValueState component47;
    public final ValueState component48;
    public final ValueState component49;
    public final ValueState component50;
    public final ValueState component51;
    public final ValueState component52;
    public final ValueState component53;

    /**
     * All 53 parameters are required and share the type long. A caller that swaps two arguments
     * gets a scheme with two roles exchanged and no compile error.
     */
    public ColorScheme(long component1, long component2, long component3, long component4, long component5, long component6, long component7, long component8, long component9, long component10, long component11, long component12, long component13, long component14, long component15, long component16, long component17, long component18, long component19, long component20, long component21, long component22, long component23, long component24, long component25, long component26, long component27, long component28, long component29, long component30, long component31, long component32, long component33, long component34, long component35, long component36, long component37, long component38, long component39, long component40, long component41, long component42, long component43, long component44, long component45, long component46, long component47, long component48, long component49, long component50, long component51, long component52, long component53
    ) {
        // Each slot gets its own new FloatRef, so two slots never share a holder, even when their
        // arguments are equal, as color1 and color2 are in defaultScheme.
        this.component1 = new ValueState(new FloatRef(component1), StatePolicy.DEFAULT);
        this.component2 = new ValueState(new FloatRef(component2), StatePolicy.DEFAULT);
        this.component3 = new ValueState(new FloatRef(component3), StatePolicy.DEFAULT);
        this.component4 = new ValueState(new FloatRef(component4), StatePolicy.DEFAULT);
        this.component5 = new ValueState(new FloatRef(component5), StatePolicy.DEFAULT);
        this.component6 = new ValueState(new FloatRef(component6), StatePolicy.DEFAULT);
        this.component7 = new ValueState(new FloatRef(component7), StatePolicy.DEFAULT);
        this.component8 = new ValueState(new FloatRef(component8), StatePolicy.DEFAULT);
        this.component9 = new ValueState(new FloatRef(component9), StatePolicy.DEFAULT);
        this.component10 = new ValueState(new FloatRef(component10), StatePolicy.DEFAULT);
        this.component11 = new ValueState(new FloatRef(component11), StatePolicy.DEFAULT);
        this.component12 = new ValueState(new FloatRef(component12), StatePolicy.DEFAULT);
        this.component13 = new ValueState(new FloatRef(component13), StatePolicy.DEFAULT);
        this.component14 = new ValueState(new FloatRef(component14), StatePolicy.DEFAULT);
        this.component15 = new ValueState(new FloatRef(component15), StatePolicy.DEFAULT);
        this.component16 = new ValueState(new FloatRef(component16), StatePolicy.DEFAULT);
        this.component17 = new ValueState(new FloatRef(component17), StatePolicy.DEFAULT);
        this.component18 = new ValueState(new FloatRef(component18), StatePolicy.DEFAULT);
        this.component19 = new ValueState(new FloatRef(component19), StatePolicy.DEFAULT);
        this.component20 = new ValueState(new FloatRef(component20), StatePolicy.DEFAULT);
        this.component21 = new ValueState(new FloatRef(component21), StatePolicy.DEFAULT);
        this.component22 = new ValueState(new FloatRef(component22), StatePolicy.DEFAULT);
        this.component23 = new ValueState(new FloatRef(component23), StatePolicy.DEFAULT);
        this.component24 = new ValueState(new FloatRef(component24), StatePolicy.DEFAULT);
        this.component25 = new ValueState(new FloatRef(component25), StatePolicy.DEFAULT);
        this.component26 = new ValueState(new FloatRef(component26), StatePolicy.DEFAULT);
        this.component27 = new ValueState(new FloatRef(component27), StatePolicy.DEFAULT);
        this.component28 = new ValueState(new FloatRef(component28), StatePolicy.DEFAULT);
        this.component29 = new ValueState(new FloatRef(component29), StatePolicy.DEFAULT);
        this.component30 = new ValueState(new FloatRef(component30), StatePolicy.DEFAULT);
        this.component31 = new ValueState(new FloatRef(component31), StatePolicy.DEFAULT);
        this.component32 = new ValueState(new FloatRef(component32), StatePolicy.DEFAULT);
        this.component33 = new ValueState(new FloatRef(component33), StatePolicy.DEFAULT);
        this.component34 = new ValueState(new FloatRef(component34), StatePolicy.DEFAULT);
        this.component35 = new ValueState(new FloatRef(component35), StatePolicy.DEFAULT);
        this.component36 = new ValueState(new FloatRef(component36), StatePolicy.DEFAULT);
        this.component37 = new ValueState(new FloatRef(component37), StatePolicy.DEFAULT);
        this.component38 = new ValueState(new FloatRef(component38), StatePolicy.DEFAULT);
        this.component39 = new ValueState(new FloatRef(component39), StatePolicy.DEFAULT);
        this.component40 = new ValueState(new FloatRef(component40), StatePolicy.DEFAULT);
        this.component41 = new ValueState(new FloatRef(component41), StatePolicy.DEFAULT);
        this.component42 = new ValueState(new FloatRef(component42), StatePolicy.DEFAULT);
        this.component43 = new ValueState(new FloatRef(component43), StatePolicy.DEFAULT);
        this.component44 = new ValueState(new FloatRef(component44), StatePolicy.DEFAULT);
        this.component45 = new ValueState(new FloatRef(component45), StatePolicy.DEFAULT);
        this.component46 = new ValueState(new FloatRef(component46), StatePolicy.DEFAULT);
        this.component47 = new ValueState(new FloatRef(component47), StatePolicy.DEFAULT);
        this.component48 = new ValueState(new FloatRef(component48), StatePolicy.DEFAULT);
        this.component49 = new ValueState(new FloatRef(component49), StatePolicy.DEFAULT);
        this.component50 = new ValueState(new FloatRef(component50), StatePolicy.DEFAULT);
        this.component51 = new ValueState(new FloatRef(component51), StatePolicy.DEFAULT);
        this.component52 = new ValueState(new FloatRef(component52), StatePolicy.DEFAULT);
        this.component53 = new ValueState(new FloatRef(component53), StatePolicy.DEFAULT);
    }

    /**
     * Reads slot 23. With defaultScheme that slot holds color20, the 23rd argument. The cast
     * assumes the slot still holds the FloatRef the constructor put there; any other stored type
     * would throw ClassCastException.
     */
    public final long getSurfaceContainerHigh() {
        FloatRef floatRef = (FloatRef) this.component23.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 5, the fifth constructor argument. defaultScheme passes color4 there, because
     * content takes the second position and shifts every color after it by one.
     */
    public final long getError() {
        FloatRef floatRef = (FloatRef) this.component5.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 32, which defaultScheme fills with FloatRef.DEFAULT rather than a converted
     * literal.
     */
    public final long getSecondaryFixedDim() {
        FloatRef floatRef = (FloatRef) this.component32.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 35. In defaultScheme this is FloatRef.DEFAULT again, the same value as slot 32,
     * so the two getters return equal longs for the default scheme.
     */
    public final long getTertiaryFixed() {
        FloatRef floatRef = (FloatRef) this.component35.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 38, which defaultScheme fills with color31, the 38th argument.
     */
    public final long getTertiaryFixedDim() {
        FloatRef floatRef = (FloatRef) this.component38.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 1, the first constructor argument. defaultScheme passes color1 there.
     */
    public final long getPrimary() {
        FloatRef floatRef = (FloatRef) this.component1.getValue();
        return floatRef.value;

    }

    /**
     * Reads slot 34. defaultScheme passes color29 there, the value just before the
     * FloatRef.DEFAULT at position 35.
     */
    public final long getTertiary() {
        FloatRef floatRef = (FloatRef) this.component34.getValue();
        return floatRef.value;

    }
}
