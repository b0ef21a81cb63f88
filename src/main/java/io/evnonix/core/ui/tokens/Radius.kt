/*
 * Corner radii in Dp, where pill's 999dp fully rounds the ends of ordinary-sized shapes.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Corner-radius tokens. */
object Radius {
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
    val lg: Dp = 20.dp
    val pill: Dp = 999.dp
}
