/*
 * Calls the page bridge as the page would, through the JavaScript object named Android. It checks
 * progress saving, position lookups and state reports against Room, videoState and the
 * rememberVideos setting.
 */
package com.example.fbreader

import androidx.test.core.app.ApplicationProvider
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.web.VideoState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val holder = app.webHolder
    // Robolectric's WebView has no WebMessageListener, so the page reaches the legacy "Android" object.
    private val bridge = shadowOf(holder.webView).getJavascriptInterface("Android")

    /**
     * Reflection reaches the bridge's methods without knowing its class; each of them takes one
     * String.
     */
    private fun call(method: String, arg: String) =
        bridge.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(bridge, arg)
    private fun progress(id: String, url: String = "https://m.facebook.com/reel/$id", finished: Boolean = false) =
        call("post", """{"type":"progress","videoId":"$id","url":"$url","title":"Phim","pos":30,"dur":60,"finished":$finished}""")
    private fun video(id: String) = runBlocking { app.db.videoDao().get(id) }

    @Test fun progressSavedPositionAnsweredStateReported() {
        holder.currentUrl = "https://m.facebook.com/reel/1"
        // Bad JSON must not throw, since the test goes on after it.
        call("post", "{not json")
        progress("2", url = "https://example.com/v")
        progress("1")
        progress("3", finished = true)
        settle { video("1") != null && video("3") != null }
        // Video 2 was reported from an example.com URL and is not saved.
        assertNull(video("2"))
        assertEquals(30.0, video("1")!!.positionSec, 0.0)
        assertTrue(video("1")!!.updatedAt > 0)
        assertEquals(30.0, call("getSavedPosition", "1"))
        // A finished video answers 0.0 even though it has a row.
        assertEquals(0.0, call("getSavedPosition", "3"))

        call("post", """{"type":"state","playing":true,"vw":1280,"vh":720}""")
        settle { holder.videoState.value == VideoState(true, true, 1280, 720) }

        app.setAndWait { setBool(SettingsKeys.rememberVideos, false) }
        progress("4")
        // With rememberVideos off, the saved position of video 1 is not returned, and progress for
        // video 4 is not stored.
        assertEquals(0.0, call("getSavedPosition", "1"))
        app.setAndWait { setBool(SettingsKeys.rememberVideos, true) }
        progress("5")
        settle { video("5") != null }
        assertNull(video("4"))
        // Once the current page is off m.facebook.com, lookups answer 0.0 again.
        holder.currentUrl = "https://example.com/"
        assertEquals(0.0, call("getSavedPosition", "1"))
    }
}
