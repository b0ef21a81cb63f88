/*
 * Supplies ContentPrefetcher instances to the dependency graph from seven providers: the Android
 * Context, the card and topic repositories, the SessionPlanner, selected topics, language
 * preferences and the SettingsApplySignal. get() resolves every provider in turn and forwards the
 * results to newInstance, which is the only place the constructor is called. create only stores
 * the providers, so nothing is resolved until get() runs, and each get() returns a new prefetcher.
 */
package io.evnonix.app.cards;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.minigame.SessionPlanner;
import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SettingsApplySignal;
import io.evnonix.core.data.repository.CardRepository;
import io.evnonix.core.data.repository.TopicRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ContentPrefetcher_Factory implements Factory<ContentPrefetcher> {
  // Each provider field is assigned once in the private constructor and read only in get(), and
  // the declaration order here follows the ContentPrefetcher constructor's parameter order.
  private final Provider<Context> contextProvider;

  private final Provider<CardRepository> cardRepositoryProvider;

  private final Provider<TopicRepository> topicRepositoryProvider;

  private final Provider<SessionPlanner> sessionPlannerProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private ContentPrefetcher_Factory(Provider<Context> contextProvider,
      Provider<CardRepository> cardRepositoryProvider,
      Provider<TopicRepository> topicRepositoryProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SettingsApplySignal> applySignalProvider) {
    this.contextProvider = contextProvider;
    this.cardRepositoryProvider = cardRepositoryProvider;
    this.topicRepositoryProvider = topicRepositoryProvider;
    this.sessionPlannerProvider = sessionPlannerProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.languagePrefsProvider = languagePrefsProvider;
    this.applySignalProvider = applySignalProvider;
  }

  @Override
  public ContentPrefetcher get() {
    // Providers are resolved left to right in the constructor's parameter order, and a provider
    // that throws stops the call before any ContentPrefetcher exists. Adding a dependency means
    // updating the fields, the constructor, create, this call and newInstance together.
    return newInstance(contextProvider.get(), cardRepositoryProvider.get(), topicRepositoryProvider.get(), sessionPlannerProvider.get(), selectedTopicsProvider.get(), languagePrefsProvider.get(), applySignalProvider.get());
  }

  public static ContentPrefetcher_Factory create(Provider<Context> contextProvider,
      Provider<CardRepository> cardRepositoryProvider,
      Provider<TopicRepository> topicRepositoryProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SettingsApplySignal> applySignalProvider) {
    return new ContentPrefetcher_Factory(contextProvider, cardRepositoryProvider, topicRepositoryProvider, sessionPlannerProvider, selectedTopicsProvider, languagePrefsProvider, applySignalProvider);
  }

  // Lets callers that already hold all seven dependencies build a ContentPrefetcher directly,
  // without providers. It performs no checks of its own, so a null argument reaches the
  // constructor unchanged.
  public static ContentPrefetcher newInstance(Context context, CardRepository cardRepository,
      TopicRepository topicRepository, SessionPlanner sessionPlanner,
      SelectedTopics selectedTopics, LanguagePreferences languagePrefs,
      SettingsApplySignal applySignal) {
    return new ContentPrefetcher(context, cardRepository, topicRepository, sessionPlanner, selectedTopics, languagePrefs, applySignal);
  }
}
