/*
 * Runs the word_attempts queries declared by WordAttemptDao on Room's SQLite connection. Each read
 * prepares its SQL, binds arguments by 1-based position, steps through the result, maps columns to
 * Kotlin values, and closes the statement in a finally block. Reads use a read-only connection
 * without a transaction, while insert and clear use a writable connection inside a transaction.
 * One insert adapter is built in init and reused for every insert, binding absent nullable fields
 * as SQL NULL.
 */
package io.evnonix.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.evnonix.core.database.entities.WordAttemptEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class WordAttemptDao_Impl(
  private val db: RoomDatabase,
) : WordAttemptDao {
  /**
   * The adapter is reused for every insert, and its column list fixes the order in which bind must
   * fill the placeholders.
   */
  private val insertAdapter: EntityInsertAdapter<WordAttemptEntity>
  init {
    this.insertAdapter = object : EntityInsertAdapter<WordAttemptEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a fresh row id for an integer
      // primary key instead of storing 0. OR ABORT makes a clash with an existing non-zero id
      // throw.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `word_attempts` (`id`,`cardId`,`keyword`,`keywordPos`,`phase`,`outcome`,`attemptedWord`,`missesBeforeSolve`,`timestamp`,`solveMs`,`cefrLevel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WordAttemptEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.cardId)
        statement.bindText(3, entity.keyword)
        // Nullable fields go through bindNull because bindText takes a non-null String.
        val _tmpKeywordPos: String? = entity.keywordPos
        if (_tmpKeywordPos == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpKeywordPos)
        }
        statement.bindText(5, entity.phase)
        statement.bindText(6, entity.outcome)
        val _tmpAttemptedWord: String? = entity.attemptedWord
        if (_tmpAttemptedWord == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAttemptedWord)
        }
        // The Int is widened to Long for SQLite's 64-bit integer binding.
        statement.bindLong(8, entity.missesBeforeSolve.toLong())
        statement.bindLong(9, entity.timestamp)
        statement.bindLong(10, entity.solveMs)
        val _tmpCefrLevel: String? = entity.cefrLevel
        if (_tmpCefrLevel == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCefrLevel)
        }
      }
    }
  }

  /**
   * insertAndReturnId returns the row id of the new row, so an entity passed with id 0 comes back
   * with the id SQLite assigned, for example 0 in and 17 out.
   */
  public override suspend fun insert(row: WordAttemptEntity): Long = performSuspending(db, false,
      true) { _connection ->
    val _result: Long = insertAdapter.insertAndReturnId(_connection, row)
    _result
  }

  public override suspend fun countByOutcome(outcome: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM word_attempts WHERE outcome = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The outcome is matched by exact string comparison, so values that differ only in letter
        // case count as different outcomes.
        _stmt.bindText(_argIndex, outcome)
        val _result: Int
        // COUNT(*) always yields one row, even when nothing matches, so the 0 fallback covers only
        // the case where no row is returned.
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

  public override suspend fun recentByOutcome(outcome: String, limit: Int): List<WordAttemptEntity> {
    val _sql: String = "SELECT * FROM word_attempts WHERE outcome = ? ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, outcome)
        _argIndex = 2
        // The limit is bound as a Long. SQLite treats a negative limit as no limit, so -1 returns
        // every matching attempt.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column indexes are resolved by name once, before the loop, because SELECT * fixes no
        // column order in the query text.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCardId: Int = getColumnIndexOrThrow(_stmt, "cardId")
        val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
        val _columnIndexOfKeywordPos: Int = getColumnIndexOrThrow(_stmt, "keywordPos")
        val _columnIndexOfPhase: Int = getColumnIndexOrThrow(_stmt, "phase")
        val _columnIndexOfOutcome: Int = getColumnIndexOrThrow(_stmt, "outcome")
        val _columnIndexOfAttemptedWord: Int = getColumnIndexOrThrow(_stmt, "attemptedWord")
        val _columnIndexOfMissesBeforeSolve: Int = getColumnIndexOrThrow(_stmt, "missesBeforeSolve")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSolveMs: Int = getColumnIndexOrThrow(_stmt, "solveMs")
        val _columnIndexOfCefrLevel: Int = getColumnIndexOrThrow(_stmt, "cefrLevel")
        val _result: MutableList<WordAttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordAttemptEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCardId: String
          _tmpCardId = _stmt.getText(_columnIndexOfCardId)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(_columnIndexOfKeyword)
          val _tmpKeywordPos: String?
          if (_stmt.isNull(_columnIndexOfKeywordPos)) {
            _tmpKeywordPos = null
          } else {
            _tmpKeywordPos = _stmt.getText(_columnIndexOfKeywordPos)
          }
          val _tmpPhase: String
          _tmpPhase = _stmt.getText(_columnIndexOfPhase)
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpAttemptedWord: String?
          if (_stmt.isNull(_columnIndexOfAttemptedWord)) {
            _tmpAttemptedWord = null
          } else {
            _tmpAttemptedWord = _stmt.getText(_columnIndexOfAttemptedWord)
          }
          val _tmpMissesBeforeSolve: Int
          _tmpMissesBeforeSolve = _stmt.getLong(_columnIndexOfMissesBeforeSolve).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSolveMs: Long
          _tmpSolveMs = _stmt.getLong(_columnIndexOfSolveMs)
          val _tmpCefrLevel: String?
          if (_stmt.isNull(_columnIndexOfCefrLevel)) {
            _tmpCefrLevel = null
          } else {
            _tmpCefrLevel = _stmt.getText(_columnIndexOfCefrLevel)
          }
          _item =
              WordAttemptEntity(_tmpId,_tmpCardId,_tmpKeyword,_tmpKeywordPos,_tmpPhase,_tmpOutcome,_tmpAttemptedWord,_tmpMissesBeforeSolve,_tmpTimestamp,_tmpSolveMs,_tmpCefrLevel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun topWordsByOutcome(outcome: String, limit: Int): List<String> {
    // The query text keeps the line breaks and indentation of the declared query; the whitespace
    // does not change what SQLite runs.
    val _sql: String =
        "\n" +
                "        SELECT keyword FROM word_attempts\n" +
                "        WHERE outcome = ?\n" +
                "        GROUP BY keyword\n" +
                "        ORDER BY COUNT(*) DESC\n" +
                "        LIMIT ?\n" +
                "        "
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, outcome)
        _argIndex = 2
        // Rows are grouped by keyword before LIMIT applies, so the limit counts distinct words:
        // with apple stored 3 times and pear once, a limit of 1 returns only apple.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only keyword is selected, so it is column 0.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun recentOutcomesAtLevel(level: String, limit: Int): List<String> {
    // phase is fixed to 'guess'. Attempts with a null cefrLevel never match, because NULL = ? is
    // never true.
    val _sql: String =
        "\n" +
                "        SELECT outcome FROM word_attempts\n" +
                "        WHERE cefrLevel = ? AND phase = 'guess'\n" +
                "        ORDER BY timestamp DESC LIMIT ?\n" +
                "        "
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, level)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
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

  public override suspend fun recentAvgSolveMsAtLevel(level: String, limit: Int): Double? {
    // The inner LIMIT picks the newest qualifying solves, and AVG runs over only those: newest
    // solves of 1200 and 1800 ms with a limit of 2 give 1500.0, however many older ones exist.
    // solveMs > 0 keeps zero times out of the average.
    val _sql: String =
        "\n" +
                "        SELECT AVG(solveMs) FROM (\n" +
                "            SELECT solveMs FROM word_attempts\n" +
                "            WHERE cefrLevel = ? AND phase = 'guess'\n" +
                "                  AND outcome = 'correct' AND solveMs > 0\n" +
                "            ORDER BY timestamp DESC LIMIT ?\n" +
                "        )\n" +
                "        "
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, level)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun recentTimestamps(limit: Int): List<Long> {
    val _sql: String = "SELECT timestamp FROM word_attempts ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is the only argument, at position 1.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          // Timestamps come back newest first, and the list is empty when the table is empty.
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activityDayCount(): Int {
    // Integer division drops the milliseconds, 'unixepoch' reads the result as seconds, and
    // 'localtime' shifts it into the device's time zone before date() keeps only the day. Changing
    // the time zone can therefore change the count.
    val _sql: String =
        "SELECT COUNT(DISTINCT date(timestamp / 1000, 'unixepoch', 'localtime')) FROM word_attempts"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // An empty table gives 0, because COUNT over no rows is 0.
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

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM word_attempts"
    // This runs in a writable transaction; a single step() executes the DELETE, which returns no
    // rows.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column binds as Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
