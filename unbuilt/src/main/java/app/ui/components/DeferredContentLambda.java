/*
 * Two call shapes share one set of fields: the constructor starting with an m5.a_2 sets kind 0,
 * and the one starting with an f1.n_2 sets kind 1. Because the shared fields hold values of both
 * shapes, invoke casts onDismiss and content back to the type its target expects.
 */
package app.ui.components;

/** Lambda that re-runs PopupContent (kind 0) or Container (kind 1) with the captured arguments. */
public final class DeferredContentLambda implements m5.e_2 {
    /**
     * Any value other than 0 takes the Container branch.
     */
    public final int kind;

    // m5.a_2 for PopupContent, f1.f_2 for Container
    public final Object onDismiss;

    public final f1.n_2 modifier;

    public final boolean enabled;

    public final long color;

    public final float width;

    public final float height;

    public final float padding;

    /**
     * Declared m5.e_2; the kind-1 constructor stores a z0.e_2 here, so that type is assignable to
     * m5.e_2 and the cast back in invoke holds.
     */
    public final m5.e_2 content;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0: {
                // Both branches pass the fixed p0.q_2.B(100663297) and read neither the invoke
                // changed argument nor any stored flag word.
                int changed0 = p0.q_2.B(100663297);
                PopupLayout.PopupContent(((m5.a_2) this.onDismiss), this.modifier, this.enabled, this.color, this.width, this.height, this.padding, this.content, ((p0.k_2) composer), changed0);
                break;
            }
            default: {
                int changed0 = p0.q_2.B(100663297);
                // Container takes modifier, color, width, the f1.f_2 stored in onDismiss, height,
                // padding, enabled and content. This follows the kind-1 constructor's parameter
                // order, not PopupContent's.
                ContainerKt.Container(this.modifier, this.color, this.width, ((f1.f_2) this.onDismiss), this.height, this.padding, this.enabled, ((z0.e_2) this.content), ((p0.k_2) composer), changed0);
                break;
            }
        }
        return y4.m_2.a;
    }

    public DeferredContentLambda(m5.a_2 onDismiss, f1.n_2 modifier, boolean enabled, long color, float width, float height, float padding, m5.e_2 content, int marker) {
        super();
        this.kind = 0;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.enabled = enabled;
        this.color = color;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.content = content;
    }

    public DeferredContentLambda(f1.n_2 modifier, long color, float width, f1.f_2 onDismiss, float height, float padding, boolean enabled, z0.e_2 content, int marker) {
        super();
        this.kind = 1;
        this.modifier = modifier;
        this.color = color;
        this.width = width;
        this.onDismiss = onDismiss;
        this.height = height;
        this.padding = padding;
        this.enabled = enabled;
        this.content = content;
    }
}
