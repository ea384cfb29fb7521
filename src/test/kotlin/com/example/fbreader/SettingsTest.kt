/*
 * Drives the Settings tab of MainActivity and checks where each control's effect lands. Switches
 * and radio buttons go to the settings store on disk. The camera and location switches go to
 * Android's permission request and follow its answer. The tracker-list dialog goes to the stored
 * list, and the two clear actions go to the video table and the WebView cookies. openSettings runs
 * before each test, and tap scrolls to a control before clicking it, so a control can sit anywhere
 * in the scrollable list.
 */
package com.example.fbreader

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.webkit.CookieManager
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.fbreader.data.AppSettings
import com.example.fbreader.data.DarkMode
import com.example.fbreader.data.SettingsStore
import com.example.fbreader.data.VideoEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as App

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Before fun openSettings() {
        rule.onNodeWithText("Settings").performClick()
    }

    @Test fun switchAndRadioAreStoredForTheNextStart() {
        // Each tap changes a default: blockTrackers turns off, and the "Tối" radio (dark) sets
        // darkMode to DARK.
        tap("Chặn tracker")
        tap("Tối")
        settle { !app.settings.blockTrackers && app.settings.darkMode == DarkMode.DARK }
        app.appScope.cancel() // the app's store lets go of the file, as when the process ends
        settle { app.appScope.coroutineContext.job.isCompleted }
        // DataStore throws if a second store opens the same file while the app's store is still
        // active; that is why the scope is cancelled and awaited above. Reading through a new
        // store proves the values reached disk.
        val next = runBlocking { SettingsStore(app, CoroutineScope(Dispatchers.IO)).settings.first() }
        // Every other field still equals its default.
        assertEquals(AppSettings(blockTrackers = false, darkMode = DarkMode.DARK), next)
    }

    @Test fun permissionSwitchFollowsAndroidsAnswer() {
        // Android answers through the activity result of its permission screen.
        fun answer(granted: Boolean) {
            // The Camera switch asks through the activity result API. The shadow records the
            // started activity and the permissions it requested.
            tap("Camera")
            val asked = shadowOf(rule.activity).nextStartedActivityForResult
            assertEquals(listOf(CAMERA), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
            // Android's permission state in the shadow is set to match the answer about to be
            // delivered.
            if (granted) shadowOf(app).grantPermissions(CAMERA)
            // These extras carry the permission names and the grant results, in matching order,
            // which is the form the androidx permission contracts read their result from.
            val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(CAMERA))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED))
            shadowOf(rule.activity).receiveResult(asked.intent, Activity.RESULT_OK, answer)
        }
        answer(granted = false)
        // On a denial, a toast reports that Android has not granted the permission, and the switch
        // stays off.
        settle { ShadowToast.getTextOfLatestToast() == "Android chưa cấp quyền" }
        assertFalse(app.settings.allowCamera)
        answer(granted = true)
        settle { app.settings.allowCamera }
        tap("Vị trí") // Android 12+ answers fine location only when coarse is asked with it
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test fun trackerDialogSavesAnEditedListAndRestoresTheDefault() {
        val default = app.assets.open("tracker_domains.txt").bufferedReader().use { it.readText() }
        tap("Chỉnh danh sách domain chặn")
        // The field opens holding the full text of the tracker_domains.txt asset, which is then
        // replaced by a single domain.
        rule.onNode(hasSetTextAction()).assert(hasText(default)).performTextReplacement("example.org")
        rule.onNodeWithText("Lưu").performClick()
        settle { app.settings.trackerList == "example.org" }
        // After a custom list is saved, the screen labels it as a custom list ("Danh sách tùy
        // chỉnh").
        rule.onNodeWithText("Danh sách tùy chỉnh").assertExists()

        tap("Chỉnh danh sách domain chặn")
        rule.onNode(hasSetTextAction()).assert(hasText("example.org"))
        // "Khôi phục mặc định" (restore default) only refills the field. Nothing is stored until
        // "Lưu" (save); after that the stored list equals the asset text exactly.
        rule.onNodeWithText("Khôi phục mặc định").performClick()
        rule.onNodeWithText("Lưu").performClick()
        settle { app.settings.trackerList == default }
    }

    @Test fun clearingAsksFirstThenClears() {
        val dao = app.db.videoDao()
        runBlocking { dao.upsert(VideoEntity("1", "https://m.facebook.com/reel/1", "Phim", 1.0, 2.0, 1, false)) }
        tap("Xóa lịch sử video")
        // "Hủy" (cancel) closes the dialog, and the row survives; history is cleared only after
        // confirming.
        rule.onNodeWithText("Hủy").performClick()
        assertNotNull(runBlocking { dao.get("1") })
        tap("Xóa lịch sử video")
        // "Xóa" (delete) here is the dialog's confirm button.
        rule.onNodeWithText("Xóa").performClick()
        // The delete runs off the main thread, so the DAO is polled until the row is gone.
        settle { runBlocking { dao.get("1") } == null }
        rule.onNodeWithText("Library").performClick()
        settle { shown("Chưa có video nào đã xem") }

        // A cookie for the site gives the clear action something to remove.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1")
        rule.onNodeWithText("Settings").performClick()
        tap("Xóa dữ liệu trang web")
        rule.onNodeWithText("Xóa").performClick()
        // There is no settle here. The toast and the cookie removal must already be done by the
        // time the click returns.
        assertEquals("Đã xóa dữ liệu trang web", ShadowToast.getTextOfLatestToast())
        assertNull(CookieManager.getInstance().getCookie("https://m.facebook.com"))
    }
}
