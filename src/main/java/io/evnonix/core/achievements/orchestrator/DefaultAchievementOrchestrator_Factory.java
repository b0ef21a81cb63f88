/*
 * Supplies DefaultAchievementOrchestrator objects to Dagger through the Factory interface,
 * building each one with the no-argument constructor.
 */
package io.evnonix.core.achievements.orchestrator;

import dagger.internal.Factory;

public final class DefaultAchievementOrchestrator_Factory implements Factory<DefaultAchievementOrchestrator> {
  @Override
  public DefaultAchievementOrchestrator get() {
    return newInstance();
  }

  public static DefaultAchievementOrchestrator_Factory create() {
    // The orchestrator has no dependencies, so every caller shares this one factory, while each
    // get call still builds a separate orchestrator.
    return InstanceHolder.INSTANCE;
  }

  public static DefaultAchievementOrchestrator newInstance() {
    return new DefaultAchievementOrchestrator();
  }

  private static final class InstanceHolder {
    static final DefaultAchievementOrchestrator_Factory INSTANCE = new DefaultAchievementOrchestrator_Factory();
  }
}
