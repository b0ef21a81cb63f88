/*
 * Serves the card catalogue resolved to the user's current study and interface languages, backed
 * by a local cache and a remote source. Reads check the cache against a language signature kept in
 * ContentCacheState and fall back to full remote pulls. Those pulls are serialised by a mutex,
 * stored through the DAO, and stamped with the signature. Incremental sync instead compares
 * per-card image versions and translation stamps, deleting and upserting only what changed. Every
 * returned list passes through CardLocalizer, using the language preferences read at that moment.
 */
package io.evnonix.core.data.repository

import android.util.Log
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.database.dao.CardCacheDao
import io.evnonix.core.database.entities.CardCacheEntity
import io.evnonix.core.model.Card
import io.evnonix.core.model.CardBundle
import io.evnonix.core.model.CardLocalizer
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.network.supabase.CardsRemoteDataSource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Reads/writes the locally cached catalogue and keeps it in sync with
 * the remote source.
 *
 * Always resolves to the translation set matching the user's *currently*
 * selected study language and interface language.
 */
@Singleton
class CardRepository @Inject constructor(
    private val remote: CardsRemoteDataSource,
    private val dao: CardCacheDao,
    private val languagePrefs: LanguagePreferences,
    private val cacheState: ContentCacheState,
) {

    /**
     * The languages worth fetching/caching: the study (target) language plus
     * the interface language, trimmed, lowercased, without blanks or
     * duplicates.
     */
    private fun activeLanguages(): List<String> =
        listOf(languagePrefs.currentTarget(), languagePrefs.currentNative())
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .distinct()

    /**
     * Returns cards resolved to the current study/interface language.
     *
     * **Fast path (no network):** if a cache already holds a catalogue that
     * was fully fetched for these languages, it is returned immediately and
     * no request is made.
     *
     * **Otherwise:** fetch remote up to three times with a growing pause
     * between attempts. If no attempt yields cards, throw the last error
     * (or an "empty catalogue" error).
     *
     * A partially-cached catalogue is never trusted — the only way the cache
     * is used without the network is when its signature matches `languages`.
     */
    suspend fun getCards(): List<Card> {
        // Order is target then native, so "DE " and "en" give ["de", "en"]; if both languages are
        // the same there is a single entry.
        val languages = activeLanguages()
        val sig = cacheState.signatureOf(languages)
        val cached = dao.loadAll()
        // Both checks are needed: an empty table, or a signature written for other languages,
        // sends control to the network path.
        val cacheValid = cached.isNotEmpty() && cacheState.cachedSignature() == sig
        if (cacheValid) {
            return resolve(cached.map { it.toBundle() })
        }

        var lastError: Throwable? = null
        // Waits are 600 ms after attempt 0 and 1200 ms after attempt 1, so at most 1800 ms is
        // spent pausing.
        repeat(GameplayConfig.Network.FetchRetries) { attempt ->
            val result = runCatching { fetchAndCacheAll(languages) }
            // An empty successful fetch counts as a failed attempt. Because repeat is inline, the
            // return leaves getCards directly.
            result.getOrNull()?.takeIf { it.isNotEmpty() }
                ?.let { return resolve(it) }
            // Holds only the latest attempt's outcome; an empty success stores null here.
            lastError = result.exceptionOrNull()
            // No pause after the last attempt.
            if (attempt < GameplayConfig.Network.FetchRetries - 1) delay((attempt + 1) * GameplayConfig.Network.RetryBackoffMs)
        }
        // If the final attempt returned an empty list, the generic empty-catalogue error is thrown
        // instead of an earlier exception.
        throw lastError ?: IllegalStateException("Card catalogue is empty")
    }

    /**
     * Loads the catalogue for the same active languages as `getCards` through
     * `fetchAndCacheAll` (which serves the cache when it already matches
     * those languages) and resolves it.
     */
    suspend fun refresh(): List<Card> {
        // Shares the mutex and the signature check with getCards, but makes a single attempt with
        // no retry.
        return resolve(fetchAndCacheAll(activeLanguages()))
    }

    /**
     * Incremental sync. Compares `(id, image_version)` pairs and translation
     * stamps against the local catalogue; anything present on both sides
     * with the same version and no newer remote stamp is untouched.
     *
     * Returns the set of updated card ids and the set of removed ids.
     */
    suspend fun syncDeltas(currentCardId: String?): SyncResult {
        // Only the active languages are synced.
        val languages = activeLanguages()
        val remoteVersions = remote.fetchVersions()
        val localVersions = dao.loadVersions()
            .associate { it.id to it.imageVersion }

        // Translation-stamp deltas, compared per card alongside the image
        // version.
        val remoteStamps = remote.fetchTranslationStamps(languages)
        val localStamps = dao.loadTranslationStamps()
            .associate { it.id to it.translationsStamp }

        // updatedIds = remote ids that are new locally, whose image version
        // differs, or whose remote translations stamp is newer.
        val updatedIds: Set<String> = buildSet {
            // Only remote ids are walked; ids that exist only locally are handled as removals
            // below.
            for ((id, remoteVersion) in remoteVersions) {
                val localVersion = localVersions[id]
                // Missing stamps count as 0, so local 5 and remote 7 marks the card, while an
                // absent remote stamp never does.
                val localStamp = localStamps[id] ?: 0L
                val remoteStamp = remoteStamps[id] ?: 0L
                // A card that is new locally has a null localVersion, which differs from any
                // remote version, so it is added.
                if (
                    localVersion != remoteVersion ||
                    remoteStamp > localStamp
                ) add(id)
            }
        }

        val removedIds: Set<String> = localVersions.keys - remoteVersions.keys
        // This return skips both the timestamp and all DAO writes.
        if (updatedIds.isEmpty() && removedIds.isEmpty()) {
            return SyncResult(emptySet(), emptySet())
        }

        val now = System.currentTimeMillis()
        // Deletion runs before any fetch, so removed cards are gone even if a later fetch throws.
        if (removedIds.isNotEmpty()) dao.deleteByIds(removedIds)

        // Fast path: if the card currently on screen was edited, fetch + save
        // its translations FIRST, before the rest of the update batch.
        val updatedOnScreenId = currentCardId?.takeIf { it in updatedIds }
        // If fetchById returns null, nothing is saved for this card, and it is still left out of
        // the batch below.
        updatedOnScreenId?.let {
            remote.fetchById(it, languages)?.let { bundle ->
                dao.upsert(CardCacheEntity.fromBundle(bundle, now))
            }
        }

        // Remaining updates (excluding the hot card we just handled).
        val remaining = updatedIds - setOf(updatedOnScreenId).filterNotNull()
        if (remaining.isNotEmpty()) {
            // The remaining cards are fetched in one batched request, and every entry written in
            // this sync shares the same `now`.
            val bundles = remote.fetchByIds(remaining, languages)
            dao.upsertAll(bundles.map { CardCacheEntity.fromBundle(it, now) })
        }

        // updatedIds includes the on-screen card whether or not its fetch found a bundle.
        return SyncResult(updatedIds, removedIds)
    }

    data class SyncResult(val updatedIds: Set<String>, val removedIds: Set<String>) {
        val isAnythingChanged: Boolean get() = updatedIds.isNotEmpty() || removedIds.isNotEmpty()
    }

    /**
     * The preferences are read raw here, not trimmed or lowercased, and handed to CardLocalizer as
     * they are.
     */
    private fun resolve(bundles: List<CardBundle>): List<Card> {
        val target = languagePrefs.currentTarget()
        val native = languagePrefs.currentNative()
        val firstCard = bundles.firstOrNull()
        // firstCardLangs logs null when the list is empty.
        Log.d("BivrLang", "resolve study=$target interface=$native firstCardLangs=${firstCard?.translations?.keys}")
        return bundles.map { CardLocalizer.resolve(it, target, native) }
    }

    /**
     * Serialises concurrent fetches so we never spawn two parallel pulls.
     * Also short-circuits if another caller just finished populating the
     * cache *for these languages* while we were waiting on the lock — in
     * that case we serve from cache rather than re-hit the network.
     */
    private suspend fun fetchAndCacheAll(languages: List<String>): List<CardBundle> =
        fetchMutex.withLock {
            // This re-check inside the lock lets a caller that waited reuse the rows and signature
            // just written by the caller before it.
            val sig = cacheState.signatureOf(languages)
            val cached = dao.loadAll()
            if (cached.isNotEmpty() && cacheState.cachedSignature() == sig) {
                return@withLock cached.map { it.toBundle() }
            }
            val fresh = remote.fetchAll(languages)
            val fetchedAt = System.currentTimeMillis()
            // Rows of cards the fetch no longer returns are dropped, as syncDeltas drops its
            // removed ids. Rows are written before the signature, so a failure during upsert
            // leaves the old signature in place.
            dao.deleteByIds(dao.loadVersions().map { it.id }.toSet() - fresh.map { it.id }.toSet())
            dao.upsertAll(fresh.map { CardCacheEntity.fromBundle(it, fetchedAt) })
            // Mark the cache as fully fetched for these languages so the
            // next read for them is a no-network local read.
            cacheState.setCachedSignature(sig)
            // This is the value of withLock, which becomes the function's result.
            fresh
        }

    /**
     * Mutex is not reentrant, so fetchAndCacheAll must not be called from inside its own locked
     * block. It is initialised during construction, before any call can reach it.
     */
    private val fetchMutex = Mutex()
}
