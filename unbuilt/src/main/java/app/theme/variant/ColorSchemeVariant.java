/*
 * A concrete ColorSchemeBase that adds nothing of its own and forwards its ten constructor
 * arguments unchanged and in the same order.
 */
package app.theme.variant;

import r4.ThemeConfig;
import s4.ThemeSource;
import t4.Tokens;

public final class ColorSchemeVariant extends ColorSchemeBase {

    public ColorSchemeVariant(
            ThemeSource source,
            ColorRolesProvider schemeProvider,
            boolean dark,
            ThemeConfig config,
            Tokens motionTokens,
            Tokens elevation,
            Tokens shapeTokens,
            Tokens fourthTokens,
            Tokens fifthTokens,
            Tokens sixthTokens

    ) {
        // Argument order must match ColorSchemeBase's constructor exactly. Several parameters
        // share the Tokens type, so swapping them would still compile.
        super(
                source,
                schemeProvider,
                dark,
                config,
                motionTokens,
                elevation,
                shapeTokens,
                fourthTokens,
                fifthTokens,
                sixthTokens

        );
    }
}
