package io.evnonix.core.database.dao

/** Minimal `(id, translationsStamp)` projection of a card. */
public data class CardTranslationStampRow(
    public val id: String,
    public val translationsStamp: Long,
)
