/*
 * Receives a Float and writes it to the owning StretchOverscrollEffect: kind 0 sets offsetX and
 * any other kind sets offsetY. It always returns y4.m_2.a.
 */
package app.motion;

public final class OffsetUpdater implements m5.c_2 {
    public final int kind;
    public final StretchOverscrollEffect owner;

    public OffsetUpdater(StretchOverscrollEffect effect, int kind) {
        this.kind = kind;
        owner = effect;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        // A non-Float argument throws ClassCastException, and a null one throws
        // NullPointerException on unboxing.
        float f2 = (Float) value;
        switch (kind) {
            case 0: {
                owner.setOffsetX(f2);
                break;
            }
            default: {
                owner.setOffsetY(f2);
                break;
            }
        }
        return y4.m_2.a;
    }
}
