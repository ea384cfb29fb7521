/*
 * Persists VideoEntity rows in the videos table through a RoomDatabase. An upsert adapter, built
 * once in init, writes whole rows. The query methods prepare SQL on a connection that Room
 * supplies, bind the id, step the statement and close it in a finally block. Writes and one-off
 * reads are suspend calls run through performSuspending, while observeAll returns a Flow that
 * re-runs its query whenever a write invalidates the videos table. Each row maps to VideoEntity
 * column by column, with the finished flag kept as the integer 0 or 1.
 */
package com.example.fbreader.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "KotlinRedundantDiagnosticSuppress")
public class VideoDao_Impl(
  __db: RoomDatabase,
) : VideoDao {
  private val __db: RoomDatabase

  /**
   * Pairs an INSERT with an UPDATE keyed on videoId, so one call either adds a new row or
   * overwrites the existing one.
   */
  private val __upsertAdapterOfVideoEntity: EntityUpsertAdapter<VideoEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfVideoEntity = EntityUpsertAdapter<VideoEntity>(
      object : EntityInsertAdapter<VideoEntity>() {
        // The seven placeholders follow the column list in order; binding them in a different
        // order would put values into the wrong columns.
        protected override fun createQuery(): String = "INSERT INTO `videos` (`videoId`,`url`,`title`,`positionSec`,`durationSec`,`updatedAt`,`finished`) VALUES (?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
          statement.bindText(1, entity.videoId)
          statement.bindText(2, entity.url)
          statement.bindText(3, entity.title)
          statement.bindDouble(4, entity.positionSec)
          statement.bindDouble(5, entity.durationSec)
          statement.bindLong(6, entity.updatedAt)
          // SQLite has no boolean type, so finished is stored as 1 for true and 0 for false.
          val _tmp: Int = if (entity.finished) 1 else 0
          statement.bindLong(7, _tmp.toLong())
        }
      },
      object : EntityDeleteOrUpdateAdapter<VideoEntity>() {
        // Used only when the insert hits a primary-key conflict; it rewrites every column of the
        // row whose videoId matches.
        protected override fun createQuery(): String = "UPDATE `videos` SET `videoId` = ?,`url` = ?,`title` = ?,`positionSec` = ?,`durationSec` = ?,`updatedAt` = ?,`finished` = ? WHERE `videoId` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
          statement.bindText(1, entity.videoId)
          statement.bindText(2, entity.url)
          statement.bindText(3, entity.title)
          statement.bindDouble(4, entity.positionSec)
          statement.bindDouble(5, entity.durationSec)
          statement.bindLong(6, entity.updatedAt)
          val _tmp: Int = if (entity.finished) 1 else 0
          statement.bindLong(7, _tmp.toLong())
          // The eighth placeholder is the WHERE key, bound to the same videoId as the first, so
          // the key itself never changes.
          statement.bindText(8, entity.videoId)
        }
      }
    )
  }

  /**
   * Runs writable and inside a transaction (read-only false, in-transaction true), so the insert
   * and any fallback update land together or not at all. For example, upserting videoId "a" twice
   * leaves one row holding the second call's values.
   */
  public override suspend fun upsert(video: VideoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfVideoEntity.upsert(_connection, video)
  }

  /**
   * The Flow emits the full list, newest updatedAt first, when collected and again after each
   * change to videos; an empty table yields an empty list.
   */
  public override fun observeAll(): Flow<List<VideoEntity>> {
    val _sql: String = "SELECT * FROM videos ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("videos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter; a
        // missing column throws instead of reading the wrong value.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPositionSec: Int = getColumnIndexOrThrow(_stmt, "positionSec")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPositionSec: Double
          _tmpPositionSec = _stmt.getDouble(_columnIndexOfPositionSec)
          val _tmpDurationSec: Double
          _tmpDurationSec = _stmt.getDouble(_columnIndexOfDurationSec)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpFinished: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFinished).toInt()
          // Any nonzero value reads as true, so a stored 2 would also count as finished.
          _tmpFinished = _tmp != 0
          _item = VideoEntity(_tmpVideoId,_tmpUrl,_tmpTitle,_tmpPositionSec,_tmpDurationSec,_tmpUpdatedAt,_tmpFinished)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): VideoEntity? {
    val _sql: String = "SELECT * FROM videos WHERE videoId = ?"
    // Runs read-only and outside a transaction, since a single SELECT needs no atomic grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPositionSec: Int = getColumnIndexOrThrow(_stmt, "positionSec")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _result: VideoEntity?
        if (_stmt.step()) {
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPositionSec: Double
          _tmpPositionSec = _stmt.getDouble(_columnIndexOfPositionSec)
          val _tmpDurationSec: Double
          _tmpDurationSec = _stmt.getDouble(_columnIndexOfDurationSec)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpFinished: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFinished).toInt()
          _tmpFinished = _tmp != 0
          _result = VideoEntity(_tmpVideoId,_tmpUrl,_tmpTitle,_tmpPositionSec,_tmpDurationSec,_tmpUpdatedAt,_tmpFinished)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error.
   */
  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM videos WHERE videoId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        // A single step executes the DELETE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table; any active observeAll flow then emits an empty list.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM videos"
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
    /**
     * Empty because every column maps directly to text, real or integer, so no type converter is
     * involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
