/*
 * Gives Coil images for emoji: addresses by drawing the emoji as text onto a new 512-pixel square
 * bitmap instead of loading anything. The Factory uses emojiOf to read the emoji from the request
 * Uri and returns null for any other address, which leaves those requests to other fetchers. fetch
 * then returns the drawn bitmap as an in-memory result that was not sampled.
 */
package io.evnonix.app.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import coil3.ImageLoader
import coil3.Uri
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options

/**
 * Renders an emoji as a square bitmap.
 */
class EmojiFetcher(
    private val emoji: String,
) : Fetcher {
    override suspend fun fetch(): FetchResult {
        val bitmap = Bitmap.createBitmap(Side, Side, Bitmap.Config.ARGB_8888)
        val paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The text size is 62% of the side, about 317 px, which leaves a margin around the
                // glyph.
                textSize = Side * 0.62f
                textAlign = Paint.Align.CENTER
            }
        // Center the glyph on its ink height (ascent/descent), not the
        // baseline one.
        val metrics = paint.fontMetrics
        Canvas(bitmap).drawText(
            emoji,
            Side / 2f,
            Side / 2f - (metrics.ascent + metrics.descent) / 2f,
            paint,
        )
        return ImageFetchResult(
            image = bitmap.asImage(),
            isSampled = false,
            dataSource = DataSource.MEMORY,
        )
    }

    private companion object {
        const val Side = 512
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(
            data: Uri,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? = emojiOf(data.toString())?.let { EmojiFetcher(it) }
    }
}
