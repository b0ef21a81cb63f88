/*
 * Fixed shadow depths of 0, 2, 6 and 12 dp for components.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shadow/elevation tokens. */
object Elevation {
    val none: Dp = 0.dp
    val low: Dp = 2.dp
    val mid: Dp = 6.dp
    val high: Dp = 12.dp
}
