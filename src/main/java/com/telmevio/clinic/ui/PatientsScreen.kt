/*
 * Holds the patient list and the single-patient screen, both driven by the selected MutableState
 * that ClinicApp owns. The list keeps its rows, page number and has-more flag in remembered state.
 * One load function refills them, either starting over at page one or appending the next page. The
 * detail screen fetches one patient by the id read from selected and lists its tests, payments,
 * commissions and totals. It also offers collecting a payment and opening a printable token page.
 * Server refusals and network failures end up as text on screen rather than as thrown exceptions.
 */
package com.telmevio.clinic.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telmevio.clinic.Session
import com.telmevio.clinic.net.ClinicApi
import com.telmevio.clinic.net.PatientFull
import com.telmevio.clinic.net.PatientItem
import kotlinx.coroutines.launch

/** Search by name or mobile, filter all / due / paid, a page at a time. */
@Composable
fun PatientsScreen(selected: MutableState<Int>) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val q = remember { mutableStateOf("") }
    var filter by remember { mutableStateOf("all") }
    val rows = remember { mutableStateListOf<PatientItem>() }
    var page by remember { mutableIntStateOf(1) }
    var more by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf("") }
    // Page 1 clears the rows before adding, so a new search or filter replaces the list, while
    // higher pages append. If the call throws, rows, page and more keep their old values. A reply
    // with ok false still has its patients, if any, applied.
    suspend fun load(p: Int) = try {
        val r = ClinicApi.instance.patients(token = Session.token(ctx), q = q.value, filter = filter, page = p)
        if (p == 1) rows.clear()
        rows.addAll(r.patients ?: emptyList())
        page = p
        // A missing has_more counts as no further page, which hides Load more.
        more = r.has_more == true
        msg = if (r.ok) "" else r.msg ?: "Failed"
    } catch (_: Exception) {
        msg = "Network error"
    }
    // Rekeyed on every keystroke and every filter change. Compose cancels the running effect
    // before starting the new one, so an earlier page-one load that is still waiting gets
    // cancelled.
    LaunchedEffect(q.value, filter) { load(1) }
    Field("Search name or mobile", q)
    // Labels are compared and stored lower-cased, so filter holds all, due or paid, which are the
    // values sent to the server.
    Choices(listOf("All", "Due", "Paid"), { it.lowercase() == filter }) { filter = it.lowercase() }
    rows.forEach { AppCard(SelectPatientAction(it, selected)) { PatientRowContent(it)(this) } }
    // Asks for the page after the last one loaded; page moves forward only once that call returns.
    if (more) Button({ scope.launch { load(page + 1) } }) { Text("Load more") }
    Text(msg)
}

/** The selected patient, reloaded whenever reload changes; collect payment and print token. */
@Composable
fun PatientDetail(selected: MutableState<Int>) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read on each composition, but the fetch below is keyed only on reload, so it uses the id
    // that was current when it started.
    val id = selected.value
    // Changing this counter reruns the fetch. It is handed to CollectPaymentLambda together with
    // the amount, method, message and busy states.
    val reload = remember { mutableIntStateOf(0) }
    var p by remember { mutableStateOf<PatientFull?>(null) }
    var msg by remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val method = remember { mutableStateOf("Cash") }
    val collectMsg = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Also runs once on entry. If the patient is missing from the reply, only the message is
    // shown.
    LaunchedEffect(reload.intValue) {
        try {
            val r = ClinicApi.instance.patientDetail(token = Session.token(ctx), patientId = id)
            p = r.patient
            msg = r.msg ?: ""
        } catch (_: Exception) {
            msg = "Network error"
        }
    }
    TextButton({ selected.value = 0 }) { Text("← Back") }
    // Null text fields print as empty, while the totals are numbers and always go through money.
    p?.let { p ->
        Text(p.name ?: "", color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        listOf("Mobile" to p.mobile, "Gender" to p.gender, "Age" to p.age, "Address" to p.address,
            "Date" to niceDate(p.date), "Doctor" to p.doctor).forEach { (k, v) -> Text("$k: ${v ?: ""}", color = ink2) }
        Text("Tests", fontWeight = FontWeight.Bold)
        p.tests?.forEach { Text("${it.name} · ${money(it.price)}") }
        Text("Payments", fontWeight = FontWeight.Bold)
        p.payments?.forEach { Text("${money(it.amount)} · ${it.method ?: ""} · ${niceDate(it.date)}") }
        Text("Commissions", fontWeight = FontWeight.Bold)
        p.commissions?.forEach { Text("${it.name} (${it.type ?: ""}) ${it.perc}% · ${money(it.amount)}") }
        listOf("Sub total" to p.sub_total, "Discount" to p.discount, "Total" to p.total, "Paid" to p.paid,
            "Due" to p.due).forEach { (k, v) -> Text("$k: ${money(v)}", color = ink) }
    }
    Text(msg, color = red)
    Field("Amount", amount, number = true)
    Choices(listOf("Cash", "UPI", "Card"), { it == method.value }) { method.value = it }
    Button({
        // Set before the launch, which disables the button at once, so a second tap cannot start
        // another collect while one is running.
        busy.value = true
        // Uses a prebuilt suspend block instead of an inline lambda. It receives ctx, the current
        // id and the four state holders, so it can report back through them.
        scope.launch(block = CollectPaymentLambda(ctx, id, amount, method, collectMsg, reload, busy))
    }, enabled = !busy.value) { Text("Collect") }
    Text(collectMsg.value)
    Button({
        scope.launch {
            try {
                val r = ClinicApi.instance.printToken(token = Session.token(ctx), patientId = id)
                // Opens the returned URL with whatever app handles ACTION_VIEW. Failures share msg
                // with the fetch errors, which are shown in red above.
                if (r.ok && r.url != null) ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(r.url)))
                else msg = r.msg ?: "Failed"
            } catch (_: Exception) {
                msg = "Network error"
            }
        }
    }) { Text("Print token") }
}
