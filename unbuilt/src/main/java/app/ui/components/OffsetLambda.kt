/*
 * Measures its single child at a fixed height, equal to a base height plus the current value of an
 * offset state, and keeps the child's own width.
 */
package app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

class OffsetLambda(
    val baseHeight: Dp,
    val offsetState: State<*>,
) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val offset = offsetState.value as Dp
        val height = scope.roundToPx(baseHeight + offset)
        // Setting min and max height to the same value forces that height. For example, 40.dp plus
        // 8.dp at density 2 gives exactly 96 px.
        val placeable = measurable.measure(constraints.copy(minHeight = height, maxHeight = height))
        val width = placeable.width
        return scope.layout(width, height, emptyMap()) { placeable.place(0, 0) }
    }
}
