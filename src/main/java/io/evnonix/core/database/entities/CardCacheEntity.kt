/*
 * Room row for one cached card bundle, keyed by the bundle id. fromBundle flattens a bundle into
 * plain columns, storing the CEFR level by enum name and the anchors and translations as JSON
 * through BundleSerialization, and toBundle reverses this. The round trip loses data only where
 * decoding falls back: an unknown level becomes null and unreadable JSON becomes empty
 * collections. cachedAt is kept on the row only and does not appear in the bundle.
 */
package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.evnonix.core.model.CardBundle
import io.evnonix.core.model.CefrLevel

/**
 * Local cache row of a [CardBundle]. Anchors and translations are stored
 * as JSON; the CEFR `level` is stored by enum name; `cachedAt` is the
 * local time the row was written.
 */
@Entity(tableName = "cards_cache")
data class CardCacheEntity(
    @PrimaryKey val id: String,
    val imageUrl: String,
    val imageVersion: Long?,
    val topic: String?,
    val level: String?,
    val anchorsJson: String,
    val translationsJson: String,
    val translationsStamp: Long,
    val cachedAt: Long,
) {
    /** Reassemble the stored columns into a wire-shaped [CardBundle]. */
    fun toBundle(): CardBundle = CardBundle(
        id = id,
        imageUrl = imageUrl,
        imageVersion = imageVersion,
        topic = topic,
        // Unknown level names decode to null.
        level = level?.let { runCatching { CefrLevel.valueOf(it) }.getOrNull() },
        anchors = BundleSerialization.decodeAnchors(anchorsJson),
        translations = BundleSerialization.decodeTranslations(translationsJson),
        translationsStamp = translationsStamp,
    )

    /**
     * cachedAt comes from the caller rather than from the bundle, so whoever stores the row
     * decides its timestamp; a null level stays null in the column.
     */
    companion object {
        /** Map a wire [CardBundle] (+ local cache time) onto the row. */
        fun fromBundle(bundle: CardBundle, cachedAt: Long): CardCacheEntity = CardCacheEntity(
            id = bundle.id,
            imageUrl = bundle.imageUrl,
            imageVersion = bundle.imageVersion,
            topic = bundle.topic,
            level = bundle.level?.name,
            anchorsJson = BundleSerialization.encodeAnchors(bundle.anchors),
            translationsJson = BundleSerialization.encodeTranslations(bundle.translations),
            translationsStamp = bundle.translationsStamp,
            cachedAt = cachedAt,
        )
    }
}
