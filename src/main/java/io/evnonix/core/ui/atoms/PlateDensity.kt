/*
 * Ties each card density to its horizontal and vertical padding from the shared Spacing tokens, so
 * callers choose a density instead of building PaddingValues themselves.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.layout.PaddingValues
import io.evnonix.core.ui.tokens.Spacing

/**
 * Padding density for a card.
 *
 * `Compact` uses the smallest padding, `Normal` the medium one and `Large` the widest.
 */
enum class PlateDensity(val padding: PaddingValues) {
    Compact(padding = PaddingValues(horizontal = Spacing.sm, vertical = Spacing.xxs)),
    Normal(padding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.xs)),
    Large(padding = PaddingValues(horizontal = Spacing.lg, vertical = Spacing.md)),
}
