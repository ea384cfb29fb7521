/*
 * Host stand-in, not app code: the README's start command. Robolectric plays Android's part: it
 * creates App and MainActivity from the manifest and runs the main looper; then this prints what
 * the screen shows (the Compose tree's texts and labels, and the URL the WebView loaded) and draws
 * the window to target/screen.png.
 */
package com.example.fbreader.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.example.fbreader.App
import com.example.fbreader.MainActivity
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs as a JUnit test: main runs it through JUnitCore, prints each failure's trace and exits with
 * 0 on success or 1 otherwise. Unlike an app on Android, nothing keeps running once start has
 * printed the screen and tried to draw the PNG, and a failed drawing is only printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = (activity.application as App).webHolder.webView
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (shadowOf(web).lastLoadedUrl != null) return@repeat
            Thread.sleep(20)
        }
        val root = composeRoot(activity.window.decorView) ?: error("no Compose screen")
        println("== Screen ==")
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { n ->
            val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            if (texts.isNotEmpty()) println("  " + texts.joinToString(" | "))
        }
        println("WebView loaded: ${shadowOf(web).lastLoadedUrl}")

        val view = activity.window.decorView
        val png = File("target/screen.png")
        runCatching {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen drawn to ${png.path}")
        }.onFailure { println("No PNG here: $it") }
    }

    private fun composeRoot(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { composeRoot(v.getChildAt(it)) }
        else -> null
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
