/*
 * Turns a PostgREST timestamptz text such as "2026-11-02T10:15:30.123456+00:00" into epoch
 * milliseconds. Null, blank or unparsable text gives 0, the "no stamp" value.
 */
package io.evnonix.core.network.supabase

import java.time.OffsetDateTime

fun parseServerStampMs(text: String?): Long {
    if (text.isNullOrBlank()) return 0L
    return runCatching { OffsetDateTime.parse(text.trim()).toInstant().toEpochMilli() }.getOrDefault(0L)
}
