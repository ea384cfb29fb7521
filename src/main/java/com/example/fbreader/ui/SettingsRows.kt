/*
 * The rows the settings screen is built from: a section heading, a labelled switch, a tappable
 * action and a group of radio buttons. Each whole row takes the tap, not just its control.
 */
package com.example.fbreader.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Primary-coloured heading with more space above than below, so it sits closer to the rows it
 * labels.
 */
@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * The Switch gets no handler of its own. The whole ListItem is toggleable with the Switch role, so
 * a tap anywhere passes !checked to onChange, and accessibility services read the row as one
 * switch. A null sub leaves the supporting slot empty.
 */
@Composable
fun SwitchRow(title: String, checked: Boolean, sub: String? = null, onChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = sub?.let { { Text(it) } },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
    )
}

/**
 * Same shape as SwitchRow but without a trailing control; the whole row is the click target.
 */
@Composable
fun ActionRow(title: String, sub: String? = null, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = sub?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** Một nhóm lựa chọn: mỗi cặp là (giá trị, nhãn). */
@Composable
fun <T> RadioGroup(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // selectableGroup marks the column as one radio group for accessibility services.
    Column(Modifier.selectableGroup()) {
        // Each option is compared with selected using ==, so T needs a meaningful equals. If two
        // options equal selected, both show as chosen.
        options.forEach { (value, label) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(selected = value == selected, role = Role.RadioButton, onClick = { onSelect(value) })
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick = null leaves the tap to the Row's selectable, so the label and the
                // padding also select the value.
                RadioButton(selected = value == selected, onClick = null)
                Text(label, modifier = Modifier.padding(start = 12.dp))
            }
        }
    }
}
