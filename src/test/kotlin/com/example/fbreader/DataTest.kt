/*
 * Checks two stores the App owns. The video table is read as a Flow that sends a fresh list after
 * each write. The settings store must report AppSettings defaults for keys never written, and
 * change only the field that is written.
 */
package com.example.fbreader

import androidx.test.core.app.ApplicationProvider
import com.example.fbreader.data.AppSettings
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.data.VideoEntity
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Test fun videoUpsertKeepsOneRowAndListIsNewestFirstAndFollowsDeletes() = runBlocking {
        val dao = app.db.videoDao()
        // The sixth argument sets the order. Row "a" gets 1 here and 3 on its second upsert, and
        // "b" gets 2, so afterwards "a" (3) sorts above "b" (2). The second upsert replaces the
        // title, position and finished flag of "a" rather than adding a row.
        dao.upsert(VideoEntity("a", "https://m.facebook.com/reel/1", "A", 10.0, 60.0, 1, false))
        dao.upsert(VideoEntity("b", "https://m.facebook.com/reel/2", "B", 20.0, 60.0, 2, false))
        dao.upsert(VideoEntity("a", "https://m.facebook.com/reel/1", "A2", 60.0, 60.0, 3, true))
        // produceIn collects in a child coroutine of runBlocking. Each receive takes the next
        // emission: first the current list, then the list after the delete.
        val lists = dao.observeAll().map { list -> list.map { "${it.videoId}:${it.title}:${it.finished}" } }.produceIn(this)
        assertEquals(listOf("a:A2:true", "b:B:false"), lists.receive())
        dao.delete("a")
        assertEquals(listOf("b:B:false"), lists.receive())
        // Without this cancel the collecting child never ends, and runBlocking waits for it
        // forever.
        lists.cancel()
    }

    @Test fun settingsStoreGivesDefaultsForAbsentKeys() {
        // Nothing has been written in this test yet, so every field must equal its AppSettings
        // default.
        assertEquals(AppSettings(), app.settings)
        app.setAndWait { setInt(SettingsKeys.textZoom, 120) }
        assertEquals(AppSettings(textZoom = 120), app.settings)
    }
}
