/*
 * Runs CardCacheDao's queries on the cards_cache table through Room's connection API, in the form
 * Room's processor gives: one INSERT OR REPLACE adapter built once for upsert and upsertAll, reads
 * that map columns by name (imageVersion, topic and level are the nullable columns), and a delete
 * whose IN list gets one bound placeholder per id.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.CardCacheEntity

import kotlin.collections.Collection
import kotlin.reflect.KClass
import kotlin.text.StringBuilder

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CardCacheDao_Impl(
  __db: RoomDatabase,
) : CardCacheDao {
  /**
   * The database given to the constructor; each method gets its connection from it through
   * performSuspending.
   */
  private val __db: RoomDatabase

  /**
   * One adapter, built once in init, serves both upsert and upsertAll, so they write the same
   * statement with the same bindings.
   */
  private val __insertAdapterOfCardCacheEntity: EntityInsertAdapter<CardCacheEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCardCacheEntity = object : EntityInsertAdapter<CardCacheEntity>() {
      // OR REPLACE replaces a row whose id is already stored as a whole: all nine columns come
      // from the new entity, so a null imageVersion, topic or level in it overwrites a stored
      // value.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cards_cache` (`id`,`imageUrl`,`imageVersion`,`topic`,`level`,`anchorsJson`,`translationsJson`,`translationsStamp`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers 1 to 9 follow the column list in createQuery: id, imageUrl,
      // imageVersion, topic, level, anchorsJson, translationsJson, translationsStamp, cachedAt. A
      // column added to one needs the same position in the other.
      protected override fun bind(statement: SQLiteStatement, entity: CardCacheEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.imageUrl)
        // The three nullable columns are bound as SQL NULL when the field is null and as the value
        // otherwise; the other six are bound directly.
        val _tmpImageVersion: Long? = entity.imageVersion
        if (_tmpImageVersion == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpImageVersion)
        }
        val _tmpTopic: String? = entity.topic
        if (_tmpTopic == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTopic)
        }
        val _tmpLevel: String? = entity.level
        if (_tmpLevel == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpLevel)
        }
        statement.bindText(6, entity.anchorsJson)
        statement.bindText(7, entity.translationsJson)
        statement.bindLong(8, entity.translationsStamp)
        statement.bindLong(9, entity.cachedAt)
      }
    }
  }

  /**
   * A single-row write inside its own transaction. Calling it in a loop opens one transaction per
   * row, where upsertAll uses one for the whole list.
   */
  public override suspend fun upsert(row: CardCacheEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCardCacheEntity.insert(_connection, row)
  }

  /**
   * All rows go in inside one transaction, and an empty list writes nothing. If two rows in the
   * list share an id, the later one stays, since each replaces what came before.
   */
  public override suspend fun upsertAll(rows: List<CardCacheEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCardCacheEntity.insert(_connection, rows)
  }

  public override suspend fun loadAll(): List<CardCacheEntity> {
    val _sql: String = "SELECT * FROM cards_cache"
    // Read-only and outside a transaction: a snapshot of the whole table with every column.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name once per query, so the mapping does not rest on the column
        // order of SELECT *; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfImageVersion: Int = getColumnIndexOrThrow(_stmt, "imageVersion")
        val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfAnchorsJson: Int = getColumnIndexOrThrow(_stmt, "anchorsJson")
        val _columnIndexOfTranslationsJson: Int = getColumnIndexOrThrow(_stmt, "translationsJson")
        val _columnIndexOfTranslationsStamp: Int = getColumnIndexOrThrow(_stmt, "translationsStamp")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        val _result: MutableList<CardCacheEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardCacheEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImageUrl: String
          _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          // isNull is checked before reading, so a stored NULL comes back as null instead of a
          // number; topic and level below follow the same pattern.
          val _tmpImageVersion: Long?
          if (_stmt.isNull(_columnIndexOfImageVersion)) {
            _tmpImageVersion = null
          } else {
            _tmpImageVersion = _stmt.getLong(_columnIndexOfImageVersion)
          }
          val _tmpTopic: String?
          if (_stmt.isNull(_columnIndexOfTopic)) {
            _tmpTopic = null
          } else {
            _tmpTopic = _stmt.getText(_columnIndexOfTopic)
          }
          val _tmpLevel: String?
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel)
          }
          val _tmpAnchorsJson: String
          _tmpAnchorsJson = _stmt.getText(_columnIndexOfAnchorsJson)
          val _tmpTranslationsJson: String
          _tmpTranslationsJson = _stmt.getText(_columnIndexOfTranslationsJson)
          val _tmpTranslationsStamp: Long
          _tmpTranslationsStamp = _stmt.getLong(_columnIndexOfTranslationsStamp)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          // The arguments are positional and must stay in the order of CardCacheEntity's
          // constructor parameters.
          _item = CardCacheEntity(_tmpId,_tmpImageUrl,_tmpImageVersion,_tmpTopic,_tmpLevel,_tmpAnchorsJson,_tmpTranslationsJson,_tmpTranslationsStamp,_tmpCachedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadVersions(): List<CardVersionRow> {
    val _sql: String = "SELECT id, imageVersion FROM cards_cache"
    // Reads only id and imageVersion. imageVersion keeps its null, so a card without a version
    // stays distinct from one with version 0.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImageVersion: Int = getColumnIndexOrThrow(_stmt, "imageVersion")
        val _result: MutableList<CardVersionRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardVersionRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImageVersion: Long?
          if (_stmt.isNull(_columnIndexOfImageVersion)) {
            _tmpImageVersion = null
          } else {
            _tmpImageVersion = _stmt.getLong(_columnIndexOfImageVersion)
          }
          _item = CardVersionRow(_tmpId,_tmpImageVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadTranslationStamps(): List<CardTranslationStampRow> {
    val _sql: String = "SELECT id, translationsStamp FROM cards_cache"
    // Reads only id and translationsStamp; the stamp column is non-null here, so it is read with
    // getLong and no null check.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTranslationsStamp: Int = getColumnIndexOrThrow(_stmt, "translationsStamp")
        val _result: MutableList<CardTranslationStampRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardTranslationStampRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTranslationsStamp: Long
          _tmpTranslationsStamp = _stmt.getLong(_columnIndexOfTranslationsStamp)
          _item = CardTranslationStampRow(_tmpId,_tmpTranslationsStamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByIds(ids: Collection<String>) {
    // One ? per id, each bound below; an empty collection gives "IN ()", which matches no row.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cards_cache WHERE id IN (")
    // The SQL is rebuilt on each call because the number of placeholders depends on ids.size; for
    // three ids the clause reads IN (?,?,?).
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as a write inside one transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Ids are bound from index 1 in the collection's iteration order, matching the
        // placeholders one to one.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE. It yields no rows, and an id with no stored row simply matches
        // nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to String, Long or their nullable forms with no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
