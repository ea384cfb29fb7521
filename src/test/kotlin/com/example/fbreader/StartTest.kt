/*
 * Checks the first screen after MainActivity starts with nothing saved. The three tab labels and
 * both text-zoom buttons must exist, and the shared WebView must load WebViewHolder.HOME_URL.
 */
package com.example.fbreader

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.fbreader.web.WebViewHolder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsReaderBarAndLoadsHome() {
        for (label in listOf("Reader", "Library", "Settings", "A-", "A+")) rule.onNodeWithText(label).assertExists()
        val web = (rule.activity.application as App).webHolder.webView
        // lastLoadedUrl stays null until the delayed load runs, so the test waits for it before
        // comparing.
        settle { shadowOf(web).lastLoadedUrl != null }
        assertEquals(WebViewHolder.HOME_URL, shadowOf(web).lastLoadedUrl)
    }
}
