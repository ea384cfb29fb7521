/*
 * Checks that the WebView's chrome client grants a page's camera, microphone or location request
 * only when both the app setting and the Android permission allow it. It also checks that a camera
 * request refused by the setting leaves a hint toast.
 */
package com.example.fbreader

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import androidx.test.core.app.ApplicationProvider
import com.example.fbreader.data.SettingsKeys
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChromeClientTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val chrome = shadowOf(app.webHolder.webView).webChromeClient

    /**
     * Answers true or false by what the client called on the request, or null if it called
     * neither.
     */
    private fun ask(vararg asked: String): Boolean? {
        var granted: Boolean? = null
        chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://m.facebook.com")
            override fun getResources(): Array<String> = arrayOf(*asked)
            override fun grant(resources: Array<String>) { granted = true }
            override fun deny() { granted = false }
        })
        return granted
    }

    private fun location(): Boolean? {
        var allowed: Boolean? = null
        // The callback records the allow flag the client passes.
        chrome.onGeolocationPermissionsShowPrompt("https://m.facebook.com") { _, allow, _ -> allowed = allow }
        return allowed
    }

    @Test fun pagePermissionsNeedTheSettingAndAndroid() {
        // Android grants all three permissions, but the settings are still off, so every request
        // is refused.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION)
        assertEquals(false, ask(RESOURCE_VIDEO_CAPTURE))
        assertEquals("Trang yêu cầu camera/micro — bật trong Cài đặt > Quyền nếu cần", ShadowToast.getTextOfLatestToast())
        assertEquals(false, location())

        app.setAndWait { setBool(SettingsKeys.allowCamera, true); setBool(SettingsKeys.allowLocation, true) }
        assertEquals(true, ask(RESOURCE_VIDEO_CAPTURE))
        // allowMic is still off, so a request that adds audio is refused whole.
        assertEquals(false, ask(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE))
        assertEquals(true, location())

        // With the setting on but the Android permission withdrawn, the request is refused again.
        shadowOf(app).denyPermissions(CAMERA, ACCESS_FINE_LOCATION)
        assertEquals(false, ask(RESOURCE_VIDEO_CAPTURE))
        assertEquals(false, location())
    }
}
