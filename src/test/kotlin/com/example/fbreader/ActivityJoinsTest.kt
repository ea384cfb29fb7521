/*
 * Drives MainActivity under Robolectric through the Compose rule and checks how it carries out
 * what WebViewHolder asks for. It covers the system bars following immersiveActive, the PIP button
 * with its play/pause action, and what happens to a playing video when the Activity stops, with
 * background play on and off. Each test sets holder state directly and checks the outcome through
 * settle.
 */
package com.example.fbreader

import android.app.Notification
import android.content.res.Configuration
import android.util.Rational
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.stubs.ShadowPipActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class ActivityJoinsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as App
    private val holder get() = app.webHolder

    /**
     * Reports a playing video, 1280 by 720 by default, and goes on only once videoState says
     * playing, since onStop and pipParams read that value.
     */
    private fun playVideo(w: Int = 1280, h: Int = 720) {
        holder.onVideoState(true, w, h)
        settle { holder.videoState.value.playing }
    }

    @Test fun immersiveHidesAndShowsSystemBars() {
        val decor = rule.activity.window.decorView
        // Reads the status bars' visibility from the root insets; they start visible.
        val barsShown = { ViewCompat.getRootWindowInsets(decor)!!.isVisible(WindowInsetsCompat.Type.statusBars()) }
        assertTrue(barsShown())
        holder.immersiveActive.value = true
        settle { !barsShown() }
        holder.immersiveActive.value = false
        settle { barsShown() }
    }

    @Test fun pipUsesVideoRatioFollowsModeAndPlayPause() {
        playVideo()
        rule.onNodeWithText("PIP").performClick()
        val params = Shadow.extract<ShadowPipActivity>(rule.activity).pipParams!!
        // 1280/720 reduces to 16/9, which lies inside the allowed range of 100/239 to 239/100, so
        // the ratio passes through unclamped.
        assertEquals(Rational(16, 9), params.aspectRatio)
        assertTrue(holder.inPip.value)
        // Fires the PiP action's PendingIntent. pipReceiver sees a playing video and calls
        // pauseVideo, which shows up as evaluated page JavaScript.
        params.actions.single().actionIntent.send()
        settle { shadowOf(holder.webView).lastEvaluatedJavascript?.contains("v.pause()") == true }
        rule.activity.onPictureInPictureModeChanged(false, Configuration())
        assertFalse(holder.inPip.value)
    }

    @Test fun stoppingWithBackgroundPlayStartsServiceElsePauses() {
        runBlocking { app.settingsStore.setBool(SettingsKeys.backgroundPlay, true) }
        settle { app.settings.backgroundPlay }
        playVideo()
        // Moving to CREATED runs onStop. A playing video, no PiP and background play on together
        // start PlaybackService.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertEquals(PlaybackService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // onStart stops the service again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(PlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val service = Robolectric.buildService(PlaybackService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        runBlocking { app.settingsStore.setBool(SettingsKeys.backgroundPlay, false) }
        settle { !app.settings.backgroundPlay }
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // nextStartedService removes what it returns, so null here means this second stop started
        // nothing.
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(shadowOf(holder.webView).lastEvaluatedJavascript!!.contains("v.pause()"))
    }
}
