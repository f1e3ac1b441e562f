/*
 * Builds Compose navigation bars and the items inside them: a floating bar raised above the system
 * navigation bar, a full-width bottom bar, and icon buttons for either one. The bottom bar sets
 * LocalLabelMode for its content, and StatusButton reads it to pick one of three layouts. Both
 * bars read the bottom keyboard inset, animate it over 300 ms, and make room for it. Both also
 * consume every touch on their own surface. Items take their colour from BarItemColors using the
 * selected flag and a pressed state collected from their own interaction source.
 */
package app.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.modifiers.tintedBackground
import app.ui.theme.LocalAppColors

/** Label mode that bar items read to decide how icon and label are laid out. */
val LocalLabelMode = staticCompositionLocalOf { LabelMode.IconAndText }

/** Floating bar that sits above the navigation bar and, optionally, follows the keyboard. */
@Composable
fun ActionBar(
    modifier: Modifier = Modifier,
    containerColor: Color = LocalAppColors.current.floatingBarColor,
    cornerRadius: Dp = FloatingBarCornerRadius,
    alignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    edgePadding: Dp = FloatingBarDefaults.EdgePadding,
    elevation: Dp = FloatingBarDefaults.Elevation,
    avoidIme: Boolean = true,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(cornerRadius)
    val navigationBarBottom = WindowInsets.navigationBars.only(WindowInsetsSides.Bottom).asPaddingValues()
        .calculateBottomPadding()
    // Keeps a gap above the system bar: a 48.dp navigation bar gives 74.dp of bottom padding, and
    // with no navigation bar inset the fixed 36.dp is used.
    val bottomOffset = if (navigationBarBottom != 0.dp) navigationBarBottom + 26.dp else 36.dp
    val imeBottom = WindowInsets.ime.only(WindowInsetsSides.Bottom).asPaddingValues().calculateBottomPadding()
    // The value is read through a delegate during composition, so the bar recomposes on each frame
    // while the keyboard slides in or out.
    val animatedImeBottom by animateDpAsState(imeBottom.coerceAtLeast(0.dp), tween(300))
    // Only the side the bar is aligned to gets edgePadding, so a centred bar has no horizontal
    // inset.
    Column(
        modifier = Modifier.fillMaxWidth().padding(
            start = if (alignment == Alignment.Start) edgePadding else 0.dp,
            end = if (alignment == Alignment.End) edgePadding else 0.dp
        )
    ) {
        // The order of modifiers matters. The bottom offsets sit outside the shadow and
        // background, so that space stays untinted. The shadow comes before the tinted background
        // so it is drawn beneath it. The caller's modifier and the horizontal padding apply inside
        // the tinted shape.
        Row(
            modifier = Modifier.selectableGroup()
                .padding(bottom = bottomOffset)
                .heightIn(min = Dp.Unspecified)
                .then(if (avoidIme) Modifier.padding(bottom = animatedImeBottom) else Modifier)
                .then(
                    if (elevation > 0.dp) {
                        // The shadow's look is fixed here; elevation only decides whether a shadow
                        // is drawn at all.
                        Modifier.dropShadow(shape, Shadow(radius = 10.dp, color = Color.Black, alpha = 0.2f))
                    } else {
                        Modifier
                    }
                )
                .tintedBackground(containerColor, cornerRadius)
                .then(modifier)
                .padding(horizontal = FloatingBarDefaults.HorizontalPadding)
                .align(alignment)
                // Swallows touches so they don't reach the content beneath the bar.
                .pointerInput(Unit) {
                    // With the Unit key, this loop starts once and ends only when the modifier
                    // leaves composition. Each pointer change is marked consumed, so handlers that
                    // check consumption ignore it.
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(FloatingBarDefaults.ItemSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            content()
        }
    }
}

/** Standalone selectable icon button. */
@Composable
fun ActionButton(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: BarItemColors = BarItemDefaults.colors(),
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Indication is null below, so there is no ripple; pressing is shown only through this colour,
    // which updates while the press lasts.
    val color = colors.contentColor(selected, interactionSource.collectIsPressedAsState().value)
    Column(
        modifier = modifier.selectable(
            selected = selected,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Tab,
            onClick = onClick
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // There is no visible text, so the label becomes the icon's content description for
        // accessibility.
        ItemIcon(
            Modifier.padding(
                horizontal = FloatingBarDefaults.ButtonPadding,
                vertical = FloatingBarDefaults.ButtonPadding
            )
        ) {
            Icon(icon, contentDescription = label, tint = color)
        }
    }
}

/**
 * Bottom bar container: an optional top divider, a row of items that share [labelMode],
 * and an optional spacer that fills the navigation bar or keyboard area.
 */
@Composable
fun LabeledIcon(
    modifier: Modifier,
    containerColor: Color = LocalAppColors.current.bottomBarColor,
    showDivider: Boolean = true,
    fillBottomInsets: Boolean = true,
    labelMode: LabelMode = LabelMode.IconAndText,
    content: @Composable RowScope.() -> Unit
) {
    val imeBottom = WindowInsets.ime.only(WindowInsetsSides.Bottom).asPaddingValues().calculateBottomPadding()
    // This holds the State without delegating it, so its value is read only inside the spacer's
    // layout block. A change then triggers a new layout pass, not a recomposition.
    val animatedImeBottom = animateDpAsState(imeBottom.coerceAtLeast(0.dp), tween(300))
    Column(modifier = modifier.fillMaxWidth().background(containerColor, RectangleShape)) {
        if (showDivider) {
            val thickness = BarDividerThickness
            val dividerColor = LocalAppColors.current.dividerColor
            // The canvas is exactly as tall as the line, and drawHorizontalLine centres the stroke
            // half a thickness down, so the whole line fits inside it.
            Canvas(Modifier.fillMaxWidth().height(thickness)) {
                drawHorizontalLine(thickness, dividerColor)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().selectableGroup(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // LocalLabelMode is static, so a new labelMode recomposes all of the content rather
            // than only the items that read it.
            CompositionLocalProvider(LocalLabelMode provides labelMode) {
                content()
            }
        }
        if (fillBottomInsets) {
            // The spacer is as tall as the larger inset: a 48.dp navigation bar with a 300.dp
            // keyboard gives 300.dp, and with the keyboard closed it gives 48.dp.
            val navigationBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            Spacer(
                Modifier.fillMaxWidth()
                    .layout { measurable, constraints ->
                        val height = maxOf(navigationBarBottom, animatedImeBottom.value).roundToPx()
                        // Setting both minimum and maximum height forces the spacer to that exact
                        // height, whatever constraints come from the column.
                        val placeable = measurable.measure(constraints.copy(minHeight = height, maxHeight = height))
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, 0)
                        }
                    }
                    // Swallows touches so they don't reach the content beneath the bar.
                    .pointerInput(Unit) {
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }
            )
        }
    }
}

/** Bar item that lays out its icon and label according to [LocalLabelMode]. */
@Composable
fun RowScope.StatusButton(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: BarItemColors = BarItemDefaults.colors()
) {
    // Each item has a fixed height and takes weight 1, so all items share the row's width equally.
    val itemHeight = BarItemDefaults.Height
    val interactionSource = remember { MutableInteractionSource() }
    val color = colors.contentColor(selected, interactionSource.collectIsPressedAsState().value)
    val fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    val labelMode = LocalLabelMode.current
    // Icon-only modes centre the icon vertically. The two labelled modes stack from the top and
    // place the icon with top padding or an explicit offset.
    Column(
        modifier = modifier.height(itemHeight).weight(1f).selectable(
            selected = selected,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Tab,
            onClick = onClick
        ),
        verticalArrangement = if (labelMode != LabelMode.IconAndText && labelMode != LabelMode.IconWithSelectedLabel) {
            Arrangement.Center
        } else {
            Arrangement.Top
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (labelMode) {
            LabelMode.IconAndText -> {
                ItemIcon(Modifier.padding(top = BarItemDefaults.IconTopPadding)) {
                    // The label is shown as text, so the icon has no description and the label is
                    // not announced twice.
                    Icon(icon, contentDescription = null, tint = color)
                }
                Text(
                    label,
                    modifier = Modifier.padding(bottom = BarItemDefaults.LabelBottomPadding),
                    color = color,
                    fontSize = BarItemDefaults.LabelFontSize,
                    fontWeight = fontWeight,
                    textAlign = TextAlign.Center
                )
            }

            // Example: with a 64.dp item and a 24.dp icon, the centred offset is 20.dp. Selecting
            // the item animates the icon from 20.dp to IconTopPadding.
            LabelMode.IconWithSelectedLabel -> {
                // Unselected items keep the icon vertically centred; selected ones move it up and fade the label in.
                val centeredOffset = (itemHeight - BarItemDefaults.IconSize) / 2
                val iconOffset = animateDpAsState(
                    if (selected) BarItemDefaults.IconTopPadding else centeredOffset,
                    tween(300)
                )
                val labelAlpha = animateFloatAsState(if (selected) 1f else 0f, tween(300))
                // The offset moves only where the icon is drawn, not its measured size, so the
                // label below stays in the same place while the icon slides.
                ItemIcon(
                    Modifier.layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, iconOffset.value.roundToPx())
                        }
                    }
                ) {
                    Icon(icon, contentDescription = null, tint = color)
                }
                // The label is faded through a graphics layer instead of being removed, so it
                // keeps its space and the layout does not shift. Alpha is read in the draw phase
                // only.
                Text(
                    label,
                    modifier = Modifier.padding(bottom = BarItemDefaults.LabelBottomPadding)
                        .graphicsLayer { alpha = labelAlpha.value },
                    color = color,
                    fontSize = BarItemDefaults.LabelFontSize,
                    fontWeight = fontWeight,
                    textAlign = TextAlign.Center
                )
            }

            else -> {
                // Any other mode shows the icon alone, so the label becomes its content
                // description.
                ItemIcon(Modifier) {
                    Icon(icon, contentDescription = label, tint = color)
                }
            }
        }
    }
}

/** Box that hosts a bar item's icon. */
@Composable
fun ItemIcon(modifier: Modifier, icon: @Composable () -> Unit) {
    // The badge slot is empty, so only the icon inside the box is shown.
    BadgedBox(badge = {}, modifier = modifier) {
        icon()
    }
}
