/*
 * Packs the arguments for one of three bodies into one object whose three-argument b method picks
 * the body by branch. Branches 0 and 1 pass the stored state, selected flag, two callbacks and
 * context to MainScreenKt.settingsSection or settingsFooter, together with the three call
 * arguments. Any other branch draws an optional title and an optional summary, each coloured from
 * its own colour pair according to selected. The fields are generic slots, so each constructor
 * decides which value goes into which slot, and b casts the slots back in that same layout.
 */
package com.zalnevia.module.ui

import android.content.Context

class ContentLambda2 : m5.f_2 {
    /**
     * Branches 0 and 1 have their own cases. Every other value falls into the title and summary
     * case, including the 2 set by the second constructor.
     */
    @JvmField
    val branch: Int

    @JvmField
    val screenArg: Any?

    @JvmField
    val selected: Boolean

    @JvmField
    val contentArg: Any?

    @JvmField
    val inactiveIcon: Any?

    @JvmField
    val inactiveLabel: Any?

    constructor(
        state: AppState?,
        selected: Boolean,
        primaryAction: m5.a_2?,
        context: Context?,
        secondaryAction: m5.a_2?,
        branch: Int,
    ) {
        // Slot layout for branches 0 and 1: state goes in screenArg, primaryAction in contentArg,
        // context in inactiveIcon and secondaryAction in inactiveLabel. b reads each value back
        // from the same slot.
        this.branch = branch
        screenArg = state
        this.selected = selected
        contentArg = primaryAction
        inactiveIcon = context
        inactiveLabel = secondaryAction
    }

    constructor(
        title: String?,
        titleColors: g6.d_2?,
        selected: Boolean,
        summary: String?,
        summaryColors: g6.d_2?,
    ) {
        // Fixed to 2 so that b takes the title and summary case. summary goes into inactiveLabel
        // and summaryColors into inactiveIcon, which are the slots that case reads.
        branch = 2
        screenArg = title
        contentArg = titleColors
        this.selected = selected
        inactiveLabel = summary
        inactiveIcon = summaryColors
    }

    /**
     * Each cast throws ClassCastException when a slot or argument holds another type, and a cast
     * to a non-null type fails on null. Only title and summary may be null.
     */
    override fun b(p1: Any?, p2: Any?, p3: Any?): Any? =
        when (branch) {
            0 -> MainScreenKt.settingsSection(
                screenArg as AppState,
                selected,
                contentArg as m5.a_2,
                inactiveIcon as Context,
                inactiveLabel as m5.a_2,
                p1 as x.c_2,
                p2 as p0.k_2,
                p3 as Int,
            )
            1 -> MainScreenKt.settingsFooter(
                screenArg as AppState,
                selected,
                contentArg as m5.a_2,
                inactiveIcon as Context,
                inactiveLabel as m5.a_2,
                p1 as v.u_2,
                p2 as p0.k_2,
                p3 as Int,
            )
            else -> {
                val title = screenArg as String?
                val titleColors = contentArg as g6.d_2
                val summary = inactiveLabel as String?
                val summaryColors = inactiveIcon as g6.d_2
                // The result is unused, but the cast still fails at once when p1 is not a v.u_2.
                p1 as v.u_2
                val composer = p2 as p0.k_2
                val changed = p3 as Int
                val composerImpl = composer as p0.f0_2
                // The first argument is bit 0 of changed. The second is false only when bits 0 and
                // 4 read exactly 16: changed 16 gives false, while 0 or 17 give true. When N
                // returns false, only Q runs.
                if (composerImpl.N(changed and 1, (changed and 0x11) != 16)) {
                    // The title path and the no-title path both call V with a distinct constant
                    // and then p(false), so the call shape is the same whichever path runs.
                    if (title != null) {
                        composerImpl.V(1952867786)
                        // The title size comes from the h entry of the value read through
                        // u6.l_2.a. The summary reads d instead, and only the title passes a
                        // weight.
                        val fontSize = ((composerImpl.j(u6.l_2.a) as u6.k_2).h.value as r2.o0_2).a.b_3
                        val weight = v2.k_2.g
                        // Uses colour a when selected and b otherwise. Apart from the weight, the
                        // flag 1572864 and the final integer, the fixed arguments match the
                        // summary call.
                        g6.v_2.j(
                            title, null, if (selected) titleColors.a else titleColors.b, fontSize, weight,
                            null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
                            1572864, 0, 262058,
                        )
                        composerImpl.p(false)
                    } else {
                        composerImpl.V(1953086243)
                        composerImpl.p(false)
                    }
                    if (summary != null) {
                        composerImpl.V(1953135130)
                        val fontSize = ((composerImpl.j(u6.l_2.a) as u6.k_2).d.value as r2.o0_2).a.b_3
                        g6.v_2.j(
                            summary, null, if (selected) summaryColors.a else summaryColors.b, fontSize, null,
                            null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
                            0, 0, 262122,
                        )
                        composerImpl.p(false)
                    } else {
                        composerImpl.V(1953307459)
                        composerImpl.p(false)
                    }
                } else {
                    composerImpl.Q()
                }
                // This case returns y4.m_2.a. Branches 0 and 1 return whatever their MainScreenKt
                // call returns.
                y4.m_2.a
            }
        }
}
