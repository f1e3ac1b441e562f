/*
 * Applies switch semantics for accessibility: it sets role Switch, sets the toggle state to On or
 * Off from selected, and sets the disabled flag when not enabled. Because it is a function object,
 * it can be passed wherever a semantics lambda is expected.
 */
package app.ui.components

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState

class ToggleSemantics(
    val selected: Boolean,
    val enabled: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(args: SemanticsPropertyReceiver) {
        args.role = Role.Switch
        args.toggleableState = if (selected) ToggleableState.On else ToggleableState.Off
        if (!enabled) {
            args.disabled()
        }
    }
}
