/*
 * Runs AchievementDao's queries on the achievements table through Room's connection API, in the
 * form Room's processor gives: an INSERT OR IGNORE adapter built once for insertAll, reads that map
 * columns by name, a Flow that re-queries on every write to the table, and clear.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.AchievementEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AchievementDao_Impl(
  __db: RoomDatabase,
) : AchievementDao {
  /**
   * The database given to the constructor; each method gets its connection from it through
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by each insertAll call, so the INSERT text and its bindings are
   * not rebuilt per call.
   */
  private val __insertAdapterOfAchievementEntity: EntityInsertAdapter<AchievementEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfAchievementEntity = object : EntityInsertAdapter<AchievementEntity>() {
      // OR IGNORE leaves an existing row as it is, so the first unlockedAt of an id stays.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `achievements` (`id`,`unlockedAt`) VALUES (?,?)"

      // Placeholders are 1-based and follow the column list in createQuery: 1 is id, 2 is
      // unlockedAt. Reordering one side without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AchievementEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.unlockedAt)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside one transaction, so a list of rows goes in as one
   * unit; an empty list writes nothing.
   */
  public override suspend fun insertAll(rows: List<AchievementEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAchievementEntity.insert(_connection, rows)
  }

  public override fun observe(): Flow<List<AchievementEntity>> {
    val _sql: String = "SELECT * FROM achievements"
    // The table array names what the Flow watches: it emits the list when collected, and again
    // after each write to achievements, such as insertAll or clear.
    return createFlow(__db, false, arrayOf("achievements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before stepping, so SELECT * may return its columns
        // in any order; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUnlockedAt: Int = getColumnIndexOrThrow(_stmt, "unlockedAt")
        val _result: MutableList<AchievementEntity> = mutableListOf()
        // step() yields one row per call and false after the last, so an empty table gives an
        // empty list.
        while (_stmt.step()) {
          val _item: AchievementEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUnlockedAt: Long
          _tmpUnlockedAt = _stmt.getLong(_columnIndexOfUnlockedAt)
          _item = AchievementEntity(_tmpId,_tmpUnlockedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadAll(): List<AchievementEntity> {
    val _sql: String = "SELECT * FROM achievements"
    // Read-only and outside a transaction; it returns a one-time snapshot, where observe keeps
    // emitting.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUnlockedAt: Int = getColumnIndexOrThrow(_stmt, "unlockedAt")
        val _result: MutableList<AchievementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AchievementEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUnlockedAt: Long
          _tmpUnlockedAt = _stmt.getLong(_columnIndexOfUnlockedAt)
          _item = AchievementEntity(_tmpId,_tmpUnlockedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A DELETE with no WHERE removes every row, as a write inside one transaction.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM achievements"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because both columns are bound and read as plain text and Long, with no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
