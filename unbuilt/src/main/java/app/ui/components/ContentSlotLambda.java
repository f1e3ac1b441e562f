/*
 * Both constructors store the same ten ContentSlot arguments. The one taking a
 * ConsumedInsetsHolder sets kind 1, and the one ending in an extra int sets kind 0. invoke
 * branches on kind, and the kind-1 path first asks the composer through N whether to run
 * ContentSlot at all.
 */
package app.ui.components;

/** Lambda around ContentSlot: kind 0 re-runs the call, kind 1 is the skippable content body. */
public final class ContentSlotLambda implements m5.e_2 {
    /**
     * Set only by the constructors, to 0 or 1; any value other than 0 takes the default branch.
     */
    public final int kind;

    public final z0.e_2 modifier;

    public final m5.e_2 leadingIcon;

    public final m5.e_2 trailingIcon;

    public final m5.e_2 label;

    public final int flags;

    public final m5.e_2 suffix;

    public final int style;

    public final m5.e_2 prefix;

    /**
     * Declared v.x1_2; the kind-1 constructor stores a ConsumedInsetsHolder here, which compiles
     * only because that type is assignable to v.x1_2.
     */
    public final v.x1_2 shape;

    public final z0.e_2 sizeModifier;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0: {
                // Kind 0 does not read the incoming changed value and always passes p0.q_2.B(1).
                int changed0 = p0.q_2.B(1);
                ContentSlotsKt.ContentSlot(this.modifier, this.leadingIcon, this.trailingIcon, this.label, this.flags, this.suffix, this.style, this.prefix, this.shape, this.sizeModifier, ((p0.k_2) composer), changed0);
                return y4.m_2.a;
            }
            default: {
                // The changed argument must be an Integer; any other object fails the cast with
                // ClassCastException.
                int changedInt = (Integer) changed;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                // N receives bit 0 of changed and whether the low two bits differ from 2; changed
                // 2 gives (0, false) and changed 3 gives (1, true). When N returns false, Q() runs
                // instead of ContentSlot.
                if (composerImpl.N(changedInt & 1, (changedInt & 3) != 2)) {
                    // Passes 0 as the flag word, not a value derived from changed.
                    ContentSlotsKt.ContentSlot(this.modifier, this.leadingIcon, this.trailingIcon, this.label, this.flags, this.suffix, this.style, this.prefix, this.shape, this.sizeModifier, ((p0.k_2) composer), 0);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
            }
        }
    }

    public ContentSlotLambda(z0.e_2 modifier, m5.e_2 leadingIcon, m5.e_2 trailingIcon, m5.e_2 label, int flags, m5.e_2 suffix, int style, m5.e_2 prefix, ConsumedInsetsHolder shape, z0.e_2 sizeModifier) {
        super();
        this.kind = 1;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.label = label;
        this.flags = flags;
        this.suffix = suffix;
        this.style = style;
        this.prefix = prefix;
        this.shape = shape;
        this.sizeModifier = sizeModifier;
    }

    public ContentSlotLambda(z0.e_2 modifier, m5.e_2 leadingIcon, m5.e_2 trailingIcon, m5.e_2 label, int flags, m5.e_2 suffix, int style, m5.e_2 prefix, v.x1_2 shape, z0.e_2 sizeModifier, int marker) {
        super();
        this.kind = 0;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.label = label;
        this.flags = flags;
        this.suffix = suffix;
        this.style = style;
        this.prefix = prefix;
        this.shape = shape;
        this.sizeModifier = sizeModifier;
    }
}
