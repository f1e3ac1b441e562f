/*
 * Copies the latest Boolean argument into a remembered state on each recomposition. It then passes
 * that state, the default transition and alignment, and the enabled flag to
 * AnimationDefaults.renderer.renderList, whose content is hostContent.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.motion.AnimationDefaults
import app.transition.ContentAlignment
import app.transition.ContentTransition

class ToggleContent(val enabled: Boolean) : @Composable (Boolean, @Composable () -> Unit) -> Unit {

    @Composable
    override fun invoke(value: Boolean, hostContent: @Composable () -> Unit) {

        val mutableState = remember { mutableStateOf(false) }
        mutableState.value = value

        AnimationDefaults.renderer.renderList(
            mutableState,
            ContentTransition.Default,
            ContentAlignment.Default,
            false,
            false,
            enabled
        ) {
            hostContent()
        }
    }
}
