/*
 * Renders a short text label as a rounded, tinted Material 3 surface that can be tapped and can
 * show a tooltip. BivrPlate chooses between two paths: with no tooltip it draws BivrPlateSurface
 * directly, and otherwise it wraps that same surface in a TooltipBox. In the tooltip path, a
 * remembered click wrapper runs the caller's onClick and then opens the tooltip on a
 * composition-scoped coroutine. BivrPlateSurface alone decides the colors, the elevation and
 * whether the surface is clickable, based on enabled.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import io.evnonix.core.ui.tokens.Radius
import io.evnonix.core.ui.tokens.Spacing
import kotlinx.coroutines.launch

/**
 * Atom: plate — primitive tag/card surface. Renders a Surface with rounded
 * Radius.md, tonalElevation, tinted background.
 *
 * Default colors derive from MaterialTheme.colorScheme.primaryContainer +
 * its on-color. Override container/content to swap to other semantic roles
 * (e.g. secondaryContainer, tertiaryContainer) when you need a different hue
 * for categorical distinctness.
 *
 * Toggles [enabled] to gate interaction. Optional [onClick] makes the plate
 * tappable.
 *
 * Use [density] to switch padding tightness for inline/compact contexts.
 *
 * Tooltip: pass [tooltipText] for plain-string content. For richer content,
 * pass [tooltipContent] — when present, takes precedence over [tooltipText].
 * Tap shows the tooltip.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun BivrPlate(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
    density: PlateDensity = PlateDensity.Normal,
    container: Color = MaterialTheme.colorScheme.primaryContainer,
    disabledContainer: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    content: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    tooltipText: String? = null,
    tooltipContent: (@Composable () -> Unit)? = null,
) {
    // The tooltip path is only entered when at least one tooltip source is given, so the
    // remembered tooltip state and scope are created only where they are used.
    if (tooltipText == null && tooltipContent == null) {
        BivrPlateSurface(
            text = text,
            modifier = modifier,
            enabled = enabled,
            onClick = onClick,
            style = style,
            density = density,
            container = container,
            disabledContainer = disabledContainer,
            content = content,
        )
        return
    }

    // `isPersistent = true` keeps the tooltip open until it is dismissed.
    val tooltipState = rememberTooltipState(isPersistent = true)
    // tooltipState.show() suspends, so the tap handler needs a coroutine scope tied to this
    // composition, which is cancelled when the plate leaves the tree.
    val scope = rememberCoroutineScope()

    val positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider()

    // The caller's modifier goes on the TooltipBox here, and the inner surface gets a bare
    // Modifier, so size or padding modifiers are not applied twice.
    TooltipBox(
        positionProvider = positionProvider,
        tooltip = {
            PlainTooltip(
                // Explicit colorScheme inverse* pair.
                containerColor = MaterialTheme.colorScheme.inverseSurface,
                contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            ) {
                // The non-null assertion holds because this branch is reached only when
                // tooltipContent or tooltipText is non-null, and tooltipContent is checked first,
                // so it wins when both are set.
                if (tooltipContent != null) tooltipContent() else Text(tooltipText!!)
            }
        },
        state = tooltipState,
        modifier = modifier,
    ) {
        // Wrap the click handler so the tooltip shows on tap.
        val wrappedOnClick = remember(onClick, scope, tooltipState) {
            {
                // The caller's handler runs first, and then the tooltip is opened, so a plate with
                // a tooltip but no onClick still reacts to taps.
                onClick?.invoke()
                scope.launch { tooltipState.show() }
                // scope.launch returns a Job, so this explicit Unit keeps the lambda's type as ()
                // -> Unit to match BivrPlateSurface's onClick parameter.
                Unit
            }
        }

        BivrPlateSurface(
            text = text,
            modifier = Modifier,
            enabled = enabled,
            onClick = wrappedOnClick,
            style = style,
            density = density,
            container = container,
            disabledContainer = disabledContainer,
            content = content,
        )
    }
}

/**
 * The actual plate visual. Factored out so both the plain and the
 * tooltip-wrapped branches in [BivrPlate] render through one place.
 */
@Composable
private fun BivrPlateSurface(
    text: String,
    modifier: Modifier,
    enabled: Boolean,
    onClick: (() -> Unit)?,
    style: TextStyle,
    density: PlateDensity,
    container: Color,
    disabledContainer: Color,
    content: Color,
) {
    // Only the background swaps when disabled; the content color stays the same in both states.
    val containerColor = if (enabled) container else disabledContainer
    // A click is attached only when a handler exists and the plate is enabled, so a disabled plate
    // ignores taps and cannot open its tooltip by tapping.
    val clickableModifier =
        if (onClick != null && enabled) Modifier.clickable(onClick = onClick)
        else Modifier

    Surface(
        modifier = modifier.then(clickableModifier),
        shape = RoundedCornerShape(Radius.md),
        color = containerColor,
        contentColor = content,
        tonalElevation = if (enabled) Spacing.xs else Spacing.xxs,
    ) {
        // The style is copied with its color replaced by content, so the text always matches the
        // surface's content color, whatever color the passed style carried.
        Text(
            text = text,
            modifier = Modifier.padding(density.padding),
            style = style.copy(color = content),
        )
    }
}
