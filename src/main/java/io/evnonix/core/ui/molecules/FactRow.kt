/*
 * One line of a fact list on a light sheet: the label at the start in dimmed ink, the value at the
 * end in ink semibold.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily

/** Label and value on one full-width row. */
@Composable
fun FactRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = BivrPalette.ink.copy(alpha = 0.6f),
            fontSize = 15.sp,
            fontFamily = geistFontFamily,
        )
        Text(
            text = value,
            modifier = Modifier.padding(start = 16.dp),
            color = BivrPalette.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = geistFontFamily,
            textAlign = TextAlign.End,
        )
    }
}
