/*
 * Stores one row of notification settings, made of two hour values and an intensity string, in the
 * notification_preferences table through Room. Three statement adapters are built once in init and
 * reused on every call: insert-or-ignore for first-time seeding, insert-or-replace for full
 * overwrites, and update-by-id for changing an existing row. Every write runs on a writable
 * connection inside a transaction. load reads on a read-only connection and only ever looks at the
 * row whose id is 1.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.NotificationPreferencesEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class NotificationPreferencesDao_Impl(
  private val db: RoomDatabase,
) : NotificationPreferencesDao {
  /**
   * When a row with the same id already exists, this insert is skipped and the existing row stays
   * unchanged.
   */
  private val insertIgnoreAdapter: EntityInsertAdapter<NotificationPreferencesEntity>

  /**
   * On an id conflict SQLite deletes the old row and inserts this one, so every column is
   * overwritten; with no conflict it acts as a plain insert.
   */
  private val insertReplaceAdapter: EntityInsertAdapter<NotificationPreferencesEntity>

  /**
   * Rewrites every column of the row whose id equals entity.id; if no row has that id, nothing
   * changes and no row is created.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<NotificationPreferencesEntity>
  init {
    this.insertIgnoreAdapter = object : EntityInsertAdapter<NotificationPreferencesEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `notification_preferences` (`id`,`activeFromHour`,`activeToHour`,`intensity`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationPreferencesEntity) {
        // Placeholder order must match the column list in createQuery. The Int hours are widened
        // to Long for SQLite's 64-bit integer binding, so an hour of 22 is stored as 22.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.activeFromHour.toLong())
        statement.bindLong(3, entity.activeToHour.toLong())
        statement.bindText(4, entity.intensity)
      }
    }
    this.insertReplaceAdapter = object : EntityInsertAdapter<NotificationPreferencesEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification_preferences` (`id`,`activeFromHour`,`activeToHour`,`intensity`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationPreferencesEntity) {
        // The binding order is the same as in the ignore adapter because both statements list the
        // same four columns.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.activeFromHour.toLong())
        statement.bindLong(3, entity.activeToHour.toLong())
        statement.bindText(4, entity.intensity)
      }
    }
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<NotificationPreferencesEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `notification_preferences` SET `id` = ?,`activeFromHour` = ?,`activeToHour` = ?,`intensity` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationPreferencesEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.activeFromHour.toLong())
        statement.bindLong(3, entity.activeToHour.toLong())
        statement.bindText(4, entity.intensity)
        // The fifth placeholder repeats the id for the WHERE clause, so the row is found by the
        // same id it is set to.
        statement.bindLong(5, entity.id)
      }
    }
  }

  /**
   * Writes only when no row with this id exists, so repeated calls keep the first stored values.
   */
  public override suspend fun seedIfAbsent(entity: NotificationPreferencesEntity) {
    return performSuspending(db, false, true) { _connection ->
      insertIgnoreAdapter.insert(_connection, entity)
    }
  }

  public override suspend fun upsert(entity: NotificationPreferencesEntity) {
    return performSuspending(db, false, true) { _connection ->
      insertReplaceAdapter.insert(_connection, entity)
    }
  }

  /**
   * Unlike upsert, this never inserts: the entity must already be stored under its id for the
   * change to take effect.
   */
  public override suspend fun update(entity: NotificationPreferencesEntity) {
    return performSuspending(db, false, true) { _connection ->
      updateAdapter.handle(_connection, entity)
    }
  }

  public override suspend fun load(): NotificationPreferencesEntity? {
    // The id is fixed at 1, so rows stored under any other id are never returned here; LIMIT 1
    // stops after the first match.
    val _sql: String = "SELECT * FROM notification_preferences WHERE id = 1 LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * fixes no order in the query text; a
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActiveFromHour: Int = getColumnIndexOrThrow(_stmt, "activeFromHour")
        val _columnIndexOfActiveToHour: Int = getColumnIndexOrThrow(_stmt, "activeToHour")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _result: NotificationPreferencesEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpActiveFromHour: Int
          // The hour is stored as a 64-bit integer and narrowed back to Int with toInt().
          _tmpActiveFromHour = _stmt.getLong(_columnIndexOfActiveFromHour).toInt()
          val _tmpActiveToHour: Int
          _tmpActiveToHour = _stmt.getLong(_columnIndexOfActiveToHour).toInt()
          val _tmpIntensity: String
          _tmpIntensity = _stmt.getText(_columnIndexOfIntensity)
          _result =
              NotificationPreferencesEntity(_tmpId,_tmpActiveFromHour,_tmpActiveToHour,_tmpIntensity)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing the statement in finally releases it even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to Long, Int or String, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
