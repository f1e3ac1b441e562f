/*
 * Keeps the arguments of one ContentSlotsKt.IconSlot call and repeats it on invoke with the given
 * composer. The stored changed gets bit 0 set before p0.q_2.B, and changedFlags goes through
 * unchanged as the last argument.
 */
package app.ui.components;

public final class IconLambda implements m5.e_2 {
    public final f1.n_2 textStyle;

    public final z0.e_2 modifier;

    public final m5.e_2 leadingIcon;

    public final m5.e_2 trailingIcon;

    /**
     * Plain int, passed in IconSlot's fifth position between trailingIcon and prefix.
     */
    public final int iconSize;

    public final m5.e_2 prefix;

    public final int flags;

    public final m5.e_2 suffix;

    public final m5.e_2 label;

    public final long color;

    /**
     * Typed v.x1_2, the same type that ContentSlotLambda stores as shape.
     */
    public final v.x1_2 shape;

    public final z0.e_2 scope;

    public final int changed;

    public final int changedFlags;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The invoke parameter of the same name is not read; for example, a stored 8 becomes
        // p0.q_2.B(9).
        int changed0 = p0.q_2.B(this.changed | 1);
        ContentSlotsKt.IconSlot(this.textStyle, this.modifier, this.leadingIcon, this.trailingIcon, this.iconSize, this.prefix, this.flags, this.suffix, this.label, this.color, this.shape, this.scope, ((p0.k_2) composer), changed0, this.changedFlags);
        return y4.m_2.a;
    }

    public IconLambda(f1.n_2 textStyle, z0.e_2 modifier, m5.e_2 leadingIcon, m5.e_2 trailingIcon, int iconSize, m5.e_2 prefix, int flags, m5.e_2 suffix, m5.e_2 label, long color, v.x1_2 shape, z0.e_2 scope, int changed, int changedFlags) {
        super();
        this.textStyle = textStyle;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.iconSize = iconSize;
        this.prefix = prefix;
        this.flags = flags;
        this.suffix = suffix;
        this.label = label;
        this.color = color;
        this.shape = shape;
        this.scope = scope;
        this.changed = changed;
        this.changedFlags = changedFlags;
    }
}
