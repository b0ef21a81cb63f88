/*
 * Tells Dagger to supply DefaultAchievementOrchestrator wherever AchievementOrchestrator is
 * injected.
 */
package io.evnonix.core.achievements.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.evnonix.core.achievements.orchestrator.AchievementOrchestrator
import io.evnonix.core.achievements.orchestrator.DefaultAchievementOrchestrator
import javax.inject.Singleton

/**
 * Binds the [AchievementOrchestrator] port to its implementation.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AchievementModule {

    @Binds
    @Singleton
    abstract fun bindAchievementOrchestrator(
        impl: DefaultAchievementOrchestrator
    ): AchievementOrchestrator
}
