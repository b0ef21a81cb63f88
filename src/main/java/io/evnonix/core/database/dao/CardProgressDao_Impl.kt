package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.CardProgressEntity


import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CardProgressDao_Impl(
  __db: RoomDatabase,
) : CardProgressDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCardProgressEntity:
      EntityInsertAdapter<CardProgressEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCardProgressEntity = object : EntityInsertAdapter<CardProgressEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `card_progress` (`cardId`,`status`,`pointsEarned`,`keywordsCleared`,`totalKeywords`,`startedAt`,`completedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CardProgressEntity) {
        statement.bindText(1, entity.cardId)
        statement.bindText(2, entity.status)
        statement.bindLong(3, entity.pointsEarned.toLong())
        statement.bindLong(4, entity.keywordsCleared.toLong())
        statement.bindLong(5, entity.totalKeywords.toLong())
        statement.bindLong(6, entity.startedAt)
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCompletedAt)
        }
        statement.bindLong(8, entity.updatedAt)
      }
    }
  }

  public override suspend fun upsert(row: CardProgressEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCardProgressEntity.insert(_connection, row)
  }

  public override suspend fun get(cardId: String): CardProgressEntity? {
    val _sql: String = "SELECT * FROM card_progress WHERE cardId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cardId)
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPointsEarned: Int = getColumnIndexOrThrow(_stmt, "pointsEarned")
        val _columnIndexOfKeywordsCleared: Int = getColumnIndexOrThrow(_stmt, "keywordsCleared")
        val _columnIndexOfTotalKeywords: Int = getColumnIndexOrThrow(_stmt, "totalKeywords")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CardProgressEntity?
        if (_stmt.step()) {
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPointsEarned: Int
          _tmpPointsEarned = _stmt.getLong(_columnIndexOfPointsEarned).toInt()
          val _tmpKeywordsCleared: Int
          _tmpKeywordsCleared = _stmt.getLong(_columnIndexOfKeywordsCleared).toInt()
          val _tmpTotalKeywords: Int
          _tmpTotalKeywords = _stmt.getLong(_columnIndexOfTotalKeywords).toInt()
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CardProgressEntity(_tmpCardId,_tmpStatus,_tmpPointsEarned,_tmpKeywordsCleared,_tmpTotalKeywords,_tmpStartedAt,_tmpCompletedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadAll(): List<CardProgressEntity> {
    val _sql: String = "SELECT * FROM card_progress"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPointsEarned: Int = getColumnIndexOrThrow(_stmt, "pointsEarned")
        val _columnIndexOfKeywordsCleared: Int = getColumnIndexOrThrow(_stmt, "keywordsCleared")
        val _columnIndexOfTotalKeywords: Int = getColumnIndexOrThrow(_stmt, "totalKeywords")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CardProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardProgressEntity
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPointsEarned: Int
          _tmpPointsEarned = _stmt.getLong(_columnIndexOfPointsEarned).toInt()
          val _tmpKeywordsCleared: Int
          _tmpKeywordsCleared = _stmt.getLong(_columnIndexOfKeywordsCleared).toInt()
          val _tmpTotalKeywords: Int
          _tmpTotalKeywords = _stmt.getLong(_columnIndexOfTotalKeywords).toInt()
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CardProgressEntity(_tmpCardId,_tmpStatus,_tmpPointsEarned,_tmpKeywordsCleared,_tmpTotalKeywords,_tmpStartedAt,_tmpCompletedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadIdsByStatus(status: String): List<String> {
    val _sql: String = "SELECT cardId FROM card_progress WHERE status = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<CardProgressEntity>> {
    val _sql: String = "SELECT * FROM card_progress ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("card_progress")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPointsEarned: Int = getColumnIndexOrThrow(_stmt, "pointsEarned")
        val _columnIndexOfKeywordsCleared: Int = getColumnIndexOrThrow(_stmt, "keywordsCleared")
        val _columnIndexOfTotalKeywords: Int = getColumnIndexOrThrow(_stmt, "totalKeywords")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CardProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CardProgressEntity
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPointsEarned: Int
          _tmpPointsEarned = _stmt.getLong(_columnIndexOfPointsEarned).toInt()
          val _tmpKeywordsCleared: Int
          _tmpKeywordsCleared = _stmt.getLong(_columnIndexOfKeywordsCleared).toInt()
          val _tmpTotalKeywords: Int
          _tmpTotalKeywords = _stmt.getLong(_columnIndexOfTotalKeywords).toInt()
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CardProgressEntity(_tmpCardId,_tmpStatus,_tmpPointsEarned,_tmpKeywordsCleared,_tmpTotalKeywords,_tmpStartedAt,_tmpCompletedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM card_progress"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
