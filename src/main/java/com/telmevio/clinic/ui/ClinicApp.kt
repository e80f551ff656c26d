/*
 * Draws the signed-in shell of the clinic app, its login form and its dashboard. ClinicApp holds a
 * loggedIn flag that starts from whether Session has a token. Only three things change that flag:
 * LoginScreen's callback, Dashboard's lost-auth callback and Log out. Once the user is in, a tab
 * string and a selected patient id decide which body is shown. The id's MutableState is passed
 * down so that list rows and the detail screen share it. LoginScreen and Dashboard turn any
 * exception from their server calls into the text "Network error".
 */
package com.telmevio.clinic.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevio.clinic.R
import com.telmevio.clinic.Session
import com.telmevio.clinic.net.ClinicApi
import com.telmevio.clinic.net.DashResp
import com.telmevio.clinic.net.PatientItem
import com.telmevio.clinic.net.PrescriptionQueue
import kotlinx.coroutines.launch

/** The app's root: login while no token is saved, else the bar and the chosen screen. */
@Composable
fun ClinicApp() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from the saved token, where an empty token means the login screen. After that it
    // changes only through the callbacks below, not by watching Session.
    var loggedIn by remember { mutableStateOf(Session.token(ctx).isNotEmpty()) }
    // Returning early keeps the tab and selection state below out of composition until login
    // succeeds, so both start fresh on every login.
    if (!loggedIn) return LoginScreen { loggedIn = true }
    // Id of the open patient, where 0 means none. Every tab button resets it to 0, so switching
    // tabs closes a detail view.
    val selected = remember { mutableStateOf(0) }
    var tab by remember { mutableStateOf("Dashboard") }
    Column(Modifier.fillMaxSize().padding(12.dp).verticalScroll(rememberScrollState())) {
        // The name, role and clinic come from Session on each composition.
        Text("${Session.name(ctx)} · ${Session.role(ctx)} · ${Session.clinic(ctx)}", color = ink2, fontSize = 12.sp)
        Row {
            listOf("Dashboard", "Patients", "Register").forEach { TextButton({ tab = it; selected.value = 0 }) { Text(it) } }
            TextButton({
                // The order matters. staffLogout runs while the saved session still exists, then
                // Session.clear and PrescriptionQueue.clearAll run, and loggedIn flips last. So
                // the login screen appears only after all three calls have returned.
                scope.launch {
                    staffLogout(ctx)
                    Session.clear(ctx)
                    PrescriptionQueue.clearAll(ctx)
                    loggedIn = false
                }
            }) { Text("Log out") }
        }
        when {
            // A non-zero id takes priority over the tab, so a patient opened from either list
            // shows its detail whichever tab is active.
            selected.value != 0 -> PatientDetail(selected)
            tab == "Patients" -> PatientsScreen(selected)
            tab == "Register" -> RegisterScreen()
            else -> Dashboard(selected) { loggedIn = false }
        }
    }
}

/**
 * A username and password form. On success it saves the session from the login reply and calls
 * onLoggedIn. Otherwise it shows the server's message, "Login failed" when there is none, or
 * "Network error" on any exception.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val user = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    Column(Modifier.padding(24.dp)) {
        Text(stringResource(R.string.app_name), color = teal, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Field("Username", user)
        Field("Password", pass, hide = true)
        Button({
            scope.launch {
                msg = try {
                    val r = ClinicApi.instance.login(username = user.value, password = pass.value)
                    val u = r.user
                    // Both ok and a non-null token are required. Missing user fields are saved as
                    // empty strings, while expiry_date and timezone are passed on as received.
                    if (r.ok && r.token != null) {
                        Session.save(ctx, r.token, u?.name ?: "", u?.clinic_name ?: "", u?.role ?: "", r.expiry_date, u?.timezone)
                        // This flips ClinicApp's flag, which takes this screen out of composition;
                        // the empty string then clears the message.
                        onLoggedIn()
                        ""
                    } else r.msg ?: "Login failed"
                } catch (_: Exception) {
                    "Network error"
                }
            }
        }) { Text("Log in") }
        Text(msg, color = red)
    }
}

/**
 * Loads the dashboard once when it enters composition. It shows, in order of precedence, an expiry
 * warning, the figures with recent patients, or msg, which stays empty while the load runs.
 */
@Composable
fun Dashboard(selected: MutableState<Int>, onAuthLost: () -> Unit) {
    val ctx = LocalContext.current
    var r by remember { mutableStateOf<DashResp?>(null) }
    var msg by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        try {
            val x = ClinicApi.instance.dashboard(token = Session.token(ctx))
            // Only an explicit false counts as a refused token, and a null auth is treated as
            // accepted. On refusal the session is wiped and onAuthLost sends ClinicApp back to
            // login.
            if (x.auth == false) {
                Session.clear(ctx)
                onAuthLost()
            }
            // The reply is stored even after a refusal, because by then the flag flip is already
            // removing this screen.
            r = x
            msg = x.msg ?: ""
        } catch (_: Exception) {
            msg = "Network error"
        }
    }
    val d = r?.dashboard
    // Expiry takes precedence over the figures even if the reply also carries them. The date shown
    // is the reply's top-level expiry_date, not the dashboard's.
    if (r?.expired == true) Text("⚠ Subscription expired on ${niceDate(r?.expiry_date)}", color = red)
    else if (d != null) {
        listOf(
            "Today's patients" to "${d.today_patients}",
            "Today's collection" to money(d.today_collection),
            "Month's collection" to money(d.month_collection),
            "Total due" to "${money(d.total_due)} (${d.due_count})",
            "Total patients" to "${d.total_patients}",
            "WhatsApp credits" to "${d.wa_credits}",
            "Expiry date" to niceDate(d.expiry_date),
        ).forEach { (k, v) -> Text("$k: $v", color = ink) }
        Text("Recent patients", fontWeight = FontWeight.Bold)
        d.recent_patients?.forEach {
            // The sixth argument is derived as total minus due. For example, a total of 900 with
            // 500 due gives 400. The last field is left null.
            val item = PatientItem(it.id, it.name, it.mobile, it.date, it.total, it.total - it.due, it.due, null)
            // The card's tap action is built from the item and the shared selected state.
            AppCard(SelectPatientAction(item, selected)) { PatientRowContent(item)(this) }
        }
    } else Text(msg)
}
