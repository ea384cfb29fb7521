/*
 * Describes one saved video row, keyed by videoId, holding playback position, length, last update
 * and a finished flag.
 */
package com.example.fbreader.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videos")
data class VideoEntity(
    @PrimaryKey val videoId: String,
    val url: String,
    val title: String,
    val positionSec: Double,
    val durationSec: Double,
    val updatedAt: Long,
    val finished: Boolean
)
