/*
 * Connects an eight-table SQLite schema to Room. It creates and drops the tables, checks on every
 * open that each live table still has the expected shape, and hands out one DAO per area of data.
 * Room drives the delegate from createOpenDelegate. On a new file createAllTables runs. On an
 * older version the pre- and post-migrate hooks surround the migrations. After either,
 * onValidateSchema compares the expected shape with the live tables. The same eight table names
 * appear in the create and drop statements, the validation blocks, the invalidation tracker and
 * clearAllTables, so adding or renaming a table means editing all of these together. Every DAO is
 * built with this database object, so all of them work through the same instance.
 */
package io.evnonix.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import io.evnonix.core.database.dao.AchievementDao
import io.evnonix.core.database.dao.AchievementDao_Impl
import io.evnonix.core.database.dao.CardCacheDao
import io.evnonix.core.database.dao.CardCacheDao_Impl
import io.evnonix.core.database.dao.CardProgressDao
import io.evnonix.core.database.dao.CardProgressDao_Impl
import io.evnonix.core.database.dao.LearnerProfileDao
import io.evnonix.core.database.dao.LearnerProfileDao_Impl
import io.evnonix.core.database.dao.MiniGameProgressDao
import io.evnonix.core.database.dao.MiniGameProgressDao_Impl
import io.evnonix.core.database.dao.NotificationPreferencesDao
import io.evnonix.core.database.dao.NotificationPreferencesDao_Impl
import io.evnonix.core.database.dao.WordAttemptDao
import io.evnonix.core.database.dao.WordAttemptDao_Impl
import io.evnonix.core.database.dao.WordProgressDao
import io.evnonix.core.database.dao.WordProgressDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database class. Its DAO accessors are backed by lazily built implementations, and the
 * open delegate carries the schema version, the identity hash, the table DDL and the shape checks
 * that Room runs on each open.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BivrDatabase_Impl : BivrDatabase() {
  /**
   * Each DAO field uses Kotlin lazy in its default synchronized mode. The first call to the
   * matching accessor builds the implementation exactly once, even when threads race, and every
   * later call returns that same instance. No DAO exists until something asks for it, so building
   * the database itself creates none of them.
   */
  private val _learnerProfileDao: Lazy<LearnerProfileDao> = lazy {
    LearnerProfileDao_Impl(this)
  }

  private val _notificationPreferencesDao: Lazy<NotificationPreferencesDao> = lazy {
    NotificationPreferencesDao_Impl(this)
  }

  private val _cardCacheDao: Lazy<CardCacheDao> = lazy {
    CardCacheDao_Impl(this)
  }

  private val _miniGameProgressDao: Lazy<MiniGameProgressDao> = lazy {
    MiniGameProgressDao_Impl(this)
  }

  private val _cardProgressDao: Lazy<CardProgressDao> = lazy {
    CardProgressDao_Impl(this)
  }

  private val _wordAttemptDao: Lazy<WordAttemptDao> = lazy {
    WordAttemptDao_Impl(this)
  }

  private val _wordProgressDao: Lazy<WordProgressDao> = lazy {
    WordProgressDao_Impl(this)
  }

  private val _achievementDao: Lazy<AchievementDao> = lazy {
    AchievementDao_Impl(this)
  }

  /**
   * Room calls this to get the object that builds, migrates and validates the schema. Every
   * callback below receives the connection Room is currently opening.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 31 is the schema version. The first string is the same value createAllTables writes into
    // room_master_table. Changing one without the other makes the stored hash disagree with the
    // delegate.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(31,
        "43ff378654db94f9d02a0ce78d80ce2f", "4853039c240c7fa82ecb9f66c4fc7ea3") {
      // Every statement uses IF NOT EXISTS, so running this against a file that already has some
      // of these tables leaves those tables and their rows as they are instead of failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `learner_profile` (`id` INTEGER NOT NULL, `cefrLevel` TEXT NOT NULL, `currentTopicSlug` TEXT NOT NULL, `recentTopicSlugs` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_preferences` (`id` INTEGER NOT NULL, `activeFromHour` INTEGER NOT NULL, `activeToHour` INTEGER NOT NULL, `intensity` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // In cards_cache only imageVersion, topic and level may be null. The rest, including both
        // JSON text columns and the translationsStamp and cachedAt numbers, are NOT NULL, and
        // onValidateSchema expects exactly that nullability.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cards_cache` (`id` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `imageVersion` INTEGER, `topic` TEXT, `level` TEXT, `anchorsJson` TEXT NOT NULL, `translationsJson` TEXT NOT NULL, `translationsStamp` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `minigame_progress` (`id` INTEGER NOT NULL, `totalPoints` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `totalAttempts` INTEGER NOT NULL, `totalCorrect` INTEGER NOT NULL, `currentCardId` TEXT, `currentKeywordIndex` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `card_progress` (`cardId` TEXT NOT NULL, `status` TEXT NOT NULL, `pointsEarned` INTEGER NOT NULL, `keywordsCleared` INTEGER NOT NULL, `totalKeywords` INTEGER NOT NULL, `startedAt` INTEGER NOT NULL, `completedAt` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`cardId`))")
        // word_attempts is the only table whose key is AUTOINCREMENT. SQLite assigns each new row
        // an id larger than any used before, so an id from a deleted attempt is never handed out
        // again. Every other table takes its key from the caller.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `word_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cardId` TEXT NOT NULL, `keyword` TEXT NOT NULL, `keywordPos` TEXT, `phase` TEXT NOT NULL, `outcome` TEXT NOT NULL, `attemptedWord` TEXT, `missesBeforeSolve` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `solveMs` INTEGER NOT NULL, `cefrLevel` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `word_progress` (`word` TEXT NOT NULL, `translation` TEXT, `pos` TEXT, `status` TEXT NOT NULL, `correctCount` INTEGER NOT NULL, `wrongCount` INTEGER NOT NULL, `firstLearnedAt` INTEGER, `lastSeenAt` INTEGER NOT NULL, `avgSolveMs` INTEGER NOT NULL, PRIMARY KEY(`word`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `achievements` (`id` TEXT NOT NULL, `unlockedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The master table is created after the entity tables and holds the identity hash that
        // ties this file to the schema above.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps a single master row. Running this again
        // overwrites the hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43ff378654db94f9d02a0ce78d80ce2f')")
      }

      // Drops only the eight entity tables and leaves room_master_table alone. No table declares a
      // foreign key, so the drop order carries no dependency and any order would succeed.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `learner_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_preferences`")
        connection.execSQL("DROP TABLE IF EXISTS `cards_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `minigame_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `card_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `word_attempts`")
        connection.execSQL("DROP TABLE IF EXISTS `word_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `achievements`")
      }

      // Nothing runs after the tables are first created, so every table starts with no rows.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up change tracking on the connection just opened, so that writes to the tables
        // listed in createInvalidationTracker can reach observers.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. It removes Room's FTS sync triggers from the connection so
      // none of them fire while a migration rewrites tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No cleanup runs after migrations. The shape checks in onValidateSchema still follow.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in a fixed order, builds the expected TableInfo, reads the live one, and
      // returns at the first mismatch. A report therefore names one table, even when several
      // differ. For example, if both card_progress and achievements were off, only card_progress
      // would appear.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsLearnerProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are the name, the declared type, the not-null flag, the position in
        // the primary key (1 for the single key column, 0 for all others), the default value (none
        // for any column here), and the origin marker. They must mirror the learner_profile DDL in
        // createAllTables.
        _columnsLearnerProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLearnerProfile.put("cefrLevel", TableInfo.Column("cefrLevel", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLearnerProfile.put("currentTopicSlug", TableInfo.Column("currentTopicSlug", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearnerProfile.put("recentTopicSlugs", TableInfo.Column("recentTopicSlugs", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty for every table. No foreign keys or indices are expected, so a live
        // table that gained either would fail the comparison.
        val _foreignKeysLearnerProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLearnerProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLearnerProfile: TableInfo = TableInfo("learner_profile", _columnsLearnerProfile,
            _foreignKeysLearnerProfile, _indicesLearnerProfile)
        // Reads the table's actual shape from the connection being opened, so the check compares
        // against the file on disk, not against the DDL strings above.
        val _existingLearnerProfile: TableInfo = read(connection, "learner_profile")
        // The comparison covers the table name, every expected column with its type, nullability
        // and key position, and the foreign-key and index sets.
        if (!_infoLearnerProfile.equals(_existingLearnerProfile)) {
          // The failure text is the table name and entity class, a line "Expected:", the expected
          // shape, a blank line, "Found:" and the live shape. trimMargin strips each line up to
          // and including its "|", so the text begins directly with "learner_profile(".
          return RoomOpenDelegate.ValidationResult(false,
              """
              |learner_profile(io.evnonix.core.database.entities.LearnerProfileEntity).
              | Expected:
              |""".trimMargin() + _infoLearnerProfile + """
              |
              | Found:
              |""".trimMargin() + _existingLearnerProfile)
        }
        // notification_preferences has an INTEGER key and three required columns: two INTEGER hour
        // bounds and one TEXT intensity, matching its CREATE statement.
        val _columnsNotificationPreferences: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationPreferences.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationPreferences.put("activeFromHour",
            TableInfo.Column("activeFromHour", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationPreferences.put("activeToHour", TableInfo.Column("activeToHour",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationPreferences.put("intensity", TableInfo.Column("intensity", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationPreferences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationPreferences: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationPreferences: TableInfo = TableInfo("notification_preferences",
            _columnsNotificationPreferences, _foreignKeysNotificationPreferences,
            _indicesNotificationPreferences)
        val _existingNotificationPreferences: TableInfo = read(connection,
            "notification_preferences")
        if (!_infoNotificationPreferences.equals(_existingNotificationPreferences)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |notification_preferences(io.evnonix.core.database.entities.NotificationPreferencesEntity).
              | Expected:
              |""".trimMargin() + _infoNotificationPreferences + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationPreferences)
        }
        // cards_cache is keyed by a TEXT id. Consider a live file where imageVersion was declared
        // NOT NULL. Its read column would carry notNull true against the expected false, the
        // comparison would fail, and opening would report cards_cache.
        val _columnsCardCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCardCache.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("imageVersion", TableInfo.Column("imageVersion", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("topic", TableInfo.Column("topic", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("level", TableInfo.Column("level", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("anchorsJson", TableInfo.Column("anchorsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("translationsJson", TableInfo.Column("translationsJson", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("translationsStamp", TableInfo.Column("translationsStamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCardCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCardCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCardCache: TableInfo = TableInfo("cards_cache", _columnsCardCache,
            _foreignKeysCardCache, _indicesCardCache)
        val _existingCardCache: TableInfo = read(connection, "cards_cache")
        if (!_infoCardCache.equals(_existingCardCache)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cards_cache(io.evnonix.core.database.entities.CardCacheEntity).
              | Expected:
              |""".trimMargin() + _infoCardCache + """
              |
              | Found:
              |""".trimMargin() + _existingCardCache)
        }
        // In minigame_progress only currentCardId may be null. The counters, currentKeywordIndex
        // and updatedAt are all expected NOT NULL.
        val _columnsMiniGameProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMiniGameProgress.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("totalPoints", TableInfo.Column("totalPoints", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("totalAttempts", TableInfo.Column("totalAttempts", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("totalCorrect", TableInfo.Column("totalCorrect", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("currentCardId", TableInfo.Column("currentCardId", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("currentKeywordIndex",
            TableInfo.Column("currentKeywordIndex", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMiniGameProgress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMiniGameProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMiniGameProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMiniGameProgress: TableInfo = TableInfo("minigame_progress",
            _columnsMiniGameProgress, _foreignKeysMiniGameProgress, _indicesMiniGameProgress)
        val _existingMiniGameProgress: TableInfo = read(connection, "minigame_progress")
        if (!_infoMiniGameProgress.equals(_existingMiniGameProgress)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |minigame_progress(io.evnonix.core.database.entities.MiniGameProgressEntity).
              | Expected:
              |""".trimMargin() + _infoMiniGameProgress + """
              |
              | Found:
              |""".trimMargin() + _existingMiniGameProgress)
        }
        // card_progress is keyed by the TEXT cardId rather than a numeric id. completedAt is its
        // only nullable column, so a row can exist before the card is completed.
        val _columnsCardProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCardProgress.put("cardId", TableInfo.Column("cardId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("pointsEarned", TableInfo.Column("pointsEarned", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("keywordsCleared", TableInfo.Column("keywordsCleared", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("totalKeywords", TableInfo.Column("totalKeywords", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCardProgress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCardProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCardProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCardProgress: TableInfo = TableInfo("card_progress", _columnsCardProgress,
            _foreignKeysCardProgress, _indicesCardProgress)
        val _existingCardProgress: TableInfo = read(connection, "card_progress")
        if (!_infoCardProgress.equals(_existingCardProgress)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |card_progress(io.evnonix.core.database.entities.CardProgressEntity).
              | Expected:
              |""".trimMargin() + _infoCardProgress + """
              |
              | Found:
              |""".trimMargin() + _existingCardProgress)
        }
        // word_attempts expects id as the INTEGER key column at position 1. keywordPos,
        // attemptedWord and cefrLevel are its only columns allowed to be null.
        val _columnsWordAttempts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWordAttempts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("cardId", TableInfo.Column("cardId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("keywordPos", TableInfo.Column("keywordPos", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("phase", TableInfo.Column("phase", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("outcome", TableInfo.Column("outcome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("attemptedWord", TableInfo.Column("attemptedWord", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("missesBeforeSolve",
            TableInfo.Column("missesBeforeSolve", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("solveMs", TableInfo.Column("solveMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordAttempts.put("cefrLevel", TableInfo.Column("cefrLevel", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWordAttempts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWordAttempts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWordAttempts: TableInfo = TableInfo("word_attempts", _columnsWordAttempts,
            _foreignKeysWordAttempts, _indicesWordAttempts)
        val _existingWordAttempts: TableInfo = read(connection, "word_attempts")
        if (!_infoWordAttempts.equals(_existingWordAttempts)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |word_attempts(io.evnonix.core.database.entities.WordAttemptEntity).
              | Expected:
              |""".trimMargin() + _infoWordAttempts + """
              |
              | Found:
              |""".trimMargin() + _existingWordAttempts)
        }
        // word_progress is keyed by the TEXT word itself, so each word has at most one row.
        // translation, pos and firstLearnedAt may be null, and the counters, lastSeenAt and
        // avgSolveMs may not.
        val _columnsWordProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWordProgress.put("word", TableInfo.Column("word", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("translation", TableInfo.Column("translation", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("pos", TableInfo.Column("pos", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("correctCount", TableInfo.Column("correctCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("wrongCount", TableInfo.Column("wrongCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("firstLearnedAt", TableInfo.Column("firstLearnedAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("lastSeenAt", TableInfo.Column("lastSeenAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWordProgress.put("avgSolveMs", TableInfo.Column("avgSolveMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWordProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWordProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWordProgress: TableInfo = TableInfo("word_progress", _columnsWordProgress,
            _foreignKeysWordProgress, _indicesWordProgress)
        val _existingWordProgress: TableInfo = read(connection, "word_progress")
        if (!_infoWordProgress.equals(_existingWordProgress)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |word_progress(io.evnonix.core.database.entities.WordProgressEntity).
              | Expected:
              |""".trimMargin() + _infoWordProgress + """
              |
              | Found:
              |""".trimMargin() + _existingWordProgress)
        }
        // achievements holds just a TEXT id key and a required unlockedAt number.
        val _columnsAchievements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAchievements.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAchievements.put("unlockedAt", TableInfo.Column("unlockedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAchievements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAchievements: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAchievements: TableInfo = TableInfo("achievements", _columnsAchievements,
            _foreignKeysAchievements, _indicesAchievements)
        val _existingAchievements: TableInfo = read(connection, "achievements")
        if (!_infoAchievements.equals(_existingAchievements)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |achievements(io.evnonix.core.database.entities.AchievementEntity).
              | Expected:
              |""".trimMargin() + _infoAchievements + """
              |
              | Found:
              |""".trimMargin() + _existingAchievements)
        }
        // This point is reached only when all eight tables matched exactly. The null message marks
        // success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // A new delegate object is created on every call to this method.
    return _openDelegate
  }

  /**
   * Builds the tracker that decides which table writes notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty: no FTS shadow tables and no views need mapping to base tables, so only
    // the eight named tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // A table missing from this list would not notify observers of writes. Queries watching it
    // would keep showing old results.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "learner_profile",
        "notification_preferences", "cards_cache", "minigame_progress", "card_progress",
        "word_attempts", "word_progress", "achievements")
  }

  /**
   * Empties all eight tables but keeps their definitions. The false flag says no foreign keys need
   * handling, which matches the empty foreign-key sets checked in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "learner_profile", "notification_preferences", "cards_cache",
        "minigame_progress", "card_progress", "word_attempts", "word_progress", "achievements")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Maps each DAO interface to the converter classes its implementation reports needing, so Room
    // can check those converters against the ones supplied to the database.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LearnerProfileDao::class, LearnerProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationPreferencesDao::class,
        NotificationPreferencesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CardCacheDao::class, CardCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MiniGameProgressDao::class,
        MiniGameProgressDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CardProgressDao::class, CardProgressDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WordAttemptDao::class, WordAttemptDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WordProgressDao::class, WordProgressDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AchievementDao::class, AchievementDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No table change relies on an automatic-migration spec, so the returned set is always empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Ignores the specs it is given and always returns an empty list, so this class adds no
       * automatic migration for any version step.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value builds the DAO on the first call and returns the cached instance after that. The
   * other accessors below behave the same way.
   */
  public override fun learnerProfileDao(): LearnerProfileDao = _learnerProfileDao.value

  public override fun notificationPreferencesDao(): NotificationPreferencesDao =
      _notificationPreferencesDao.value

  public override fun cardCacheDao(): CardCacheDao = _cardCacheDao.value

  public override fun miniGameProgressDao(): MiniGameProgressDao = _miniGameProgressDao.value

  public override fun cardProgressDao(): CardProgressDao = _cardProgressDao.value

  public override fun wordAttemptDao(): WordAttemptDao = _wordAttemptDao.value

  public override fun wordProgressDao(): WordProgressDao = _wordProgressDao.value

  public override fun achievementDao(): AchievementDao = _achievementDao.value
}
