/*
 * Checks the lenient decoding in the Supabase DTOs. This covers keyword lists given as objects,
 * arrays, plain strings or loose text, translation rows whose maps arrive as text or broken JSON,
 * topic translations, and the parsing of server timestamps into epoch milliseconds. Each case
 * decodes a JSON literal and compares the resulting domain object. This shows that malformed parts
 * are dropped or defaulted while the rest of the row still decodes.
 */
package io.evnonix.core.network

import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.KeywordAnchor
import io.evnonix.core.network.supabase.CardWithTranslationsDto
import io.evnonix.core.network.supabase.TopicDto
import io.evnonix.core.network.supabase.parseServerStampMs
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** The decoding rules of the DTOs for shapes the stand-in's rows do not cover. */
class DtoDecodingTest {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Wraps a keywords value, plus any extra fields, into a minimal card row and converts it to a
     * bundle.
     */
    private fun card(keywords: String, extra: String = "") = json.decodeFromString<CardWithTranslationsDto>(
        """{"id":"x","image_url":"emoji:x","phrase_en":"p","level":"B2","keywords":$keywords$extra}""",
    ).toBundle()

    @Test fun keywordsInTheirSeveralShapes() {
        assertEquals(
            listOf(KeywordAnchor("run", "verb", "rʌn", "v.mp3")),
            card("""{"word":" ","lemma":"run","part_of_speech":"verb","ipa":"rʌn","voiceUrl":"v.mp3"}""").anchors,
        )
        assertEquals(
            listOf(KeywordAnchor("a"), KeywordAnchor("b", transcriptionEn = "bi")),
            card("""["a", "", {"text":"b","phonetic":"bi","pos":{"x":1}}, {"pos":"noun"}]""").anchors,
        )
        // A bare string is trimmed into a single anchor.
        assertEquals(listOf(KeywordAnchor("cat")), card("\" cat \"").anchors)
        // Text in braces with unquoted key: value pairs is still read.
        assertEquals(listOf(KeywordAnchor("dog", "noun")), card("\"{word: dog, pos: noun}\"").anchors)
        assertEquals(CefrLevel.B2, card("[\"a\"]").level)
    }

    @Test fun translationRowsAreNormalised() {
        val bundle = card(
            "[\"a\"]",
            ""","card_translations":[
              {"language":" DE ","keyword_translations":"{\" Ride \":\"reite\",\"x\":null,\"y\":\"\",\"z\":{}}",
               "keyword_voices":"{broken","keyword_transcriptions":"plain","updated_at":"2026-11-02T10:15:30.123456+00:00"},
              {"language":"fr","phrase_translation":"Bonjour","updated_at":"not a time"}]""",
        )
        val de = bundle.translations.getValue("de")
        // A row without phrase_translation gets an empty phrase.
        assertEquals("", de.phrase)
        // For a map given as text, keys are trimmed and lowercased, and null, empty and non-string
        // values are dropped.
        assertEquals(mapOf("ride" to "reite"), de.keywordTranslations)
        // Text that does not parse, or is not an object, gives an empty map instead of an error.
        assertEquals(emptyMap<String, String>(), de.keywordVoices)
        assertEquals(emptyMap<String, String>(), de.keywordTranscriptions)
        assertEquals("Bonjour", bundle.translations.getValue("fr").phrase)
        // The fr row's unreadable stamp does not replace the de stamp as the bundle's
        // translationsStamp.
        assertEquals(parseServerStampMs("2026-11-02T10:15:30.123456+00:00"), bundle.translationsStamp)
    }

    @Test fun topicTranslationsAsTextOrObject() {
        val topic = json.decodeFromString<TopicDto>(
            """{"slug":"s","name_translations":"{\" EN \":\"Home\",\"de\":\" \",\"fr\":[1]}","description_translations":"{bad"}""",
        ).toDomain()
        // The " EN " key is normalised, and the blank and array values are dropped.
        assertEquals(mapOf("en" to "Home"), topic.nameTranslations)
        assertEquals(emptyMap<String, String>(), topic.descriptionTranslations)
        // A missing sort order defaults to 0.
        assertEquals(0, topic.sortOrder)
    }

    @Test fun serverStamps() {
        // Microseconds are cut to milliseconds, so .123456 gives a value ending in 123.
        assertEquals(1793614530123L, parseServerStampMs("2026-11-02T10:15:30.123456+00:00"))
        // The same instant written with a +02:00 offset gives the same value.
        assertEquals(1793614530123L, parseServerStampMs("2026-11-02T12:15:30.123+02:00"))
        // A time with no fraction gives a value ending in 000.
        assertEquals(1793614530000L, parseServerStampMs("2026-11-02T10:15:30Z"))
        // null, an empty string and text without seconds or a zone all give 0.
        assertEquals(0L, parseServerStampMs(null))
        assertEquals(0L, parseServerStampMs(""))
        assertEquals(0L, parseServerStampMs("2026-11-02 10:15"))
    }
}
