/*
 * Snaps an almost-settled overscroll offset to rest: kind 0 acts on x and any other kind on y.
 * When the offset's magnitude is at most 1.0, it becomes 0 and the velocity is cleared. For
 * example, offsetY -0.6 becomes 0 with velocityY 0, while 1.5 keeps both its offset and its
 * velocity.
 */
package app.motion;

public final class ResetAction implements m5.a_2 {
    public final int kind;
    public final StretchOverscrollEffect owner;

    public ResetAction(StretchOverscrollEffect effect, int kind) {
        this.kind = kind;
        owner = effect;
    }

    @Override
    public final Object a() {
        switch (kind) {
            default: {
                StretchOverscrollEffect effect = this.owner;
                if (Math.abs(effect.offsetY) <= 1.0f) {
                    effect.setOffsetY(0.0f);
                    effect.velocityY = 0.0f;
                }
                return y4.m_2.a;
            }
            case 0: {
                StretchOverscrollEffect effect = this.owner;
                if (Math.abs(effect.offsetX) <= 1.0f) {
                    effect.setOffsetX(0.0f);
                    effect.velocityX = 0.0f;
                }
                return y4.m_2.a;
            }
        }
    }
}
