/*
 * Runs CardsRemoteDataSource and TopicsRemoteDataSource through the client from SupabaseModule
 * against the PostgrestStandIn server. The tests check row counts, the language filtering of
 * translations, the decoding of JSON held in text columns, and the version and stamp lookups used
 * for delta sync. The server starts once per class, before any test instance builds its data
 * sources. All tests read the same fixed rows, so counts such as 20 cards, 5 topics and 8
 * relations are properties of that data.
 */
package io.evnonix.core.network

import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.KeywordAnchor
import io.evnonix.core.network.supabase.CardsRemoteDataSource
import io.evnonix.core.network.supabase.SupabaseModule
import io.evnonix.core.network.supabase.TopicsRemoteDataSource
import io.evnonix.testing.PostgrestStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.time.Instant

/** The remote data sources through the client SupabaseModule provides, against the stand-in. */
class SupabaseRemoteTest {
    companion object {
        /**
         * JUnit runs this before it constructs any test instance, so the server is up before
         * client is first used.
         */
        @BeforeClass @JvmStatic fun standIn() = PostgrestStandIn.ensureStarted()

        /**
         * lazy delays building the client until a test instance creates its data sources, which
         * happens after standIn has run. One client is shared by all tests.
         */
        private val client by lazy { SupabaseModule.client() }
        /**
         * Converts an ISO-8601 instant to epoch milliseconds so it can be compared with decoded
         * stamps.
         */
        private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()
    }

    private val cards = CardsRemoteDataSource(client)
    private val topics = TopicsRemoteDataSource(client)

    @Test fun fetchAllNarrowsOnlyTheTranslationsAndDecodesEveryRow() = runBlocking {
        val all = cards.fetchAll(listOf("es", "en")).associateBy { it.id }
        assertEquals(20, all.size)
        // Every card carries exactly the two requested languages, and no card is dropped by the
        // filter.
        assertTrue(all.values.all { it.translations.keys == setOf("en", "es") })
        val c01 = all.getValue("c01")
        assertEquals("El perro está feliz.", c01.translations.getValue("es").phrase)
        assertEquals(listOf("dog", "happy"), c01.anchors.map { it.word })
        // The stamp is derived from the updated_at of the selected translations.
        assertEquals(ms("2026-11-05T09:07:17.126Z"), c01.translationsStamp)
        assertEquals(KeywordAnchor("cat", "noun", "kæt", null), all.getValue("c02").anchors[0])
        // keywords given as text holding a JSON array
        assertEquals(
            listOf(KeywordAnchor("birds", "noun"), KeywordAnchor("spring", "noun", "sprɪŋ")),
            all.getValue("c04").anchors,
        )
        // An unknown level code decodes to null instead of failing the card.
        assertNull(all.getValue("c10").level) // "Z9"
        assertEquals(CefrLevel.A1, all.getValue("c15").level)
        // c15 has no image version, so imageVersion is null.
        assertNull(all.getValue("c15").imageVersion)

        // A language nobody has keeps every card, with no translations.
        val none = cards.fetchAll(listOf("xx"))
        assertEquals(20, none.size)
        // With no matching translations, the stamp falls back to 0.
        assertTrue(none.all { it.translations.isEmpty() && it.translationsStamp == 0L })
    }

    @Test fun fetchByIdAndByIds() = runBlocking {
        // Only the requested de translation is attached.
        val c03 = cards.fetchById("c03", listOf("de"))!!
        assertEquals(setOf("de"), c03.translations.keys)
        // keyword_translations given as text holding a JSON object
        assertEquals(mapOf("ride" to "reite", "horse" to "Pferd"), c03.translations.getValue("de").keywordTranslations)
        // An unknown id gives null, not an exception.
        assertNull(cards.fetchById("nope", listOf("de")))

        // Unknown ids such as zz are skipped.
        val some = cards.fetchByIds(setOf("c01", "c19", "zz"), listOf("uk"))
        assertEquals(setOf("c01", "c19"), some.map { it.id }.toSet())
        assertEquals("Банк відкривається о дев'ятій.", some.first { it.id == "c19" }.translations.getValue("uk").phrase)
        // An empty id set returns an empty list.
        assertTrue(cards.fetchByIds(emptySet(), listOf("uk")).isEmpty())
    }

    @Test fun versionsAndTranslationStamps() = runBlocking {
        val versions = cards.fetchVersions()
        assertEquals(20, versions.size)
        assertEquals(3L, versions["c01"])
        // c15 is present with a null value, which keeps a card without a version apart from a card
        // that is absent.
        assertTrue("c15" in versions)
        assertNull(versions["c15"])

        val stamps = cards.fetchTranslationStamps(listOf("en", "uk"))
        assertEquals(20, stamps.size)
        // The stamp depends on the languages asked for: adding uk moves the stamp for c01 later
        // than its English-only value.
        assertEquals(ms("2026-11-17T13:35:25.139Z"), stamps["c01"])
        assertEquals(ms("2026-11-02T08:00:00.123Z"), cards.fetchTranslationStamps(listOf("en"))["c01"])
    }

    @Test fun topicsAndTheirRelations() = runBlocking {
        val all = topics.fetchTopics().associateBy { it.slug }
        assertEquals(setOf("animals", "food", "travel", "home", "city"), all.keys)
        val animals = all.getValue("animals")
        // nameTranslations are keyed by language code.
        assertEquals("Tiere", animals.nameTranslations["de"])
        assertEquals(1, animals.sortOrder)
        assertTrue(animals.isPrimary)
        // city's translations are text holding JSON objects
        assertEquals("Stadt", all.getValue("city").nameTranslations["de"])
        // descriptionTranslations are also decoded from text, and all six entries survive.
        assertEquals(6, all.getValue("city").descriptionTranslations.size)

        val relations = topics.fetchRelations()
        // There are eight relation rows in all. City's two rows are ordered by sortOrder.
        assertEquals(8, relations.size)
        assertEquals(
            listOf("travel" to 1, "food" to 2),
            relations.filter { it.topicSlug == "city" }.sortedBy { it.sortOrder }.map { it.relatedSlug to it.sortOrder },
        )
    }
}
