package io.evnonix.app.common

/**
 * Scheme of addresses that point at emoji art instead of a hosted
 * image, e.g. emoji:🐶, optionally followed by a `?` query.
 */
private const val EmojiScheme = "emoji:"

/** The emoji id of an `emoji:` address, or null. Anything after `?`
 * is ignored. */
fun emojiOf(address: String): String? =
    address
        .takeIf { it.startsWith(EmojiScheme) }
        ?.removePrefix(EmojiScheme)
        ?.substringBefore('?')
        ?.takeIf { it.isNotBlank() }
