/*
 * Provides TopicCatalogLoader instances from providers of the CardRepository, TopicRepository and
 * LanguagePreferences. create stores the three providers, and get() resolves them in constructor
 * order and passes them to newInstance, which calls the constructor and returns a new loader.
 */
package io.evnonix.app.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.repository.CardRepository;
import io.evnonix.core.data.repository.TopicRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TopicCatalogLoader_Factory implements Factory<TopicCatalogLoader> {
  // These provider fields are assigned once by the private constructor and read only inside get().
  private final Provider<CardRepository> cardRepoProvider;

  private final Provider<TopicRepository> topicRepoProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  private TopicCatalogLoader_Factory(Provider<CardRepository> cardRepoProvider,
      Provider<TopicRepository> topicRepoProvider,
      Provider<LanguagePreferences> languagePrefsProvider) {
    this.cardRepoProvider = cardRepoProvider;
    this.topicRepoProvider = topicRepoProvider;
    this.languagePrefsProvider = languagePrefsProvider;
  }

  @Override
  public TopicCatalogLoader get() {
    // All three providers are queried on every call, so whether loaders share the same
    // repositories depends on how each one is bound, not on this factory.
    return newInstance(cardRepoProvider.get(), topicRepoProvider.get(), languagePrefsProvider.get());
  }

  public static TopicCatalogLoader_Factory create(Provider<CardRepository> cardRepoProvider,
      Provider<TopicRepository> topicRepoProvider,
      Provider<LanguagePreferences> languagePrefsProvider) {
    return new TopicCatalogLoader_Factory(cardRepoProvider, topicRepoProvider, languagePrefsProvider);
  }

  public static TopicCatalogLoader newInstance(CardRepository cardRepo,
      TopicRepository topicRepo, LanguagePreferences languagePrefs) {
    return new TopicCatalogLoader(cardRepo, topicRepo, languagePrefs);
  }
}
