/*
 * The ways a game session can start; the topic case carries its slug.
 */
package io.evnonix.app

internal sealed interface GameLaunch {
    data object Daily : GameLaunch
    data class Topic(val slug: String) : GameLaunch
    data object CheckIn : GameLaunch
    data object Review : GameLaunch
}
