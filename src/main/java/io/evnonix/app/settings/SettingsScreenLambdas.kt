/*
 * Each val wraps Chevron() in its own stable lambda, one per trailing row slot.
 */
package io.evnonix.app.settings

import androidx.compose.runtime.Composable

// Cached slot lambdas for SettingsScreen row trailing chevrons.

internal val chevronFirst: @Composable () -> Unit = { Chevron() }

internal val chevronSecond: @Composable () -> Unit = { Chevron() }

internal val chevronThird: @Composable () -> Unit = { Chevron() }

/**
 * Identical to chevronFirst; each row keeps its own instance.
 */
internal val chevronFourth: @Composable () -> Unit = { Chevron() }
