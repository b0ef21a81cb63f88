/*
 * Sets up process-wide services: it gives WorkManager and Coil their configuration, then on start
 * registers foreground tracking, starts prefetching and schedules reminders, all through
 * Hilt-injected fields.
 */
package io.evnonix.app

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import dagger.hilt.android.HiltAndroidApp
import io.evnonix.app.cards.ContentPrefetcher
import io.evnonix.app.common.EmojiFetcher
import io.evnonix.app.notification.AppForegroundState
import io.evnonix.app.notification.reminders.ReminderScheduler
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class BivrApplication : Hilt_BivrApplication(), Configuration.Provider, SingletonImageLoader.Factory {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var reminderScheduler: ReminderScheduler
    @Inject lateinit var contentPrefetcher: ContentPrefetcher
    @Inject lateinit var foregroundState: AppForegroundState

    /**
     * Coil calls this to build its singleton loader, and registering the fetcher factory for Uri
     * lets that loader handle Uri image data.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components {
                add(EmojiFetcher.Factory(), Uri::class)
            }
            .build()

    /**
     * WorkManager reads this when it initializes, so workers are created through Hilt's factory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // Hilt injects the lateinit fields here, so they must not be used before this call.
        super.onCreate()
        registerActivityLifecycleCallbacks(foregroundState)
        contentPrefetcher.start()
        reminderScheduler.schedule()
    }
}
