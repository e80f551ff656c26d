/*
 * Renders one patient from a PatientItem as a Compose row, with identity details on the left and
 * amounts on the right. The class implements a @Composable (ColumnScope) -> Unit, so it can be
 * handed wherever such content is expected. The received scope is not used, and the colours and
 * helpers come from the surrounding package.
 */
package com.telmevio.clinic.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevio.clinic.net.PatientItem

/** Patient row: avatar, name, visit date and mobile, plus the total with a
 *  red "Due" or green "Paid" chip. */
internal class PatientRowContent(
    private val item: PatientItem,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(item.name, 40, tintTeal, teal)
            Spacer(Modifier.width(10.dp))
            // weight(1f) fills the width left after the avatar and spacer, which pushes the amount
            // column to the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(item.name ?: "", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The phone part is appended only for a non-blank mobile, so a null or whitespace
                // number leaves just the date.
                Text("📅 ${niceDate(item.date)}" +
                    (if (!item.mobile.isNullOrBlank()) " · 📞 ${item.mobile}" else ""),
                    color = ink2, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(money(item.total), color = ink, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold)
                // A due of zero or less, including a negative balance, shows the green Paid chip.
                if (item.due > 0) {
                    Chip("Due ${money(item.due)}", tintRed, red)
                } else {
                    Chip("✅ Paid", tintGreen, greenDark)
                }
            }
        }
    }
}
