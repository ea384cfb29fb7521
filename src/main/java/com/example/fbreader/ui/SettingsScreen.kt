/*
 * Renders the app's settings screen as one scrolling column of switches, radio groups and action
 * rows, all driven by the settings flow that App exposes. Every change is written to
 * app.settingsStore in a coroutine, and the controls redraw from the flow rather than from local
 * state. Switches that need an Android runtime permission go through togglePermission, which
 * records the waiting key, asks the system, and stores the result. Destructive actions and
 * tracker-list editing only set the confirm state; the when block after the column then shows the
 * matching dialog.
 */
package com.example.fbreader.ui

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import com.example.fbreader.App
import com.example.fbreader.data.DarkMode
import com.example.fbreader.data.ExternalMode
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.web.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Which confirmation or edit dialog is open. NONE means no dialog, and a single value means at
 * most one dialog shows at a time.
 */
private enum class Confirm { NONE, SITE_DATA, HISTORY, TRACKERS }

@Composable
fun SettingsScreen(app: App, modifier: Modifier) {
    // Each emission recomposes the screen, so a switch shows its new position only after the store
    // write comes back through settingsFlow.
    val s by app.settingsFlow.collectAsState()
    val store = app.settingsStore
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // Set by the action rows and reset to NONE by each dialog's dismiss callback.
    var confirm by remember { mutableStateOf(Confirm.NONE) }

    // Đặt giá trị Boolean cho khóa cài đặt
    fun setBool(key: Preferences.Key<Boolean>, v: Boolean) = scope.launch { store.setBool(key, v) }

    // Khóa cài đặt đang chờ kết quả xin quyền Android
    var pendingKey by remember { mutableStateOf<Preferences.Key<Boolean>?>(null) }
    // The result is stored under the key that started the request, so a denial writes false and
    // leaves the switch off. For example, turning Camera on without the permission sets pendingKey
    // to allowCamera; granting stores true and denying stores false and shows a toast. pendingKey
    // is then cleared so a later result can't hit a stale key.
    // The first permission asked is the one the switch needs; any other only goes along with it.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        val granted = results.values.firstOrNull() == true
        pendingKey?.let { setBool(it, granted) }
        pendingKey = null
        if (!granted) Toast.makeText(ctx, "Android chưa cấp quyền", Toast.LENGTH_SHORT).show()
    }
    // The system prompt appears only when enabling and the permission is missing. Turning a switch
    // off, or on when the permission is already held, writes the value at once without asking.
    fun togglePermission(key: Preferences.Key<Boolean>, perm: String, on: Boolean, vararg extra: String) {
        if (on && !PermissionHelper.has(ctx, perm)) {
            pendingKey = key
            permLauncher.launch(arrayOf(perm, *extra))
        } else {
            setBool(key, on)
        }
    }

    Column(modifier.verticalScroll(rememberScrollState())) {

        SectionTitle("Đọc")
        SwitchRow("Khôi phục vị trí đọc", s.restorePosition, onChange = { setBool(SettingsKeys.restorePosition, it) })
        SwitchRow("Ghi nhớ video đã xem", s.rememberVideos, onChange = { setBool(SettingsKeys.rememberVideos, it) })
        SwitchRow(
            "Phát nền khi tắt màn hình",
            s.backgroundPlay,
            sub = "Tùy máy và tùy trình phát của Facebook",
            onChange = {
                if (Build.VERSION.SDK_INT >= 33) {
                    togglePermission(SettingsKeys.backgroundPlay, Manifest.permission.POST_NOTIFICATIONS, it)
                } else {
                    setBool(SettingsKeys.backgroundPlay, it)
                }
            },
        )

        SectionTitle("Ẩn quảng cáo / bài gợi ý")
        SwitchRow("Ẩn bài \"Được tài trợ\" / Sponsored", s.hideSponsored, onChange = { setBool(SettingsKeys.hideSponsored, it) })
        SwitchRow("Ẩn bài \"Gợi ý cho bạn\"", s.hideSuggested, onChange = { setBool(SettingsKeys.hideSuggested, it) })
        Text(
            "Áp dụng khi tải lại trang.",
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.bodySmall,
        )

        SectionTitle("Quyền riêng tư")
        SwitchRow("Chặn tracker", s.blockTrackers, onChange = { setBool(SettingsKeys.blockTrackers, it) })
        // A null trackerList means nothing custom has been saved, so the default list is in use.
        // Tapping the row opens TrackerDialog.
        ActionRow(
            title = "Chỉnh danh sách domain chặn",
            sub = if (s.trackerList == null) "Đang dùng danh sách mặc định" else "Danh sách tùy chỉnh",
            onClick = { confirm = Confirm.TRACKERS },
        )
        Text("Mở link ngoài bằng", modifier = Modifier.padding(start = 16.dp, top = 12.dp))
        // Picking an option only launches the store write; the selection moves once settingsFlow
        // emits the new mode.
        RadioGroup(
            options = listOf(
                ExternalMode.BROWSER to "Trình duyệt mặc định",
                ExternalMode.CUSTOM_TABS to "Custom Tabs",
            ),
            selected = s.externalMode,
            onSelect = { scope.launch { saveExternalMode(store, it) } },
        )

        // All three switches start off and route through togglePermission, so each one can be on
        // only if Android granted the matching permission.
        SectionTitle("Quyền (mặc định từ chối)")
        SwitchRow("Camera", s.allowCamera, onChange = { togglePermission(SettingsKeys.allowCamera, Manifest.permission.CAMERA, it) })
        SwitchRow("Micro", s.allowMic, onChange = { togglePermission(SettingsKeys.allowMic, Manifest.permission.RECORD_AUDIO, it) })
        // Android 12+ ignores a fine location request made without coarse location.
        SwitchRow("Vị trí", s.allowLocation, onChange = { togglePermission(SettingsKeys.allowLocation, Manifest.permission.ACCESS_FINE_LOCATION, it, Manifest.permission.ACCESS_COARSE_LOCATION) })

        SectionTitle("Giao diện")
        RadioGroup(
            options = listOf(DarkMode.SYSTEM to "Theo hệ thống", DarkMode.LIGHT to "Sáng", DarkMode.DARK to "Tối"),
            selected = s.darkMode,
            onSelect = { scope.launch { saveDarkMode(store, it) } },
        )

        SectionTitle("Dữ liệu")
        ActionRow(
            title = "Xóa dữ liệu trang web",
            sub = "Cache, cookie, WebStorage — phải đăng nhập lại",
            onClick = { confirm = Confirm.SITE_DATA },
        )
        ActionRow(
            title = "Xóa lịch sử video",
            onClick = { confirm = Confirm.HISTORY },
        )

        HorizontalDivider()
    }

    // Drawn after the column so the dialog overlays the screen. Every branch except NONE passes a
    // dismiss callback that resets confirm.
    when (confirm) {
        // The toast appears as soon as clearing is requested, and an empty callback is passed to
        // clearSiteData.
        Confirm.SITE_DATA -> ConfirmDialog(
            title = "Xóa dữ liệu trang web?",
            text = "Cache, cookie và WebStorage sẽ bị xóa. Bạn sẽ phải đăng nhập lại Facebook.",
            onDismiss = { confirm = Confirm.NONE },
            onConfirm = {
                app.webHolder.clearSiteData {}
                Toast.makeText(ctx, "Đã xóa dữ liệu trang web", Toast.LENGTH_SHORT).show()
            },
        )
        Confirm.HISTORY -> ConfirmDialog(
            title = "Xóa lịch sử video?",
            text = "Toàn bộ vị trí xem dở sẽ bị xóa.",
            onDismiss = { confirm = Confirm.NONE },
            onConfirm = { scope.launch(Dispatchers.IO) { deleteAllVideos(app) } },
        )
        // The dialog gets the saved custom list, or null when the default is in use.
        Confirm.TRACKERS -> TrackerDialog(app, s.trackerList, onDismiss = { confirm = Confirm.NONE })
        Confirm.NONE -> Unit
    }
}

@Composable
private fun ConfirmDialog(title: String, text: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // The confirm button closes the dialog before running the action. Tapping outside or pressing
    // Cancel only dismisses, so nothing is deleted.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text("Xóa") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Hủy") } },
    )
}

@Composable
private fun TrackerDialog(app: App, saved: String?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Danh sách mặc định đọc từ asset
    val default = remember {
        // The asset is read once when the dialog enters composition and kept for Restore and the
        // initial text.
        app.assets.open("tracker_domains.txt").bufferedReader().use { it.readText() }
    }
    // Editing starts from the saved list, or from the default text when none is saved.
    var text by remember { mutableStateOf(saved ?: default) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Danh sách domain chặn") },
        text = {
            Column {
                // The hint gives the expected format: one domain per line or a host with a path,
                // where * matches one segment.
                Text("Mỗi dòng một domain, hoặc host/đường-dẫn (* = một đoạn).")
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { scope.launch { saveTrackerList(app, text) }; onDismiss() }) { Text("Lưu") }
        },
        dismissButton = {
            Column {
                // Restore only refills the text field with the default; nothing is stored until
                // Save is pressed.
                TextButton(onClick = { text = default }) { Text("Khôi phục mặc định") }
                TextButton(onClick = onDismiss) { Text("Hủy") }
            }
        },
    )
}
