/*
 * Decides page requests for camera, microphone and location by combining app settings with held
 * runtime permissions, and forwards fullscreen custom views to the WebViewHolder, which shows and
 * later removes them.
 */
package com.example.fbreader.web

import android.Manifest
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.widget.Toast
import com.example.fbreader.App

/**
 * Grants a page camera, microphone or location access only when it is enabled in the
 * app settings and the app holds the matching runtime permission.
 */
class FbChromeClient(
    private val app: App,
    private val holder: WebViewHolder,
) : WebChromeClient() {

    override fun onPermissionRequest(request: PermissionRequest) {
        val s = app.settings
        // Any resource other than video or audio capture maps to false, so such a request can
        // never be granted.
        val grantable = request.resources.filter { resource ->
            when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE ->
                    s.allowCamera && PermissionHelper.has(app, Manifest.permission.CAMERA)
                PermissionRequest.RESOURCE_AUDIO_CAPTURE ->
                    s.allowMic && PermissionHelper.has(app, Manifest.permission.RECORD_AUDIO)
                else -> false
            }
        }
        // All or nothing: a request for camera and microphone where only the camera is allowed
        // gives grantable.size 1 against 2, so the whole request is denied; isNotEmpty rejects an
        // empty resources array.
        if (grantable.isNotEmpty() && grantable.size == request.resources.size) {
            request.grant(grantable.toTypedArray())
        } else {
            request.deny()
            // The denial is paired with a short toast that points the user to the in-app
            // permission settings.
            Toast.makeText(
                app,
                "Trang yêu cầu camera/micro — bật trong Cài đặt > Quyền nếu cần",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback,
    ) {
        // Only fine location satisfies the check; holding coarse location alone yields false.
        val ok = app.settings.allowLocation &&
            PermissionHelper.has(app, Manifest.permission.ACCESS_FINE_LOCATION)
        // retain is false, so WebView asks again on this origin's next request instead of
        // remembering the answer.
        callback.invoke(origin, ok, false)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        holder.showCustomView(view, callback)
    }

    override fun onHideCustomView() {
        holder.hideCustomView()
    }
}
