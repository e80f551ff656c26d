/*
 * A one-screen registration form whose state lives in remembered holders. The subtotal, the
 * commission base and each share are recomputed from that state on every composition. Lookups are
 * fetched once and supply the test chips and the agent chips. Until they arrive, or if the fetch
 * fails, both chip rows are empty. Submitting sends every field in one RegisterReq. On success the
 * chosen image is read into memory and handed to PrescriptionQueue with the new patient id, rather
 * than going in the register request.
 */
package com.telmevio.clinic.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.telmevio.clinic.Session
import com.telmevio.clinic.net.ClinicApi
import com.telmevio.clinic.net.LabTest
import com.telmevio.clinic.net.LookupsResp
import com.telmevio.clinic.net.PrescriptionQueue
import com.telmevio.clinic.net.RegisterReq
import kotlinx.coroutines.launch

@Composable
private fun text(initial: String = "") = remember { mutableStateOf(initial) }

/**
 * Blank or non-numeric text counts as 0.0, so an empty discount, advance or percentage sends zero.
 */
private fun num(s: String) = s.toDoubleOrNull() ?: 0.0

/** The register form: the lookups' tests and agents, commission rows, and a prescription image sent through the queue. */
@Composable
fun RegisterScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var lookups by remember { mutableStateOf<LookupsResp?>(null) }
    // Keyed on Unit, so lookups load once each time this tab is opened; any failure leaves them
    // null.
    LaunchedEffect(Unit) { lookups = try { ClinicApi.instance.lookups(token = Session.token(ctx)) } catch (_: Exception) { null } }
    val title = text("Mr"); val name = text(); val gender = text("Male"); val age = text(); val ageType = text("Years")
    val mobile = text(); val address = text(); val doctor = text(); val discount = text(); val advance = text()
    val method = text("Cash")
    val tests = remember { mutableStateListOf<LabTest>() }
    val comms = remember { mutableStateListOf<CommRow>() }
    var image by remember { mutableStateOf<Uri?>(null) }
    var msg by remember { mutableStateOf("") }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { image = it }
    // Summed from the selected tests on each composition, so it follows every chip tap.
    val subTotal = tests.sumOf { it.price }
    // The commission base is the subtotal when the lookups say sub_total, otherwise the subtotal
    // less the discount. For example, a subtotal of 950 with a discount of 50 gives 900, and
    // share("10") then gives 90.00.
    val base = if (lookups?.commission_base == "sub_total") subTotal else subTotal - num(discount.value)
    fun share(perc: String) = "%.2f".format(java.util.Locale.US, base * num(perc) / 100)

    Choices(listOf("Mr", "Mrs", "Ms", "Baby"), { it == title.value }) { title.value = it }
    Field("Name", name)
    Choices(listOf("Male", "Female", "Other"), { it == gender.value }) { gender.value = it }
    Field("Age", age, number = true)
    Choices(listOf("Years", "Months", "Days"), { it == ageType.value }) { ageType.value = it }
    Field("Mobile", mobile)
    Field("Address", address)
    Field("Doctor", doctor)
    Text("Tests", fontWeight = FontWeight.Bold)
    val all = lookups?.tests ?: emptyList()
    // A test shows as chosen when any selected test has its name. A tap removes every entry with
    // that name or, if none was there, adds every lookup test with that name.
    Choices(all.map { it.name ?: "" }, { n -> tests.any { it.name == n } }) { n ->
        if (!tests.removeAll { it.name == n }) tests.addAll(all.filter { it.name == n })
    }
    Text("Sub total: ${money(subTotal)}")
    Field("Discount", discount, number = true)
    Field("Advance", advance, number = true)
    Choices(listOf("Cash", "UPI", "Card"), { it == method.value }) { method.value = it }
    Text("Commission", fontWeight = FontWeight.Bold)
    // Agent chips never show as chosen, and each tap appends a new row, so the same agent can be
    // added twice. A new row starts with the agent's percentage and its share of the base at that
    // moment.
    Choices(lookups?.agents?.map { it.name ?: "" } ?: emptyList(), { false }) { n ->
        lookups?.agents?.first { it.name == n }?.let { comms.add(CommRow(it, "${it.perc}", share("${it.perc}"))) }
    }
    comms.forEachIndexed { i, c ->
        Text("${c.agent.name}")
        Row {
            // Editing the percentage recomputes the amount from the base, while editing the amount
            // leaves the percentage alone. Rows are replaced with copies so the state list sees
            // the change. Existing amounts are not recomputed when tests or the discount change
            // later.
            Row(Modifier.weight(1f)) { Field("Perc %", c.perc, number = true) { comms[i] = c.copy(perc = it, amount = share(it)) } }
            Row(Modifier.weight(1f)) { Field("Amount", c.amount, number = true) { comms[i] = c.copy(amount = it) } }
        }
    }
    // A cancelled pick delivers null, which clears any earlier choice.
    Button({ pick.launch("image/*") }) { Text(if (image == null) "Pick prescription" else "Prescription picked") }
    Button({
        scope.launch {
            msg = try {
                // The lists are parallel, index by index: test names with test prices, and agent
                // ids with percentages and amounts.
                val r = ClinicApi.instance.registerPatient(RegisterReq(
                    token = Session.token(ctx), title = title.value, name = name.value, gender = gender.value,
                    age = age.value, age_type = ageType.value, mobile = mobile.value, address = address.value,
                    doctor_name = doctor.value, test_names = tests.map { it.name ?: "" }, test_prices = tests.map { it.price },
                    discount_amount = num(discount.value), advance_payment = num(advance.value), payment_method = method.value,
                    commission_agent_ids = comms.map { it.agent.id }, commission_percs = comms.map { num(it.perc) },
                    commission_amounts = comms.map { num(it.amount) },
                ))
                // The image is queued only after the server has assigned a patient id. The queue
                // receives the bytes read here, not the URI, and the name falls back to
                // "prescription" when the URI has no last segment.
                if (r.ok && r.patient_id != null) {
                    image?.let { uri ->
                        val bytes = ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                        PrescriptionQueue.enqueue(ctx, r.patient_id, bytes, uri.lastPathSegment ?: "prescription")
                    }
                    // Cleared whether or not an image was chosen; the other fields keep their
                    // values.
                    image = null
                    "✅ Registered #${r.patient_id} · Total ${money(r.total ?: 0.0)} · Due ${money(r.due ?: 0.0)}"
                } else r.msg ?: "Failed"
            } catch (_: Exception) {
                "Network error"
            }
        }
    }) { Text("Register patient") }
    Text(msg)
    // Read from the queue on each composition, and the line is hidden while nothing is waiting.
    val pending = PrescriptionQueue.pendingCount(ctx)
    if (pending > 0) Text("Prescriptions waiting to upload: $pending", color = ink2)
}
