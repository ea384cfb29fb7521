package com.example.fbreader

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, pausing for the IO threads (Room, DataStore), until [done] holds.
 * Compose's waitUntil spins without pausing, which starves them.
 */
fun settle(done: () -> Boolean) {
    repeat(1000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    throw AssertionError("condition not met within 40 s")
}
