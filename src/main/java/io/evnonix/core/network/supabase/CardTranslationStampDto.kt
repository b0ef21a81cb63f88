/*
 * One row of the translation freshness read: the card a translation belongs to and the text of
 * its updated_at timestamp, turned into epoch ms by parseServerStampMs.
 */
package io.evnonix.core.network.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CardTranslationStampDto(
    @SerialName("card_id") val cardId: String,
    @SerialName("updated_at") val updatedAt: String? = null,
)
