/*
 * Column-scope content that places the caller's content in a top-start column, followed by
 * TrailingSwitch. TrailingSwitch gets the animated and clip flags, the SwitchColors value and the
 * callback currently held in visibleState.
 */
package app.compose.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.components.SwitchColors
import v.v1_2

class BasicBox(
    val animated: Boolean,
    val clip: Boolean,
    val modifier: SwitchColors,
    val content: @Composable ColumnScope.() -> Unit,
    val visibleState: MutableState<(Boolean) -> Unit>,
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(receiver: ColumnScope) {
        Column(
            with(receiver) {
                // Pads 8 dp at the end. With weight 1 and fill false, the column takes part of the
                // parent column's remaining height but may end up shorter.
                Modifier.padding(end = 8.dp).then(v1_2()).weight(1f, false)
            },
            Arrangement.Top,
            Alignment.Start
        ) {
            content()
        }
        TrailingSwitch(animated, visibleState.value, clip, modifier)
    }
}
