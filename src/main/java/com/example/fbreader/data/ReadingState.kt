/*
 * One saved reading position; default id 0 is the only row ReadingDao reads, so each upsert
 * overwrites it.
 */
package com.example.fbreader.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reading_state")
data class ReadingState(
    @PrimaryKey val id: Int = 0,
    val url: String,
    val scrollY: Int,
    val updatedAt: Long,
)
