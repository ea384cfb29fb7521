/*
 * Drives the Library tab of MainActivity from start to finish. Rows are put straight into the
 * video table; the test then checks their order and progress texts, that tapping a row loads its
 * URL in the shared WebView and returns to the Reader tab, and that each row's delete button
 * removes it until only the empty-list text remains. Writes land on IO threads, so each screen
 * check that follows a write waits through settle.
 */
package com.example.fbreader

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.fbreader.data.VideoEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * onAllNodes gives an empty list instead of failing, so shown can also confirm that a text has
     * gone.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test fun listsNewestFirstOpensAndDeletes() {
        val app = rule.activity.application as App
        runBlocking {
            // Position 75.0 of 120.0 seconds is expected to read "1:15 / 2:00". Its updatedAt of
            // 1000 is older than the 2000 of the finished row below.
            app.db.videoDao().upsert(VideoEntity("1", "https://m.facebook.com/reel/1", "Video cũ", 75.0, 120.0, 1000, false))
            app.db.videoDao().upsert(VideoEntity("2", "https://m.facebook.com/reel/2", "Video mới", 120.0, 120.0, 2000, true))
        }
        rule.onNodeWithText("Library").performClick()
        settle { shown("Video mới") }
        val y = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().positionInRoot.y }
        // Newest first: the row with updatedAt 2000 has the smaller y, so it sits higher on
        // screen.
        assertTrue(y("Video mới") < y("Video cũ"))
        rule.onNodeWithText("Đã xem 1:15 / 2:00").assertExists()
        rule.onNodeWithText("Đã xem xong").assertExists()

        rule.onNodeWithText("Video mới").performClick()
        assertEquals("https://m.facebook.com/reel/2", shadowOf(app.webHolder.webView).lastLoadedUrl)
        rule.onNodeWithText("A+").assertExists() // back on the Reader tab

        rule.onNodeWithText("Library").performClick()
        settle { shown("Video mới") }
        // Each row has a delete icon with the same content description. hasAnyAncestor narrows the
        // match to the icon inside the row that holds this title.
        rule.onNode(hasContentDescription("Xóa") and hasAnyAncestor(hasText("Video mới"))).performClick()
        settle { !shown("Video mới") }
        assertTrue(shown("Video cũ"))
        rule.onNode(hasContentDescription("Xóa") and hasAnyAncestor(hasText("Video cũ"))).performClick()
        // This empty-state text appears once both rows are deleted.
        settle { shown("Chưa có video nào đã xem") }
    }
}
