/*
 * CardLocalizer builds a Card from a CardBundle with no shared state and no network. resolve picks
 * the study and interface translations through pick and builds one Keyword per anchor. It then
 * chooses the phrase transcription and passes it to perWord, which cuts it into per-word pieces.
 */
package io.evnonix.core.model

object CardLocalizer {
    const val BASE_LANGUAGE = "en"

    /**
     * Interface languages that prefer the transcription field over IPA; the interface code is
     * lowercased before the check.
     */
    private val CYRILLIC_INTERFACES = setOf("uk", "ru", "be", "bg", "sr", "mk")
    /**
     * Trimmed from both ends of each transcription token, so "hello," becomes "hello".
     */
    private val Punctuation = charArrayOf('.', ',', '!', '?', ';', ':', '"', '/', '[', ']')

    /**
     * Собирает карточку для языка изучения и языка интерфейса из пакета, без сети.
     * Фраза, транскрипции и озвучка берутся из перевода на язык изучения,
     * значение и переводы слов — из перевода на язык интерфейса.
     */
    fun resolve(bundle: CardBundle, study: String, interfaceLang: String): Card {
        val studyTranslation = pick(bundle.translations, study)
        val interfaceTranslation = pick(bundle.translations, interfaceLang)
        // Phrase fallback: study translation, then English, then the first translation in map
        // order, else an empty string.
        val phrase = studyTranslation?.phrase ?: pick(bundle.translations, BASE_LANGUAGE)?.phrase
            ?: bundle.translations.values.firstOrNull()?.phrase.orEmpty()
        // With no interface translation, the meaning repeats the study phrase.
        val meaning = interfaceTranslation?.phrase ?: phrase
        val contentLang = studyTranslation?.language ?: study
        // An anchor's own English transcription is only used when the study content is English.
        val isEnglishStudy = contentLang.equals(BASE_LANGUAGE, ignoreCase = true)
        val isCyrillicInterface = interfaceLang.lowercase() in CYRILLIC_INTERFACES

        // Keywords keep anchor order; every per-word map is keyed by anchor.word.
        val keywords = bundle.anchors.map { anchor ->
            val keywordTranscription = studyTranslation?.keywordTranscriptions?.get(anchor.word)
                ?: if (isEnglishStudy) anchor.transcriptionEn else null
            Keyword(
                word = studyTranslation?.keywordTranslations?.get(anchor.word) ?: anchor.word,
                meaning = interfaceTranslation?.keywordTranslations?.get(anchor.word),
                // Система транскрипции — как у фразы: для кириллических интерфейсов — transcription,
                // иначе IPA. Если нужной нет, берётся другая.
                transcription = if (isCyrillicInterface) (keywordTranscription ?: studyTranslation?.keywordTranscriptionsIpa?.get(anchor.word))
                else (studyTranslation?.keywordTranscriptionsIpa?.get(anchor.word) ?: keywordTranscription),
                pos = anchor.pos,
                voiceUrl = studyTranslation?.keywordVoices?.get(anchor.word),
                anchor = anchor.word,
            )
        }

        // Транскрипция фразы — в той же системе, что у слов; другая служит запасной, если нужной нет.
        val transcription = if (isCyrillicInterface) {
            studyTranslation?.transcription ?: studyTranslation?.transcriptionIpa
        } else {
            studyTranslation?.transcriptionIpa ?: studyTranslation?.transcription
        }

        // Example: phrase "Good morning" with transcription "gud morning." gives ["gud",
        // "morning"].
        val perWord = perWord(phrase, transcription)

        return Card(
            id = bundle.id,
            imageUrl = bundle.imageUrl,
            imageVersion = bundle.imageVersion,
            topic = bundle.topic,
            level = bundle.level,
            phrase = phrase,
            transcription = transcription,
            meaning = meaning,
            explanation = studyTranslation?.explanation,
            voicePhraseUrl = studyTranslation?.voicePhraseUrl,
            voiceVersion = studyTranslation?.voiceVersion,
            keywords = keywords,
            wordTranscriptions = perWord,
        )
    }

    /**
     * Нарезает транскрипцию фразы по словам. Возвращает список, только если токенов столько же,
     * сколько слов во фразе при разбиении по пробелу; иначе пусто.
     */
    private fun perWord(phrase: String, transcription: String?): List<String> {
        // A null transcription gives an empty list. A blank one gives a single empty token, which
        // still matches a one-word phrase.
        val tokens = transcription?.trim()
            ?.split(Regex("\\s+"))
            ?.map { it.trim(*Punctuation) }
            ?: return emptyList()
        // The phrase splits on single spaces, so "a  b" counts three words and a two-token
        // transcription is rejected.
        val wordCount = phrase.split(" ").size
        return if (tokens.size == wordCount) tokens else emptyList()
    }

    /**
     * An exact key match wins; otherwise the first key equal ignoring case is taken, in map
     * iteration order.
     */
    private fun pick(translations: Map<String, CardTranslation>, language: String): CardTranslation? =
        translations[language] ?: translations.entries.firstOrNull { it.key.equals(language, ignoreCase = true) }?.value
}
