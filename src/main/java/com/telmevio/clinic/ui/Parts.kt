/*
 * Shared pieces for the clinic screens: a colour palette, money and date formatting, and small
 * composables that the screens build their forms and lists from. Those composables are an avatar,
 * a pill chip, a card, a text field and a row of choice chips. The formatters fix Locale.US so
 * that output never follows the device's locale, and the tests' exact strings such as ₹950.00 rely
 * on this. Field comes in two forms. One takes a value and a change callback. The other is bound
 * to a MutableState and writes every edit back into it.
 */
package com.telmevio.clinic.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Colours used across the screens: ink for main text, ink2 for muted lines, teal for the app
 * title, and red for errors and warnings.
 */
val ink = Color(0xFF1F2937)
val ink2 = Color(0xFF6B7280)
val teal = Color(0xFF0D9488)
val tintTeal = Color(0xFFCCFBF1)
val red = Color(0xFFDC2626)
val tintRed = Color(0xFFFEE2E2)
val greenDark = Color(0xFF15803D)
val tintGreen = Color(0xFFDCFCE7)

/**
 * Always two decimals with comma grouping. For example, 1234.5 gives ₹1,234.50 and -50.0 gives
 * ₹-50.00.
 */
fun money(v: Double): String = "₹" + String.format(Locale.US, "%,.2f", v)

/** The server's yyyy-MM-dd (a time may follow) as 17 Dec 2026; text that is no such date is shown as it is. */
fun niceDate(s: String?): String = if (s.isNullOrBlank()) "" else try {
    // take(10) keeps only the date part, so a trailing time does not break parsing. Text shorter
    // than ten characters is parsed as it is, and null or blank input never reaches this line.
    LocalDate.parse(s.take(10)).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US))
} catch (_: Exception) {
    s
}

@Composable
fun Avatar(name: String?, size: Int, bg: Color, fg: Color) =
    Box(Modifier.size(size.dp).background(bg, CircleShape), contentAlignment = Alignment.Center) {
        // Shows the first letter after trimming, upper-cased, and a null or blank name leaves the
        // circle empty. The text size scales with the circle: size 40 gives 16sp.
        Text((name ?: "").trim().take(1).uppercase(), color = fg, fontSize = (size / 2.5).sp, fontWeight = FontWeight.Bold)
    }

/**
 * A small label with a background. RoundedCornerShape(50) means 50 percent of the height, which
 * gives fully rounded ends.
 */
@Composable
fun Chip(text: String, bg: Color, fg: Color) = Text(text, color = fg, fontSize = 11.sp,
    modifier = Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 2.dp))

/** Callers run PatientRowContent inside content: the Compose compiler gives a class that implements a composable
 *  function type no Function3 bridge, so handing the class itself in fails at run time. */
@Composable
fun AppCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) =
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)) {
        // The card takes taps only when onClick is given. Without it the modifier chain is left
        // unchanged, so display-only cards ignore touches.
        Column(Modifier.padding(12.dp), content = content)
    }

/**
 * Uses a decimal keyboard when number is set and masks the input when hide is set; the field is
 * always one line and full width. The text shown is exactly value, so the caller must feed each
 * edit back or typing has no visible effect.
 */
@Composable
fun Field(label: String, value: String, number: Boolean = false, hide: Boolean = false, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (hide) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text))

/**
 * Binds the field to a state holder, so each edit written into s recomposes the field with the new
 * text.
 */
@Composable
fun Field(label: String, s: MutableState<String>, number: Boolean = false, hide: Boolean = false) =
    Field(label, s.value, number, hide) { s.value = it }

/** A row of chips; picked tells which show as chosen, a tap hands the option to onPick. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Choices(options: List<String>, picked: (String) -> Boolean, onPick: (String) -> Unit) = FlowRow {
    // FlowRow wraps the chips onto further lines when they overflow the width. A chip holds no
    // state of its own, so a tap shows as chosen only if onPick changes what picked returns.
    options.forEach { FilterChip(picked(it), { onPick(it) }, { Text(it) }, Modifier.padding(end = 6.dp)) }
}
