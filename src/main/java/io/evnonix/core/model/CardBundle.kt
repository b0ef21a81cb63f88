package io.evnonix.core.model

/** Сырой пакет карточки с анкорами ключевых слов и переводами на все языки. */
data class CardBundle(
    val id: String,
    val imageUrl: String,
    val imageVersion: Long?,
    val topic: String?,
    val level: CefrLevel?,
    val anchors: List<KeywordAnchor>,
    val translations: Map<String, CardTranslation>,
    /** Штамп содержимого переводов. 0 — не задан. */
    val translationsStamp: Long = 0,
)
