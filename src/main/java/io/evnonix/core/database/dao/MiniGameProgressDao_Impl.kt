/*
 * Stores and reads mini-game progress rows in minigame_progress through Room's connection API. One
 * replace-style insert adapter, built in the constructor, backs upsert. get and observe run the
 * same SELECT by id, with observe wrapped in a Flow that re-queries on every change to the table,
 * and clear deletes all rows. Int values are widened to Long when bound and narrowed back with
 * toInt when read; currentCardId is the only nullable column and round-trips as SQL NULL. Writes
 * run in a write transaction, reads without one.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.evnonix.core.database.entities.MiniGameProgressEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-declaration-site", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:property-naming", "ktlint:standard:parameter-list-wrapping", "ktlint:standard:parameter-wrapping")
public class MiniGameProgressDao_Impl(
    __db: RoomDatabase,
) : MiniGameProgressDao {
    /**
     * Database handle used by the adapter, both queries, the Flow and clear.
     */
    private val __db: RoomDatabase

    /**
     * Built once and reused for every upsert call.
     */
    private val __insertAdapterOfMiniGameProgressEntity: EntityInsertAdapter<MiniGameProgressEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfMiniGameProgressEntity = object : EntityInsertAdapter<MiniGameProgressEntity>() {
            // INSERT OR REPLACE makes upsert overwrite any row with the same id in one statement,
            // so there is no separate update path.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `minigame_progress` (`id`,`totalPoints`,`rating`,`totalAttempts`,`totalCorrect`,`currentCardId`,`currentKeywordIndex`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: MiniGameProgressEntity) {
                // Bind order must match the eight columns listed in createQuery.
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.totalPoints.toLong())
                statement.bindLong(3, entity.rating.toLong())
                statement.bindLong(4, entity.totalAttempts.toLong())
                statement.bindLong(5, entity.totalCorrect.toLong())
                // Copied to a local so the null check and the bind use the same value; a null card
                // id is written as SQL NULL rather than as text.
                val _tmpCurrentCardId: String? = entity.currentCardId
                if (_tmpCurrentCardId == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpCurrentCardId)
                }
                statement.bindLong(7, entity.currentKeywordIndex.toLong())
                // updatedAt is already a Long, so it is bound without conversion.
                statement.bindLong(8, entity.updatedAt)
            }
        }
    }

    /**
     * The replacement runs inside a transaction, so a failed bind or write leaves the old row in
     * place.
     */
    public override suspend fun upsert(row: MiniGameProgressEntity): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection -> __insertAdapterOfMiniGameProgressEntity.insert(_connection, row) }

    public override suspend fun get(id: Int): MiniGameProgressEntity? {
        val _sql: String = "SELECT * FROM minigame_progress WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The single ? placeholder is index 1.
                var _argIndex: Int = 1
                // The id parameter is bound here, so callers relying on the interface default of 1
                // query the single progress row.
                _stmt.bindLong(_argIndex, id.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTotalPoints: Int = getColumnIndexOrThrow(_stmt, "totalPoints")
                val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
                val _columnIndexOfTotalAttempts: Int = getColumnIndexOrThrow(_stmt, "totalAttempts")
                val _columnIndexOfTotalCorrect: Int = getColumnIndexOrThrow(_stmt, "totalCorrect")
                val _columnIndexOfCurrentCardId: Int = getColumnIndexOrThrow(_stmt, "currentCardId")
                val _columnIndexOfCurrentKeywordIndex: Int = getColumnIndexOrThrow(_stmt, "currentKeywordIndex")
                // Indexes are resolved by name, so a schema with reordered columns still maps
                // correctly, and a missing column throws.
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MiniGameProgressEntity?
                if (_stmt.step()) {
                    val _tmpId: Int
                    // Values were written from Int fields, so toInt returns them unchanged; for
                    // example 42 is stored as 42L and read back as 42.
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpTotalPoints: Int
                    _tmpTotalPoints = _stmt.getLong(_columnIndexOfTotalPoints).toInt()
                    val _tmpRating: Int
                    _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
                    val _tmpTotalAttempts: Int
                    _tmpTotalAttempts = _stmt.getLong(_columnIndexOfTotalAttempts).toInt()
                    val _tmpTotalCorrect: Int
                    _tmpTotalCorrect = _stmt.getLong(_columnIndexOfTotalCorrect).toInt()
                    val _tmpCurrentCardId: String?
                    if (_stmt.isNull(_columnIndexOfCurrentCardId)) {
                        _tmpCurrentCardId = null
                    } else {
                        _tmpCurrentCardId = _stmt.getText(_columnIndexOfCurrentCardId)
                    }
                    val _tmpCurrentKeywordIndex: Int
                    _tmpCurrentKeywordIndex = _stmt.getLong(_columnIndexOfCurrentKeywordIndex).toInt()
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result = MiniGameProgressEntity(id = _tmpId,totalPoints = _tmpTotalPoints,rating = _tmpRating,totalAttempts = _tmpTotalAttempts,totalCorrect = _tmpTotalCorrect,currentCardId = _tmpCurrentCardId,currentKeywordIndex = _tmpCurrentKeywordIndex,updatedAt = _tmpUpdatedAt)
                } else {
                    // No row for this id yields null, for example before the first upsert or after
                    // clear.
                    _result = null
                }
                _result
            } finally {
                // Closed in finally so the prepared statement is released on both success and
                // exceptions.
                _stmt.close()
            }
        }
    }

    public override fun observe(id: Int): Flow<MiniGameProgressEntity?> {
        val _sql: String = "SELECT * FROM minigame_progress WHERE id = ?"
        // Room re-runs this lambda whenever minigame_progress is written, including writes to
        // other ids, and the Flow emits the fresh result each time.
        return createFlow(__db, false, arrayOf<String>("minigame_progress")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The id captured by observe is bound again on every re-run.
                _stmt.bindLong(_argIndex, id.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTotalPoints: Int = getColumnIndexOrThrow(_stmt, "totalPoints")
                val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
                val _columnIndexOfTotalAttempts: Int = getColumnIndexOrThrow(_stmt, "totalAttempts")
                val _columnIndexOfTotalCorrect: Int = getColumnIndexOrThrow(_stmt, "totalCorrect")
                val _columnIndexOfCurrentCardId: Int = getColumnIndexOrThrow(_stmt, "currentCardId")
                val _columnIndexOfCurrentKeywordIndex: Int = getColumnIndexOrThrow(_stmt, "currentKeywordIndex")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MiniGameProgressEntity?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpTotalPoints: Int
                    _tmpTotalPoints = _stmt.getLong(_columnIndexOfTotalPoints).toInt()
                    val _tmpRating: Int
                    _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
                    val _tmpTotalAttempts: Int
                    _tmpTotalAttempts = _stmt.getLong(_columnIndexOfTotalAttempts).toInt()
                    val _tmpTotalCorrect: Int
                    _tmpTotalCorrect = _stmt.getLong(_columnIndexOfTotalCorrect).toInt()
                    val _tmpCurrentCardId: String?
                    if (_stmt.isNull(_columnIndexOfCurrentCardId)) {
                        _tmpCurrentCardId = null
                    } else {
                        _tmpCurrentCardId = _stmt.getText(_columnIndexOfCurrentCardId)
                    }
                    val _tmpCurrentKeywordIndex: Int
                    _tmpCurrentKeywordIndex = _stmt.getLong(_columnIndexOfCurrentKeywordIndex).toInt()
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result = MiniGameProgressEntity(id = _tmpId,totalPoints = _tmpTotalPoints,rating = _tmpRating,totalAttempts = _tmpTotalAttempts,totalCorrect = _tmpTotalCorrect,currentCardId = _tmpCurrentCardId,currentKeywordIndex = _tmpCurrentKeywordIndex,updatedAt = _tmpUpdatedAt)
                } else {
                    // Emits null while the requested row is missing, so collectors must handle
                    // absence.
                    _result = null
                }
                return@createFlow _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun clear() {
        val _sql: String = "DELETE FROM minigame_progress"
        // The positional arguments request a write (not read-only) inside a transaction, matching
        // upsert.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A DELETE yields no rows, so one step() executes it fully; its Boolean result is
                // not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed, since every column is an integer or text.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
