package com.example.fbreader.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("ClassName", "LocalVariableName")
@Generated("androidx.room.RoomProcessor")
class ReadingDao_Impl(
  __db: RoomDatabase,
) : ReadingDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfReadingState: EntityUpsertAdapter<ReadingState>
  init {
    this.__db = __db
    this.__upsertAdapterOfReadingState = EntityUpsertAdapter<ReadingState>(object : EntityInsertAdapter<ReadingState>() {
      protected override fun createQuery(): String = "INSERT INTO `reading_state` (`id`,`url`,`scrollY`,`updatedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReadingState) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.url)
        statement.bindLong(3, entity.scrollY.toLong())
        statement.bindLong(4, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ReadingState>() {
      protected override fun createQuery(): String = "UPDATE `reading_state` SET `id` = ?,`url` = ?,`scrollY` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReadingState) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.url)
        statement.bindLong(3, entity.scrollY.toLong())
        statement.bindLong(4, entity.updatedAt)
        statement.bindLong(5, entity.id.toLong())
      }
    })
  }

  public override suspend fun upsert(state: ReadingState): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfReadingState.upsert(_connection, state)
  }

  public override suspend fun get(): ReadingState? {
    val _sql: String = "SELECT * FROM reading_state WHERE id = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfScrollY: Int = getColumnIndexOrThrow(_stmt, "scrollY")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: ReadingState?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpScrollY: Int
          _tmpScrollY = _stmt.getLong(_columnIndexOfScrollY).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ReadingState(_tmpId,_tmpUrl,_tmpScrollY,_tmpUpdatedAt)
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
