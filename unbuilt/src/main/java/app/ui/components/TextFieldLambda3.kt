/*
 * A decoration block for a text field. It wraps the inner text field in TextFieldContainer,
 * passing the stored label, style, content, corner radius and colour along with the current active
 * flag.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class TextFieldLambda3(
    val label: String,
    val style: TextFieldStyle,
    val content: TextFieldContent,
    val cornerRadius: Float,
    val color: Long,
    activeState: MutableState<Boolean>,
) : Function3<@Composable () -> Unit, Composer, Int, Unit> {
    val activeState: State<Boolean> = activeState

    override fun invoke(innerTextField: @Composable () -> Unit, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            // changedInstance compares the lambda by identity, so 4 means a new lambda instance
            // and 2 means the same one.
            dirty = dirty or if (composer.changedInstance(innerTextField)) 4 else 2
        }
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            // Reading the state here subscribes this block, so any change to the active flag
            // recomposes it.
            val active = activeState.value
            TextFieldContainer(label, style, content, cornerRadius, color, active, innerTextField)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
