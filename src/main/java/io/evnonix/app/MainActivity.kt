/*
 * Hosts the Compose UI rooted at BivrRoot and drawn edge to edge, after triggering a content
 * prefetch.
 */
package io.evnonix.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint
import io.evnonix.app.cards.ContentPrefetcher
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var contentPrefetcher: ContentPrefetcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, where Hilt injects contentPrefetcher.
        contentPrefetcher.prefetch()
        enableEdgeToEdge()
        setContent { BivrRoot() }
    }
}
