/*
 * Checks three things: the last saved reading position (URL plus scrollY) is loaded and scrolled
 * back to on start, scrolling writes a new position, and the restorePosition setting turns
 * restoring off. Each test seeds the reading table before MainActivity is built. It then waits
 * until the WebView has loaded something, because the load waits for the view to be laid out.
 */
package com.example.fbreader

import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.example.fbreader.data.ReadingState
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.web.WebViewHolder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReadingPositionTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val saved = "https://m.facebook.com/story.php"

    /** A position saved by an earlier run, then the start. */
    private fun start(): WebView {
        // The row is written before any activity exists, so the start that follows finds it.
        runBlocking { app.db.readingDao().upsert(ReadingState(url = saved, scrollY = 1200, updatedAt = 1)) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val web = app.webHolder.webView
        settle { shadowOf(web).lastLoadedUrl != null }
        return web
    }

    @Test fun savedPositionIsRestoredAndScrollingSavesIt() {
        val web = start()
        assertEquals(saved, shadowOf(web).lastLoadedUrl)
        // Called by hand because no page really loads under Robolectric. The restore scrolls to
        // the saved 1200 at once.
        shadowOf(web).webViewClient.onPageFinished(web, saved)
        assertEquals(1200, web.scrollY)

        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(2)) // the restore's retries are over
        web.scrollTo(0, 300)
        // The new position is not saved at once. Five seconds of looper time pass first, then
        // settle waits for the IO write to store 300.
        looper.idleFor(Duration.ofSeconds(5))
        settle { runBlocking { app.db.readingDao().get() }!!.scrollY == 300 }
    }

    @Test fun anActivityGoneBeforeLayoutLeavesTheLoadToTheNext() {
        // create() alone never starts or lays out the activity, so this activity never loads.
        // Destroying it must not lose the pending load; the next full start still loads the saved
        // URL.
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        assertEquals(saved, shadowOf(start()).lastLoadedUrl)
    }

    @Test fun nothingRestoredWithRestorePositionOff() {
        app.setAndWait { setBool(SettingsKeys.restorePosition, false) }
        // The saved row is still in the table, yet the start loads the home URL.
        assertEquals(WebViewHolder.HOME_URL, shadowOf(start()).lastLoadedUrl)
    }
}
