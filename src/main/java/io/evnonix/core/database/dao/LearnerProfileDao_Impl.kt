/*
 * Reads and writes a single learner profile row in the learner_profile table through Room's
 * connection API. The constructor builds three statement adapters once, each owning its SQL and
 * binding the entity's four fields in column order. Each suspend write method runs one adapter
 * inside a write transaction via performSuspending. Reads are pinned to the row with id 1: load
 * runs a one-off read-only query, while observe returns a Flow that Room re-queries whenever
 * learner_profile changes. Both reads map a row with the same column lookups and return null when
 * the row is absent.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.evnonix.core.database.entities.LearnerProfileEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-declaration-site", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:property-naming", "ktlint:standard:parameter-list-wrapping", "ktlint:standard:parameter-wrapping")
public class LearnerProfileDao_Impl(
    __db: RoomDatabase,
) : LearnerProfileDao {
    /**
     * Database handle shared by every adapter call, read and Flow in this class.
     */
    private val __db: RoomDatabase

    /**
     * Used by seedIfAbsent; INSERT OR IGNORE leaves an existing row with the same id untouched.
     */
    private val __insertAdapterOfLearnerProfileEntity: EntityInsertAdapter<LearnerProfileEntity>

    /**
     * Used by upsert; INSERT OR REPLACE removes a row with a clashing id before inserting, so the
     * new values win.
     */
    private val __replaceAdapterOfLearnerProfileEntity: EntityInsertAdapter<LearnerProfileEntity>

    /**
     * Used by update; it changes only a row that already exists.
     */
    private val __updateAdapterOfLearnerProfileEntity: EntityDeleteOrUpdateAdapter<LearnerProfileEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfLearnerProfileEntity = object : EntityInsertAdapter<LearnerProfileEntity>() {
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `learner_profile` (`id`,`cefrLevel`,`currentTopicSlug`,`recentTopicSlugs`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: LearnerProfileEntity) {
                // Placeholders are 1-based and follow the column list in createQuery, so
                // reordering one without the other writes values into the wrong columns.
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.cefrLevel)
                statement.bindText(3, entity.currentTopicSlug)
                statement.bindText(4, entity.recentTopicSlugs)
            }
        }
        this.__replaceAdapterOfLearnerProfileEntity = object : EntityInsertAdapter<LearnerProfileEntity>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `learner_profile` (`id`,`cefrLevel`,`currentTopicSlug`,`recentTopicSlugs`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: LearnerProfileEntity) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.cefrLevel)
                statement.bindText(3, entity.currentTopicSlug)
                statement.bindText(4, entity.recentTopicSlugs)
            }
        }
        this.__updateAdapterOfLearnerProfileEntity = object : EntityDeleteOrUpdateAdapter<LearnerProfileEntity>() {
            // The id appears both in SET and in WHERE, and bind fills both from the same field, so
            // a row's id never changes through this statement; OR ABORT makes a constraint failure
            // throw and undo the statement.
            protected override fun createQuery(): String = "UPDATE OR ABORT `learner_profile` SET `id` = ?,`cefrLevel` = ?,`currentTopicSlug` = ?,`recentTopicSlugs` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: LearnerProfileEntity) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.cefrLevel)
                statement.bindText(3, entity.currentTopicSlug)
                statement.bindText(4, entity.recentTopicSlugs)
                // The fifth placeholder feeds the WHERE clause; when no row has that id, nothing
                // is written.
                statement.bindLong(5, entity.id.toLong())
            }
        }
    }

    /**
     * Room reports -1 when the insert is ignored because the row exists, otherwise the new row id,
     * so callers can tell whether seeding happened.
     */
    public override suspend fun seedIfAbsent(entity: LearnerProfileEntity): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection -> __insertAdapterOfLearnerProfileEntity.insertAndReturnId(_connection, entity) }

    public override suspend fun upsert(entity: LearnerProfileEntity): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection -> __replaceAdapterOfLearnerProfileEntity.insert(_connection, entity) }

    /**
     * The count of changed rows from handle is discarded, so updating an absent profile completes
     * without error.
     */
    public override suspend fun update(entity: LearnerProfileEntity): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection -> __updateAdapterOfLearnerProfileEntity.handle(_connection, entity) }

    public override fun observe(): Flow<LearnerProfileEntity?> {
        val _sql: String = "SELECT * FROM learner_profile WHERE id = 1 LIMIT 1"
        // The table list tells Room which invalidations trigger a re-run of the lambda; each run
        // prepares a fresh statement.
        return createFlow(__db, false, arrayOf<String>("learner_profile")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Columns are looked up by name rather than by position, and a missing column
                // throws instead of reading the wrong field.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCefrLevel: Int = getColumnIndexOrThrow(_stmt, "cefrLevel")
                val _columnIndexOfCurrentTopicSlug: Int = getColumnIndexOrThrow(_stmt, "currentTopicSlug")
                val _columnIndexOfRecentTopicSlugs: Int = getColumnIndexOrThrow(_stmt, "recentTopicSlugs")
                val _result: LearnerProfileEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpCefrLevel: String
                    _tmpCefrLevel = _stmt.getText(_columnIndexOfCefrLevel)
                    val _tmpCurrentTopicSlug: String
                    _tmpCurrentTopicSlug = _stmt.getText(_columnIndexOfCurrentTopicSlug)
                    val _tmpRecentTopicSlugs: String
                    _tmpRecentTopicSlugs = _stmt.getText(_columnIndexOfRecentTopicSlugs)
                    _result = LearnerProfileEntity(id = _tmpId,cefrLevel = _tmpCefrLevel,currentTopicSlug = _tmpCurrentTopicSlug,recentTopicSlugs = _tmpRecentTopicSlugs)
                } else {
                    // step() returning false means there is no row with id 1 yet, which the Flow
                    // emits as null.
                    _result = null
                }
                return@createFlow _result
            } finally {
                // Closing in finally releases the statement even when a lookup or read throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun load(): LearnerProfileEntity? {
        val _sql: String = "SELECT * FROM learner_profile WHERE id = 1 LIMIT 1"
        // Runs read-only without a transaction, since a single SELECT needs no atomic grouping.
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCefrLevel: Int = getColumnIndexOrThrow(_stmt, "cefrLevel")
                val _columnIndexOfCurrentTopicSlug: Int = getColumnIndexOrThrow(_stmt, "currentTopicSlug")
                val _columnIndexOfRecentTopicSlugs: Int = getColumnIndexOrThrow(_stmt, "recentTopicSlugs")
                val _result: LearnerProfileEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpCefrLevel: String
                    _tmpCefrLevel = _stmt.getText(_columnIndexOfCefrLevel)
                    val _tmpCurrentTopicSlug: String
                    _tmpCurrentTopicSlug = _stmt.getText(_columnIndexOfCurrentTopicSlug)
                    val _tmpRecentTopicSlugs: String
                    _tmpRecentTopicSlugs = _stmt.getText(_columnIndexOfRecentTopicSlugs)
                    _result = LearnerProfileEntity(id = _tmpId,cefrLevel = _tmpCefrLevel,currentTopicSlug = _tmpCurrentTopicSlug,recentTopicSlugs = _tmpRecentTopicSlugs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty because every column maps directly to a Long or String, with no type converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
