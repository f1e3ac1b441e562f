/*
 * Produces BasicComponentColors pairs from the colour scheme held in
 * ColorSchemeDefaults.LocalColorScheme. Each method reads two scheme colours and passes both to
 * the composer's e(...). It reuses the object returned by K() unless an e(...) call returned true
 * or K() returned p0.j_2.a; in that case it builds a new pair and passes it to f0. The two methods
 * differ only in the enabled colour they pick.
 */
package app.ui.components;

import app.theme.color.ColorScheme;
import app.theme.color.ColorSchemeDefaults;

public abstract class ComponentColorDefaults {
    static {
        float padding = 16;
        new v.e1_2(padding, padding, padding, padding);
    }

    public static BasicComponentColors filledColors(p0.k_2 $composer) {
        p0.n2_2 local = ColorSchemeDefaults.LocalColorScheme;
        // The scheme is looked up separately for each colour through j(local), and both reads use
        // the same local.
        long tertiaryFixedDim = ((ColorScheme) ((p0.f0_2) $composer).j(local)).getTertiaryFixedDim();
        long surfaceContainerHigh = ((ColorScheme) ((p0.f0_2) $composer).j(local)).getSurfaceContainerHigh();
        // The non-short-circuit | makes sure both colours reach e(...) even when the first call
        // already returns true.
        boolean invalid$iv = ((p0.f0_2) $composer).e(tertiaryFixedDim) | ((p0.f0_2) $composer).e(surfaceContainerHigh);
        p0.f0_2 composerImpl = (p0.f0_2) $composer;
        Object it$iv = composerImpl.K();
        if (invalid$iv || (it$iv == p0.j_2.a)) {
            // The disabled slot is surfaceContainerHigh here, as it is in outlinedColors.
            it$iv = new BasicComponentColors(tertiaryFixedDim, surfaceContainerHigh);
            composerImpl.f0(it$iv);
        }
        return ((BasicComponentColors) it$iv);
    }

    public static BasicComponentColors outlinedColors(p0.k_2 $composer) {
        p0.n2_2 local = ColorSchemeDefaults.LocalColorScheme;
        // Same steps as filledColors, with secondaryFixedDim as the enabled colour.
        long secondaryFixedDim = ((ColorScheme) ((p0.f0_2) $composer).j(local)).getSecondaryFixedDim();
        long surfaceContainerHigh = ((ColorScheme) ((p0.f0_2) $composer).j(local)).getSurfaceContainerHigh();
        boolean invalid$iv = ((p0.f0_2) $composer).e(secondaryFixedDim) | ((p0.f0_2) $composer).e(surfaceContainerHigh);
        p0.f0_2 composerImpl = (p0.f0_2) $composer;
        Object it$iv = composerImpl.K();
        if (invalid$iv || (it$iv == p0.j_2.a)) {
            it$iv = new BasicComponentColors(secondaryFixedDim, surfaceContainerHigh);
            composerImpl.f0(it$iv);
        }
        return ((BasicComponentColors) it$iv);
    }
}
