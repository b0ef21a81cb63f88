/*
 * One row of the cards version read: the card id and its image_version, which the server may
 * leave null.
 */
package io.evnonix.core.network.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CardVersionDto(
    val id: String,
    @SerialName("image_version") val imageVersion: Long? = null,
)
