/*
 * Checks how CardLocalizer.resolve turns a CardBundle into a Card for a study language and an
 * interface language. The phrase and the keyword words come from the study translation, and the
 * meanings come from the interface translation, with English as the fallback. It also covers the
 * version suffix added to image urls and the cover url taken from a list of cards.
 */
package io.evnonix.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CardLocalizerTest {

    /**
     * Builds one card with a single "dog" anchor. Translations are keyed by their language code,
     * so any set of them can be passed.
     */
    private fun bundle(vararg translations: CardTranslation) = CardBundle(
        id = "c1", imageUrl = "emoji:🐶", imageVersion = 2, topic = "animals", level = CefrLevel.A1,
        anchors = listOf(KeywordAnchor("dog", pos = "noun", transcriptionEn = "dɒɡ")),
        translations = translations.associateBy { it.language },
    )

    private val en = CardTranslation("en", "The dog is happy.", transcriptionIpa = "ðə dɒɡ ɪz ˈhæpi")
    private val es = CardTranslation(
        "es", "El perro está feliz.", transcription = "el pe-ro es-ta fe-lis",
        transcriptionIpa = "el ˈpero esˈta feˈlis",
        keywordTranslations = mapOf("dog" to "perro"), keywordTranscriptionsIpa = mapOf("dog" to "ˈpero"),
        keywordTranscriptions = mapOf("dog" to "pe-ro"),
    )
    private val uk = CardTranslation("uk", "Собака щасливий.", keywordTranslations = mapOf("dog" to "собака"))

    @Test fun phraseComesFromTheStudyLanguageAndMeaningFromTheInterface() {
        // Spanish is the study language and Ukrainian the interface language.
        val card = CardLocalizer.resolve(bundle(en, es, uk), study = "es", interfaceLang = "uk")
        assertEquals("El perro está feliz.", card.phrase)
        assertEquals("Собака щасливий.", card.meaning)
        val word = card.keywords.single()
        assertEquals("perro", word.word)
        assertEquals("собака", word.meaning)
        assertEquals("noun", word.pos)
        // anchor keeps the English key that the keyword maps are indexed by.
        assertEquals("dog", word.anchor)
        // a Cyrillic interface prefers the plain transcription over IPA
        assertEquals("pe-ro", word.transcription)
        assertEquals("el pe-ro es-ta fe-lis", card.transcription)
    }

    @Test fun englishStudyUsesTheAnchorTranscriptionAndAMissingStudyLanguageFallsBackToEnglish() {
        val card = CardLocalizer.resolve(bundle(en, es), study = "en", interfaceLang = "es")
        assertEquals("The dog is happy.", card.phrase)
        assertEquals("El perro está feliz.", card.meaning)
        // With English as the study language there is no keyword translation, so the transcription
        // comes from the anchor's transcriptionEn.
        assertEquals("dɒɡ", card.keywords.single().transcription)
        // The meaning comes from the Spanish keyword map, because Spanish is the interface
        // language here.
        assertEquals("perro", card.keywords.single().meaning)
        // There is no de translation, so the phrase falls back to English.
        assertEquals("The dog is happy.", CardLocalizer.resolve(bundle(en, es), "de", "es").phrase)
    }

    @Test fun versionedUrlsAndCover() {
        assertEquals("a.png?v=7", "a.png".withVersion(7))
        // A url that already has a query gets &v= instead of a second ?.
        assertEquals("a.png?x=1&v=7", "a.png?x=1".withVersion(7))
        assertEquals("a.png", "a.png".withVersion(null))
        val emoji = CardLocalizer.resolve(bundle(en), "en", "en")
        // The cover carries the bundle's imageVersion of 2, even for an emoji url.
        assertEquals("emoji:🐶?v=2", listOf(emoji).coverImageUrl())
        assertNull(emptyList<Card>().coverImageUrl())
    }
}
