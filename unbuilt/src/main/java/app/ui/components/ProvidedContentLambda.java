/*
 * invoke builds four p0.q1_2 entries from TransitionSpecs members and the captured focused,
 * hovered, interactions and dragged values. It wraps a new ContentSlotLambda through z0.j_2.d and
 * passes both to p0.q_2.b. Because state is a ConsumedInsetsHolder, that ContentSlotLambda takes
 * its kind-1 path, which checks N again before calling ContentSlot.
 */
package app.ui.components;

import app.motion.TransitionSpecs;
import java.util.List;

/** Provides four composition locals around the content slot. */
public final class ProvidedContentLambda implements m5.e_2 {
    public final d1.t_2 focused;

    public final d1.t_2 hovered;

    public final List interactions;

    public final List dragged;

    public final z0.e_2 content;

    public final m5.e_2 iconContent;

    public final m5.e_2 labelContent;

    public final m5.e_2 trailingContent;

    public final int flags;

    public final m5.e_2 supportingText;

    public final int changedFlags;

    public final m5.e_2 placeholder;

    public final ConsumedInsetsHolder state;

    public final z0.e_2 lambdaScope;

    @Override
    public final Object invoke(Object composer, Object changed) {
        int changedInt = (Integer) changed;
        p0.f0_2 composerImpl = (p0.f0_2) composer;
        // Same gate as ContentSlotLambda's kind 1: N receives bit 0 of changed and whether its low
        // two bits differ from 2, and Q() runs when it returns false. A non-Integer changed throws
        // ClassCastException.
        if (composerImpl.N(changedInt & 1, (changedInt & 3) != 2)) {
            // Pairings: focused goes with enterTransition, hovered with exitTransition,
            // interactions with crossfadeTransition and dragged with sizeTransition. The slot
            // arguments change position: iconContent becomes leadingIcon, labelContent
            // trailingIcon, trailingContent label, supportingText suffix, changedFlags style and
            // placeholder prefix.
            p0.q_2.b(new p0.q1_2[]{TransitionSpecs.enterTransition.a(this.focused), TransitionSpecs.exitTransition.a(this.hovered), TransitionSpecs.crossfadeTransition.a(this.interactions), TransitionSpecs.sizeTransition.a(this.dragged)}, z0.j_2.d(-1647484281, new ContentSlotLambda(this.content, this.iconContent, this.labelContent, this.trailingContent, this.flags, this.supportingText, this.changedFlags, this.placeholder, this.state, this.lambdaScope), ((p0.k_2) composer)), ((p0.k_2) composer), 48);
        } else {
            composerImpl.Q();
        }
        return y4.m_2.a;
    }

    public ProvidedContentLambda(d1.t_2 focused, d1.t_2 hovered, List interactions, List dragged, z0.e_2 content, m5.e_2 iconContent, m5.e_2 labelContent, m5.e_2 trailingContent, int flags, m5.e_2 supportingText, int changedFlags, m5.e_2 placeholder, ConsumedInsetsHolder state, z0.e_2 lambdaScope) {
        super();
        this.focused = focused;
        this.hovered = hovered;
        this.interactions = interactions;
        this.dragged = dragged;
        this.content = content;
        this.iconContent = iconContent;
        this.labelContent = labelContent;
        this.trailingContent = trailingContent;
        this.flags = flags;
        this.supportingText = supportingText;
        this.changedFlags = changedFlags;
        this.placeholder = placeholder;
        this.state = state;
        this.lambdaScope = lambdaScope;
    }
}
