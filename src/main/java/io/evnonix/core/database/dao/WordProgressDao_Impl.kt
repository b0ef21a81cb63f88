package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.WordProgressEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class WordProgressDao_Impl(
  __db: RoomDatabase,
) : WordProgressDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWordProgressEntity: EntityInsertAdapter<WordProgressEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWordProgressEntity = object : EntityInsertAdapter<WordProgressEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `word_progress` (`word`,`translation`,`pos`,`status`,`correctCount`,`wrongCount`,`firstLearnedAt`,`lastSeenAt`,`avgSolveMs`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WordProgressEntity) {
        statement.bindText(1, entity.word)
        val _tmpTranslation: String? = entity.translation
        if (_tmpTranslation == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTranslation)
        }
        val _tmpPos: String? = entity.pos
        if (_tmpPos == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPos)
        }
        statement.bindText(4, entity.status)
        statement.bindLong(5, entity.correctCount.toLong())
        statement.bindLong(6, entity.wrongCount.toLong())
        val _tmpFirstLearnedAt: Long? = entity.firstLearnedAt
        if (_tmpFirstLearnedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpFirstLearnedAt)
        }
        statement.bindLong(8, entity.lastSeenAt)
        statement.bindLong(9, entity.avgSolveMs)
      }
    }
  }

  public override suspend fun upsert(row: WordProgressEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfWordProgressEntity.insert(_connection, row)
  }

  public override suspend fun `get`(word: String): WordProgressEntity? {
    val _sql: String = "SELECT * FROM word_progress WHERE word = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfPos: Int = getColumnIndexOrThrow(_stmt, "pos")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCorrectCount: Int = getColumnIndexOrThrow(_stmt, "correctCount")
        val _columnIndexOfWrongCount: Int = getColumnIndexOrThrow(_stmt, "wrongCount")
        val _columnIndexOfFirstLearnedAt: Int = getColumnIndexOrThrow(_stmt, "firstLearnedAt")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "lastSeenAt")
        val _columnIndexOfAvgSolveMs: Int = getColumnIndexOrThrow(_stmt, "avgSolveMs")
        val _result: WordProgressEntity?
        if (_stmt.step()) {
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpTranslation: String?
          if (_stmt.isNull(_columnIndexOfTranslation)) {
            _tmpTranslation = null
          } else {
            _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          }
          val _tmpPos: String?
          if (_stmt.isNull(_columnIndexOfPos)) {
            _tmpPos = null
          } else {
            _tmpPos = _stmt.getText(_columnIndexOfPos)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCorrectCount: Int
          _tmpCorrectCount = _stmt.getLong(_columnIndexOfCorrectCount).toInt()
          val _tmpWrongCount: Int
          _tmpWrongCount = _stmt.getLong(_columnIndexOfWrongCount).toInt()
          val _tmpFirstLearnedAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstLearnedAt)) {
            _tmpFirstLearnedAt = null
          } else {
            _tmpFirstLearnedAt = _stmt.getLong(_columnIndexOfFirstLearnedAt)
          }
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpAvgSolveMs: Long
          _tmpAvgSolveMs = _stmt.getLong(_columnIndexOfAvgSolveMs)
          _result = WordProgressEntity(_tmpWord, _tmpTranslation, _tmpPos, _tmpStatus,
              _tmpCorrectCount, _tmpWrongCount, _tmpFirstLearnedAt, _tmpLastSeenAt, _tmpAvgSolveMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadAll(): List<WordProgressEntity> {
    val _sql: String = "SELECT * FROM word_progress"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfPos: Int = getColumnIndexOrThrow(_stmt, "pos")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCorrectCount: Int = getColumnIndexOrThrow(_stmt, "correctCount")
        val _columnIndexOfWrongCount: Int = getColumnIndexOrThrow(_stmt, "wrongCount")
        val _columnIndexOfFirstLearnedAt: Int = getColumnIndexOrThrow(_stmt, "firstLearnedAt")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "lastSeenAt")
        val _columnIndexOfAvgSolveMs: Int = getColumnIndexOrThrow(_stmt, "avgSolveMs")
        val _result: MutableList<WordProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordProgressEntity
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpTranslation: String?
          if (_stmt.isNull(_columnIndexOfTranslation)) {
            _tmpTranslation = null
          } else {
            _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          }
          val _tmpPos: String?
          if (_stmt.isNull(_columnIndexOfPos)) {
            _tmpPos = null
          } else {
            _tmpPos = _stmt.getText(_columnIndexOfPos)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCorrectCount: Int
          _tmpCorrectCount = _stmt.getLong(_columnIndexOfCorrectCount).toInt()
          val _tmpWrongCount: Int
          _tmpWrongCount = _stmt.getLong(_columnIndexOfWrongCount).toInt()
          val _tmpFirstLearnedAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstLearnedAt)) {
            _tmpFirstLearnedAt = null
          } else {
            _tmpFirstLearnedAt = _stmt.getLong(_columnIndexOfFirstLearnedAt)
          }
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpAvgSolveMs: Long
          _tmpAvgSolveMs = _stmt.getLong(_columnIndexOfAvgSolveMs)
          _item = WordProgressEntity(_tmpWord, _tmpTranslation, _tmpPos, _tmpStatus,
              _tmpCorrectCount, _tmpWrongCount, _tmpFirstLearnedAt, _tmpLastSeenAt, _tmpAvgSolveMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun wordsByStatus(status: String): List<String> {
    val _sql: String = "SELECT word FROM word_progress WHERE status = ?"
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

  public override suspend fun countByStatus(status: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM word_progress WHERE status = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun learnedCountSince(since: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM word_progress WHERE firstLearnedAt >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, since)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM word_progress"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
