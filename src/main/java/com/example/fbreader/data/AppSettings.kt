/*
 * Holds all user settings as one immutable value; each default shown here stands in when nothing
 * is stored, such as text zoom 100 with tracker blocking on.
 */
package com.example.fbreader.data

data class AppSettings(
    val restorePosition: Boolean = true,
    val rememberVideos: Boolean = true,
    val backgroundPlay: Boolean = false,
    val hideSponsored: Boolean = true,
    val hideSuggested: Boolean = true,
    val blockTrackers: Boolean = true,
    val trackerList: String? = null,
    val externalMode: ExternalMode = ExternalMode.BROWSER,
    val darkMode: DarkMode = DarkMode.SYSTEM,
    val allowCamera: Boolean = false,
    val allowMic: Boolean = false,
    val allowLocation: Boolean = false,
    val textZoom: Int = 100,
)
