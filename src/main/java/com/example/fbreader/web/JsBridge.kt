/*
 * Receives JSON messages from page scripts and routes them by type. Progress reports become saved
 * video rows, state updates go to the holder, and getPos requests are answered with a saved
 * position. Messages come through a WebMessageListener limited to two origins when it is
 * supported. Otherwise they come through an injected object that accepts calls only while the
 * holder's current URL passes the internal Facebook check. rememberVideos is read per message, and
 * database work runs on Dispatchers.IO in the app scope.
 */
package com.example.fbreader.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.example.fbreader.App
import com.example.fbreader.data.VideoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Cầu nối JS → native.
 *
 * Ưu tiên WebMessageListener (có origin, có reply); fallback addJavascriptInterface
 * (có kiểm tra URL hiện tại + @JavascriptInterface). Đọc cờ rememberVideos
 * TẠI THỜI ĐIỂM NHẬN.
 */
object JsBridge {

    const val NAME = "fbrBridge"

    /**
     * Exact scheme-plus-host origins; frames from any other origin do not get the listener object.
     */
    private val ORIGINS = setOf("https://m.facebook.com", "https://www.facebook.com")

    fun install(webView: WebView, app: App, holder: WebViewHolder) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(webView, NAME, ORIGINS) { _, message, _, _, reply ->
                message.data?.let { handle(app, holder, it, reply) }
            }
        } else {
            // Fallback cũ: origin không đảm bảo qua API → tự kiểm tra URL hiện tại.
            // Chỉ dùng khi thiếu listener API.
            webView.addJavascriptInterface(Legacy(app, holder), "Android")
        }
    }

    private fun handle(
        app: App,
        holder: WebViewHolder,
        raw: String,
        reply: JavaScriptReplyProxy?
    ) {
        // Malformed JSON is dropped without error, and an unknown or missing type matches no
        // branch. For state, a missing vw or vh defaults to 16 or 9.
        val m = runCatching { JSONObject(raw) }.getOrNull() ?: return
        when (m.optString("type")) {
            "progress" -> saveProgress(app, m)
            "state" -> holder.onVideoState(
                m.optBoolean("playing"), m.optInt("vw", 16), m.optInt("vh", 9)
            )
            "getPos" -> {
                val videoId = m.optString("videoId")
                // reply is null on the legacy path, so getPos sent through post gets no answer;
                // that path uses getSavedPosition instead.
                if (videoId.isNotEmpty() && reply != null) {
                    // Chỉ tra CSDL + reply khi "Ghi nhớ vị trí" bật.
                    if (app.settings.rememberVideos) {
                        // The DAO lookup runs off the main thread, and the reply is posted back on
                        // Main.
                        app.appScope.launch(Dispatchers.IO) {
                            val v = app.db.videoDao().get(videoId)
                            // Đã xem xong → xem lại từ đầu (pos 0), không tự nhảy tới cuối.
                            val pos = if (v == null || v.finished) 0.0 else v.positionSec
                            val out = JSONObject().put("type", "pos")
                                .put("videoId", videoId).put("pos", pos)
                            app.appScope.launch(Dispatchers.Main) { reply.postMessage(out.toString()) }
                        }
                    }
                }
            }
        }
    }

    private fun saveProgress(app: App, m: JSONObject) {
        // Checked per message, so progress sent after the setting is turned off is never stored.
        if (!app.settings.rememberVideos) return // KHÔNG ghi CSDL khi tắt
        val videoId = m.optString("videoId")
        val url = m.optString("url")
        // The url must pass the internal Facebook check, and it is stored only after tracking
        // parameters are stripped.
        if (videoId.isEmpty() || !UrlUtils.isInternalFacebookUrl(url)) return
        // A missing pos or dur becomes 0.0 and a blank title becomes a fixed label. updatedAt
        // is the time the message was received, not a time from the page.
        val entity = VideoEntity(
            videoId = videoId,
            url = UrlUtils.stripTracking(url),
            title = m.optString("title").ifBlank { "Video Facebook" },
            positionSec = m.optDouble("pos", 0.0),
            durationSec = m.optDouble("dur", 0.0),
            updatedAt = System.currentTimeMillis(),
            finished = m.optBoolean("finished", false)
        )
        app.appScope.launch(Dispatchers.IO) { app.db.videoDao().upsert(entity) }
    }

    /** Fallback chỉ phục vụ khi trang hiện tại là URL Facebook nội bộ. */
    @Suppress("UNUSED")
    private class Legacy(private val app: App, private val holder: WebViewHolder) {

        /**
         * Reads holder.currentUrl at call time, so calls are rejected once the page has left an
         * internal URL.
         */
        private fun trusted(): Boolean = UrlUtils.isInternalFacebookUrl(holder.currentUrl)

        @JavascriptInterface
        fun post(json: String) {
            if (trusted()) handle(app, holder, json, null)
        }

        @JavascriptInterface
        fun getSavedPosition(videoId: String): Double {
            if (!trusted()) return 0.0
            if (!app.settings.rememberVideos) return 0.0
            // runBlocking holds the calling bridge thread until the lookup finishes, which gives
            // the page a synchronous Double result.
            return runBlocking(Dispatchers.IO) {
                val v = app.db.videoDao().get(videoId)
                // Đã xem xong → tua về 0 (xem lại từ đầu), khớp nhánh WebMessage.
                if (v == null || v.finished) 0.0 else v.positionSec
            }
        }
    }
}
