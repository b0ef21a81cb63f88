/*
 * Wires the Room database into the Hilt singleton graph. One BivrDatabase is built from the
 * application context against the file bivr.db. Every DAO is then obtained from that shared
 * instance, so all DAOs read and write the same database.
 */
package io.evnonix.core.database.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.evnonix.core.database.BivrDatabase
import io.evnonix.core.database.dao.AchievementDao
import io.evnonix.core.database.dao.CardCacheDao
import io.evnonix.core.database.dao.CardProgressDao
import io.evnonix.core.database.dao.LearnerProfileDao
import io.evnonix.core.database.dao.MiniGameProgressDao
import io.evnonix.core.database.dao.NotificationPreferencesDao
import io.evnonix.core.database.dao.WordAttemptDao
import io.evnonix.core.database.dao.WordProgressDao
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): BivrDatabase = Room.databaseBuilder(
        context,
        BivrDatabase::class.java,
        "bivr.db",
    )
        .fallbackToDestructiveMigration(true)
        .build()

    /**
     * DAO providers are unscoped: each injection asks the singleton database for its DAO, so every
     * DAO works on the same underlying database without needing a scope of its own.
     */
    @Provides
    fun provideLearnerProfileDao(db: BivrDatabase): LearnerProfileDao = db.learnerProfileDao()

    @Provides
    fun provideNotificationPreferencesDao(db: BivrDatabase): NotificationPreferencesDao =
        db.notificationPreferencesDao()

    @Provides
    fun provideCardCacheDao(db: BivrDatabase): CardCacheDao = db.cardCacheDao()

    @Provides
    fun provideMiniGameProgressDao(db: BivrDatabase): MiniGameProgressDao =
        db.miniGameProgressDao()

    @Provides
    fun provideCardProgressDao(db: BivrDatabase): CardProgressDao =
        db.cardProgressDao()

    @Provides
    fun provideWordAttemptDao(db: BivrDatabase): WordAttemptDao =
        db.wordAttemptDao()

    @Provides
    fun provideWordProgressDao(db: BivrDatabase): WordProgressDao =
        db.wordProgressDao()

    @Provides
    fun provideAchievementDao(db: BivrDatabase): AchievementDao =
        db.achievementDao()
}
