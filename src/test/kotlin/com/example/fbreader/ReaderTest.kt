/*
 * Checks the Reader tab's controls against the shared WebView. A- and A+ step textZoom by 10 and
 * clamp it to 50..200, updating both the WebView setting and the stored setting. The dark-mode
 * setting switches WebView algorithmic darkening and the colours of the bottom bar. Native
 * graphics mode is on so that drawing the window produces real pixels that can be measured.
 */
package com.example.fbreader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.webkit.WebSettingsCompat
import com.example.fbreader.data.DarkMode
import com.example.fbreader.data.SettingsKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * These are getters rather than fields because rule.activity exists only after the rule has
     * launched the activity, which happens after field initialisers run.
     */
    private val app get() = rule.activity.application as App
    private val settings get() = app.webHolder.webView.settings

    @Test fun textZoomStepsByTenWithin50To200() {
        fun tap(label: String, expected: Int) {
            rule.onNodeWithText(label).performClick()
            // Waits for the WebView to change first, then checks that the stored setting holds the
            // same number.
            settle { settings.textZoom == expected }
            assertEquals(expected, app.settings.textZoom)
        }
        // Starting from the default of 100: A+ gives 110, then A- gives 100.
        tap("A+", 110)
        tap("A-", 100)
        app.setAndWait { setInt(SettingsKeys.textZoom, 195) }
        // 195 + 10 = 205 is clamped to 200, and a second A+ leaves it at 200. Likewise 55 − 10 =
        // 45 is clamped to 50.
        tap("A+", 200)
        tap("A+", 200)
        app.setAndWait { setInt(SettingsKeys.textZoom, 55) }
        tap("A-", 50)
    }

    @Test fun darkModeSetsColoursAndWebViewDarkening() {
        // The bottom bar's colour, at the bottom left of the screen.
        fun barLuminance(): Float {
            val screen = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // Luminance runs from 0 (black) to 1 (white). The pixel sits two in from the left and
            // three up from the bottom.
            return Color.valueOf(bitmap.getPixel(2, screen.height - 3)).luminance()
        }
        app.setAndWait { setString(SettingsKeys.darkMode, DarkMode.DARK.name) }
        // setAndWait returns once App.settings holds the new value. waitForIdle then lets Compose
        // recompose and pass the value on to the WebView before it is read.
        rule.waitForIdle()
        // The darkening flag is read back through the registered ShadowWebSettingsCompat, which
        // keeps the last value set for each WebSettings.
        assertTrue(WebSettingsCompat.isAlgorithmicDarkeningAllowed(settings))
        assertTrue(barLuminance() < 0.3f)
        app.setAndWait { setString(SettingsKeys.darkMode, DarkMode.LIGHT.name) }
        rule.waitForIdle()
        assertFalse(WebSettingsCompat.isAlgorithmicDarkeningAllowed(settings))
        assertTrue(barLuminance() > 0.7f)
    }
}
