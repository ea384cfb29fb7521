/*
 * Suspending helper that calls the video DAO's deleteAll on the database.
 */
package com.example.fbreader.ui

import com.example.fbreader.App

internal suspend fun deleteAllVideos(app: App) {
    app.db.videoDao().deleteAll()
}
