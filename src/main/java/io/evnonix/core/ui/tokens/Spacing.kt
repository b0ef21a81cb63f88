/*
 * Fixed dp spacing steps from 2 to 32, plus a 48 dp minimum touch-target size.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.unit.dp

/** Spacing scale in dp. */
object Spacing {
    val xxs = 2.dp
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp
    val touchTarget = 48.dp
}
