/*
 * The content MainActivity sets: the app's Material theme around MainScreen.
 */
package io.evnonix.app

import androidx.compose.runtime.Composable
import io.evnonix.core.ui.tokens.BivrTheme

@Composable
fun BivrRoot() {
    BivrTheme { MainScreen() }
}
