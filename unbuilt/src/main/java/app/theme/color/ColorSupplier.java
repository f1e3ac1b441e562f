/*
 * A Callback that returns a fresh FloatRef holding FloatRef.DEFAULT on each invoke, shared through
 * INSTANCE.
 */
package app.theme.color;

import m1.FloatRef;

import m5.Callback;

public final class ColorSupplier implements Callback {
    public static final ColorSupplier INSTANCE = new ColorSupplier();

    @Override
    public final Object invoke() {
        return new FloatRef(FloatRef.DEFAULT);

    }
}
