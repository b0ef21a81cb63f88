package io.evnonix.core.database.dao

/** Minimal `(id, imageVersion)` projection of a card. */
public data class CardVersionRow(
    public val id: String,
    public val imageVersion: Long?,
)
