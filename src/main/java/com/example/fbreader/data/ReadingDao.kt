/*
 * Saves and loads the one reading position kept in reading_state.
 */
package com.example.fbreader.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface ReadingDao {
    @Upsert
    suspend fun upsert(state: ReadingState)

    /**
     * Returns null until a position has been saved.
     */
    @Query("SELECT * FROM reading_state WHERE id = 0")
    suspend fun get(): ReadingState?
}
