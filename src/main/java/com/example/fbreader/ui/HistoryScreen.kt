/*
 * The Library tab: every remembered video, newest first, with its title and how far it was
 * watched. Tapping a row hands its URL to onOpen; the bin button forgets that video.
 */
package com.example.fbreader.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.fbreader.App
import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(app: App, modifier: Modifier, onOpen: (String) -> Unit) {
    val dao = app.db.videoDao()
    // null until the first query answers, so an empty list is never shown by mistake.
    val videos by remember { dao.observeAll() }.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    val list = videos ?: return
    if (list.isEmpty()) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Chưa có video nào đã xem") }
        return
    }
    LazyColumn(modifier) {
        items(list, key = { it.videoId }) { v ->
            ListItem(
                headlineContent = { Text(v.title) },
                supportingContent = {
                    Text(if (v.finished) "Đã xem xong" else "Đã xem ${clock(v.positionSec)} / ${clock(v.durationSec)}")
                },
                trailingContent = {
                    IconButton(onClick = { scope.launch { dao.delete(v.videoId) } }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Xóa")
                    }
                },
                modifier = Modifier.clickable { onOpen(v.url) },
            )
            HorizontalDivider()
        }
    }
}

/** 75.0 → "1:15". */
private fun clock(sec: Double): String {
    val s = sec.toLong()
    return "%d:%02d".format(s / 60, s % 60)
}
