/*
 * Holds a static ValueLocal whose default value comes from ColorSupplier, a fresh FloatRef.DEFAULT
 * holder.
 */
package app.theme.color;

import p0.ValueLocal;

public abstract class DefaultColorHolder {
    
    public static final ValueLocal defaultValue = new ValueLocal(ColorSupplier.INSTANCE);
}
