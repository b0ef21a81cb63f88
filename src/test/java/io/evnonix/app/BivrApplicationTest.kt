/*
 * Checks BivrApplication under Robolectric through its Hilt graph: the application's fields hold
 * the graph's singletons, foreground tracking follows an activity's lifecycle, and Coil's
 * singleton loader renders emoji: data. The reminder tests install a synchronous test WorkManager
 * built on the application's own worker factory, run DailyGoalReminderWorker and
 * StakeReminderWorker, and read what was posted through the shadow NotificationManager. The
 * content test fills the card cache from PostgrestStandIn, plants stale rows and checks that
 * syncDeltas and a language change repair them. The review test moves AppClock forward one day at
 * a time. Work that finishes off the test thread is waited for with await.
 */
package io.evnonix.app

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.test.core.app.ApplicationProvider
import coil3.BitmapImage
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import io.evnonix.app.cards.ContentPrefetcher
import io.evnonix.app.common.AppReviewManager
import io.evnonix.app.notification.AppForegroundState
import io.evnonix.app.notification.reminders.DailyGoalReminderWorker
import io.evnonix.app.notification.reminders.ReminderScheduler
import io.evnonix.app.notification.reminders.StakeReminderWorker
import io.evnonix.app.stake.RealmStakeChain
import io.evnonix.core.chain.BivrRealm
import io.evnonix.core.chain.DeviceWallet
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.AppReviewPreferences
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.NotificationToggleStore
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.core.database.BivrDatabase
import io.evnonix.core.database.entities.NotificationPreferencesEntity
import io.evnonix.stubs.keystore.AndroidKeyStoreStandIn
import io.evnonix.testing.GnoChainStandIn
import io.evnonix.testing.PostgrestStandIn
import io.evnonix.testing.graph
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** BivrApplication as the manifest starts it, its Hilt graph, its reminders and the content it warms. */
@RunWith(RobolectricTestRunner::class)
class BivrApplicationTest {
    private val app: BivrApplication = ApplicationProvider.getApplicationContext()

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and returns the first non-null result; if
     * none comes, it fails with the name given in what.
     */
    private fun <T : Any> await(what: String, probe: () -> T?): T {
        repeat(100) { probe()?.let { return it }; Thread.sleep(50) }
        error("timed out waiting for $what")
    }

    /**
     * assertSame checks identity, so each field must be the very instance the graph hands out, not
     * an equal copy.
     */
    @Test fun startsWithItsGraphTracksTheForegroundAndDrawsEmojiImages(): Unit = runBlocking {
        assertSame(app.graph<ContentPrefetcher>(), app.contentPrefetcher)
        assertSame(app.graph<ReminderScheduler>(), app.reminderScheduler)
        val foreground = app.graph<AppForegroundState>()
        assertSame(foreground, app.foregroundState)

        assertFalse(foreground.isForeground())
        // setup() takes the activity through create, start and resume, which should mark the app
        // as foreground; pause then stop should mark it as background again.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(foreground.isForeground())
        activity.pause().stop()
        assertFalse(foreground.isForeground())

        // Coil's singleton loader comes from the application, with the emoji fetcher.
        val result = SingletonImageLoader.get(app).execute(ImageRequest.Builder(app).data("emoji:🐶?v=3").build())
        // If the loader returns an error result, this cast throws, so a failed emoji fetch shows
        // up as a cast error and not as a size mismatch.
        val bitmap: Bitmap = ((result as SuccessResult).image as BitmapImage).bitmap
        assertEquals(512 to 512, bitmap.width to bitmap.height)
    }

    @Test fun remindersAreScheduledAndRunThroughHiltsWorkerFactory(): Unit = runBlocking {
        // The factory comes from the application's own configuration, so the test WorkManager
        // builds workers as Hilt does; SynchronousExecutor runs the work on the calling thread.
        val factory = app.workManagerConfiguration.workerFactory
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(factory).setExecutor(SynchronousExecutor()).build(),
        )
        val workManager = WorkManager.getInstance(app)
        app.reminderScheduler.schedule()
        // Waits until the unique work name has exactly one entry and that entry is ENQUEUED.
        fun unique(name: String) = await(name) {
            workManager.getWorkInfosForUniqueWork(name).get().singleOrNull()?.takeIf { it.state == WorkInfo.State.ENQUEUED }
        }
        val daily = unique("DailyGoalReminder")
        // 86_400_000 ms is one day. Integer division gives 1 for any interval from one day up to
        // just under two.
        assertEquals(1L, daily.periodicityInfo!!.repeatIntervalMillis / 86_400_000L)
        // 3_600_000 ms is one hour, so this expects a 3-hour period.
        assertEquals(3L, unique("StakeReminder").periodicityInfo!!.repeatIntervalMillis / 3_600_000L)

        // A goal of 16 words or more, none learned today, active all day: one goal reminder a day.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.graph<GamePreferences>().setDailyWordGoal(20)
        app.graph<BivrDatabase>().notificationPreferencesDao()
            .upsert(NotificationPreferencesEntity(activeFromHour = 0, activeToHour = 24, intensity = "Regular"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Builds and starts the worker directly, without WorkManager's schedule, and expects
        // success even when nothing is posted.
        fun runDaily() = assertEquals(ListenableWorker.Result.success(),
            TestListenableWorkerBuilder.from(app, DailyGoalReminderWorker::class.java).setWorkerFactory(factory).build().startWork().get())
        // With goal reminders switched off in settings, nothing is posted.
        val toggles = app.graph<NotificationToggleStore>()
        toggles.setDailyGoalEnabled(false)
        runDaily()
        assertEquals(0, notifications.allNotifications.size)
        toggles.setDailyGoalEnabled(true)
        // Marking the initial delay as met lets the enqueued periodic work run now, on the
        // synchronous executor.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(daily.id)
        val posted = await("the goal reminder") { notifications.allNotifications.singleOrNull() }
        // The expected text depends on today's date: on days 11 to 20 the monthly texts are
        // expected, with 0 learned of 20; on other days the plain goal texts with 20.
        val (title, body) = if (LocalDate.now().dayOfMonth in 11..20) {
            app.getString(R.string.reminder_monthly_title) to app.getString(R.string.reminder_monthly_body, 0, 20)
        } else {
            app.getString(R.string.reminder_goal_title) to app.getString(R.string.reminder_goal_body, 20)
        }
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(body, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("daily_goal_high", posted.channelId)

        // Run again the same day: nothing more. The stake reminder without a wallet posts nothing either.
        for (worker in listOf(DailyGoalReminderWorker::class.java, StakeReminderWorker::class.java)) {
            val built = TestListenableWorkerBuilder.from(app, worker).setWorkerFactory(factory).build()
            assertTrue(worker.isInstance(built))
            assertEquals(ListenableWorker.Result.success(), built.startWork().get())
        }
        // The count stays at one, so neither the second daily run nor the stake run added a
        // notification.
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test fun theStakeReminderReportsANewMissOnce(): Unit = runBlocking {
        GnoChainStandIn.start()
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val key = app.graph<DeviceWallet>().create()
        GnoChainStandIn.faucet(key.address, 10_000_000)
        RealmStakeChain(app.graph<BivrRealm>()).join(key, StakePlan.Month, 5_000_000)
        // 29 × 3_600 = 104_400 s. The body expected below, "0.25", matches 5 % of 5_000_000, which
        // is 250_000.
        GnoChainStandIn.advance(29 * 3_600) // past the first 28-hour window: one miss, 5 % of the stake

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The worker runs twice; single() below holds only if the second run does not report the
        // same miss again.
        repeat(2) {
            val worker = TestListenableWorkerBuilder<StakeReminderWorker>(app)
                .setWorkerFactory(app.workManagerConfiguration.workerFactory).build()
            assertEquals(ListenableWorker.Result.success(), worker.doWork())
        }
        val posted = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.stake_missed_notif_title), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.stake_missed_notif_body, "0.25"), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("stake_high", posted.channelId)
    }

    @Test fun cardsAndTopicsComeFromTheStandInAndTheCacheIsSynced(): Unit = runBlocking {
        PostgrestStandIn.ensureStarted()
        val cards = app.graph<CardRepository>()
        val dao = app.graph<BivrDatabase>().cardCacheDao()
        val topics = app.graph<TopicRepository>()

        // As MainActivity starts it: a full pull fills the card cache, then the topics are read.
        app.contentPrefetcher.prefetch()
        // prefetch is not awaited here; the test polls until topics() returns all 5 topics.
        await("the prefetch") { topics.topics().takeIf { it.size == 5 } }
        // English speaker, Spanish by default: the cache holds both, so it now serves the cards.
        assertEquals("El perro está feliz.", cards.getCards().single { it.id == "c01" }.phrase)
        val fetched = dao.loadAll().associateBy { it.id }
        assertEquals(20, fetched.size)
        // Right after a full pull, a sync with no current card reports no change.
        assertFalse(cards.syncDeltas(null).isAnythingChanged)

        // A stale image version, an older translation stamp and a card the server no longer has.
        val stamped = fetched.values.first { it.id != "c01" && it.translationsStamp > 0 }
        dao.upsertAll(listOf(
            fetched.getValue("c01").copy(imageVersion = 1, translationsJson = "{}"),
            stamped.copy(translationsStamp = stamped.translationsStamp - 1, translationsJson = "{}"),
            stamped.copy(id = "gone"),
        ))
        val sync = cards.syncDeltas(currentCardId = "c01")
        // c01, with its stale image version, and the card with the older stamp come back as
        // updated, and "gone" is reported as removed.
        assertEquals(CardRepository.SyncResult(setOf("c01", stamped.id), setOf("gone")), sync)
        // cachedAt is zeroed on both sides because refetched rows get a new cache time; everything
        // else must match the first pull.
        assertEquals(fetched.values.map { it.copy(cachedAt = 0) }.toSet(), dao.loadAll().map { it.copy(cachedAt = 0) }.toSet())

        assertEquals(listOf("travel", "food"), topics.refresh().single { it.slug == "city" }.relatedSlugs)

        // Another study language no longer matches the cache: the cards are fetched again for it,
        // and a row of a card the server no longer has is dropped.
        dao.upsertAll(listOf(stamped.copy(id = "gone")))
        // The target language changes after "gone" has been planted again; getCards must fetch the
        // German phrases and drop that row, leaving only the fetched ids.
        app.graph<LanguagePreferences>().setTarget("de")
        assertEquals("Der Hund ist glücklich.", cards.getCards().single { it.id == "c01" }.phrase)
        assertEquals(fetched.keys, dao.loadAll().map { it.id }.toSet())
    }

    @Test fun theReviewBannerFollowsAFastCleanSessionAtMostEveryTwoWeeksUntilReviewed() {
        val clock = AppClock(app)
        val review = AppReviewManager(AppReviewPreferences(app), clock)
        // Asks for a review, reads the banner, then dismisses it, so each check starts with the
        // banner hidden.
        fun askedAfter(seconds: Int, words: Int, mistakes: Int): Boolean {
            review.requestReview(seconds, words, mistakes)
            return review.showReviewBanner.value.also { review.dismissReview() }
        }
        // 120 s for 12 words is 10 s a word.
        assertFalse(askedAfter(120, 12, 0)) // 10 s a word is not fast
        assertFalse(askedAfter(60, 12, 2)) // 2 of 14 attempts wrong
        assertFalse(askedAfter(60, 0, 0))
        // 60 s for 12 words is 5 s a word, and 1 miss in 13 attempts is accepted.
        assertTrue(askedAfter(60, 12, 1))
        repeat(13) { clock.advanceOneDay() }
        assertFalse(askedAfter(60, 12, 0)) // shown 13 days ago
        // 13 + 2 = 15 days after the banner was shown, it may show again.
        repeat(2) { clock.advanceOneDay() }
        review.requestReview(60, 12, 0)
        assertTrue(review.showReviewBanner.value)
        review.markReviewed()
        assertFalse(review.showReviewBanner.value)
        repeat(15) { clock.advanceOneDay() }
        // After markReviewed the banner stays hidden even once 15 more days have passed.
        assertFalse(askedAfter(60, 12, 0))
    }
}
