/*
 * Saves, lists and deletes the remembered video positions in the videos table.
 */
package com.example.fbreader.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface VideoDao {
    @Upsert
    suspend fun upsert(video: VideoEntity)

    /**
     * Newest first; emits again after every change to the table.
     */
    @Query("SELECT * FROM videos ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<VideoEntity>>

    @Query("SELECT * FROM videos WHERE videoId = :id")
    suspend fun get(id: String): VideoEntity?

    @Query("DELETE FROM videos WHERE videoId = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM videos")
    suspend fun deleteAll()
}
