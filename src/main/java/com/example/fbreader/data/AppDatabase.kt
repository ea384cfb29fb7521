/*
 * The app's Room database: remembered videos and the reading position.
 */
package com.example.fbreader.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [VideoEntity::class, ReadingState::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun videoDao(): VideoDao
    abstract fun readingDao(): ReadingDao
}
