package app.motion

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Wraps content with an indication built by the factory, tied to a remembered interaction source
 * so the same source survives recomposition.
 */
class OverscrollModifier(
    private val overscrollFactory: IndicationNodeFactory,
    private val enabled: Boolean,
) {
    @Composable
    fun Modifier.overscroll(): Modifier {
        val subscription = remember { MutableInteractionSource() }
        // Starts from the receiver, so any modifiers chained before this
        // call are carried into the result.
        return this.indication(subscription, overscrollFactory)
            .then(OverscrollHolderModifier(subscription, null, enabled))
    }
}
