/*
 * Holds whether a video exists, whether it plays and its size, which defaults to 16 by 9.
 */
package com.example.fbreader.web

data class VideoState(
    val hasVideo: Boolean = false,
    val playing: Boolean = false,
    val width: Int = 16,
    val height: Int = 9,
)
