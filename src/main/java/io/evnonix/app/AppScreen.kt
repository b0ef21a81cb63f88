/*
 * Lists the top-level screens the app can show.
 */
package io.evnonix.app

enum class AppScreen { Home, Game, Onboarding, Stake }
