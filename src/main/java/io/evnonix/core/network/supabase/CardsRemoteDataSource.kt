/*
 * Reads the card catalog through the Supabase PostgREST client and turns the rows into domain
 * values. Bundle reads select each card row with its embedded translations, decode them as
 * CardWithTranslationsDto and map each through toBundle. The version and stamp reads select two
 * columns and fold the rows into maps keyed by card id. All queries share the injected client and
 * the companion constants, and the class holds no other state, so calls need no particular order.
 */
package io.evnonix.core.network.supabase

import io.evnonix.core.model.CardBundle
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the catalog from Supabase Postgres. Two catalog shapes are read out:
 *
 *  - [fetchAll] / [fetchById] / [fetchByIds]: the full bundle (card row + its
 *    translations). The translations are filtered embedded-entity-side to the
 *    requested languages (PostgREST `card_translations.language=in.(...)`), so only
 *    the requested languages' strings are returned.
 *  - [fetchVersions]: just `id` + `image_version` for every card.
 */
@Singleton
class CardsRemoteDataSource @Inject constructor(
    private val client: SupabaseClient,
) {
    suspend fun fetchAll(languages: Collection<String>): List<CardBundle> =
        client.from(TABLE)
            .select(columns = Columns.raw(JOIN)) {
                // This narrows which translations come back, not which cards, so a card with no
                // translation in the requested languages still appears.
                filter { isIn(TRANSLATIONS_LANG, languages.toList()) }
            }
            .decodeList<CardWithTranslationsDto>()
            .map(CardWithTranslationsDto::toBundle)

    /**
     * Every catalog card id paired with its `image_version`. Only `id` +
     * `image_version` are selected.
     */
    suspend fun fetchVersions(): Map<String, Long?> =
        client.from(TABLE)
            .select(columns = Columns.list("id", "image_version"))
            .decodeList<CardVersionDto>()
            .associate { it.id to it.imageVersion }

    /**
     * Per-card translation freshness for the requested languages, from
     * `card_translations.updated_at`. Only the needed columns are selected; result is
     * `card_id -> latest updated_at (epoch ms)` across the requested languages.
     */
    suspend fun fetchTranslationStamps(languages: Collection<String>): Map<String, Long> =
        client.from(TRANSLATIONS_TABLE)
            .select(columns = Columns.list("card_id", "updated_at")) {
                filter { isIn("language", languages.toList()) }
            }
            .decodeList<CardTranslationStampDto>()
            .groupBy { it.cardId }
            .mapValues { (_, rows) -> rows.maxOf { parseServerStampMs(it.updatedAt) } }

    /**
     * Decodes a list and keeps the first row, so an id that matches nothing yields null rather
     * than an error.
     */
    suspend fun fetchById(id: String, languages: Collection<String>): CardBundle? =
        client.from(TABLE)
            .select(columns = Columns.raw(JOIN)) {
                filter {
                    eq("id", id)
                    isIn(TRANSLATIONS_LANG, languages.toList())
                }
            }
            .decodeList<CardWithTranslationsDto>()
            .firstOrNull()
            ?.toBundle()

    /**
     * Batch-fetch a set of catalog cards by id. One query, same translation-language
     * filter as the other fetches. An empty [ids] returns empty without a round-trip.
     */
    suspend fun fetchByIds(ids: Collection<String>, languages: Collection<String>): List<CardBundle> {
        if (ids.isEmpty()) return emptyList()
        return client.from(TABLE)
            .select(columns = Columns.raw(JOIN)) {
                filter {
                    // Ids with no matching row are simply missing, so the result can be shorter
                    // than ids.
                    isIn("id", ids.toList())
                    isIn(TRANSLATIONS_LANG, languages.toList())
                }
            }
            .decodeList<CardWithTranslationsDto>()
            .map(CardWithTranslationsDto::toBundle)
    }

    private companion object {
        const val TABLE = "cards"
        const val TRANSLATIONS_TABLE = "card_translations"
        // Card row plus its embedded translation rows.
        const val JOIN = "*, card_translations(*)"
        /**
         * The table prefix makes PostgREST apply the filter to the embedded translation rows
         * rather than to the cards table.
         */
        const val TRANSLATIONS_LANG = "card_translations.language"
    }
}
