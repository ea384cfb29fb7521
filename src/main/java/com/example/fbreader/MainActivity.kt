/*
 * The one Activity. It lends itself to the process-wide WebView (attach/detach), shows FbApp and
 * starts loading once the WebView is laid out. It also carries out what the UI only asks for: the
 * system bars follow holder.immersiveActive, the PIP button enters system picture-in-picture with
 * the video's aspect ratio and a play/pause action, and leaving the screen with a playing video
 * either keeps it going under PlaybackService or pauses it, by the background-play setting.
 */
package com.example.fbreader

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.example.fbreader.ui.FbApp
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val app get() = application as App
    private val holder get() = app.webHolder

    /** Nút phát/tạm dừng trong cửa sổ PiP. */
    private val pipReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (holder.videoState.value.playing) holder.pauseVideo() else holder.playVideo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder.attach(this)
        setContent { FbApp(app) { enterPictureInPictureMode(pipParams()) } }
        lifecycleScope.launch { holder.bootstrap(savedInstanceState) }
        ContextCompat.registerReceiver(this, pipReceiver, IntentFilter(ACTION_PIP), ContextCompat.RECEIVER_NOT_EXPORTED)

        // Immersive: the bars hide, and a swipe shows them for a moment.
        val bars = WindowCompat.getInsetsController(window, window.decorView)
        bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        lifecycleScope.launch {
            holder.immersiveActive.collect { on ->
                if (on) bars.hide(WindowInsetsCompat.Type.systemBars()) else bars.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        // While in PiP, the action follows play/pause changes.
        lifecycleScope.launch {
            holder.videoState.collect { if (isInPictureInPictureMode) setPictureInPictureParams(pipParams()) }
        }
    }

    /** Aspect ratio of the video, kept within what Android allows, and one play/pause action. */
    private fun pipParams(): PictureInPictureParams {
        val v = holder.videoState.value
        val ratio = Rational(v.width, v.height).coerceIn(Rational(100, 239), Rational(239, 100))
        val title = if (v.playing) "Tạm dừng" else "Phát"
        val icon = if (v.playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        val intent = PendingIntent.getBroadcast(
            this, 0, Intent(ACTION_PIP).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val action = RemoteAction(Icon.createWithResource(this, icon), title, title, intent)
        return PictureInPictureParams.Builder().setAspectRatio(ratio).setActions(listOf(action)).build()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        holder.inPip.value = isInPictureInPictureMode
    }

    override fun onStart() {
        super.onStart()
        stopService(Intent(this, PlaybackService::class.java))
    }

    override fun onPause() {
        super.onPause()
        holder.saveReadingNow()
    }

    override fun onStop() {
        super.onStop()
        if (!holder.videoState.value.playing || isInPictureInPictureMode || isChangingConfigurations) return
        if (app.settings.backgroundPlay) {
            ContextCompat.startForegroundService(this, Intent(this, PlaybackService::class.java))
        } else {
            holder.pauseVideo()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        holder.saveState(outState)
    }

    override fun onDestroy() {
        unregisterReceiver(pipReceiver)
        holder.detach()
        super.onDestroy()
    }

    private companion object {
        const val ACTION_PIP = "com.example.fbreader.PIP_PLAY_PAUSE"
    }
}
