/*
 * Drives the patient list and detail screens through the UI, using patients registered straight
 * through the API. The list test covers paging, search and the Due filter. The detail test covers
 * the totals, a refused collection, an accepted collection, and the token page opened by Print
 * token.
 */
package com.telmevio.clinic

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The patients list, a patient's detail, collecting a payment and printing a token. */
class PatientsTest : AppTest() {
    @Test fun searchFilterAndLoadMore() {
        val token = apiToken()
        // Eleven unpaid patients at 100 each and one paid in full by an advance of 550 make
        // twelve, which is one more than a page of ten.
        repeat(11) { register(token, "Walk In $it", listOf(100.0)) }
        register(token, "Meena Das", listOf(550.0), advance = 550.0)
        logIn()
        waitText("Total patients: 12")
        click("Patients")
        // The fully paid patient shows as paid, and the others show ₹100 due.
        waitText("✅ Paid")
        waitText("Due ₹100.00")
        waitText("Walk In 2")
        waitGone("Walk In 0") // page one holds the ten newest
        click("Load more")
        waitText("Walk In 0")
        // Typing restarts the page-one load with the query. Clearing it and picking Due then lists
        // only patients who still owe money.
        type("Search name or mobile", "meena")
        waitGone("Walk In 2")
        waitText("Meena Das")
        rule.onNodeWithText("meena").performTextClearance()
        click("Due")
        waitText("Walk In 2")
        waitGone("Meena Das")
    }

    @Test fun detailCollectAndPrintToken() {
        val token = apiToken()
        // 950 in tests less a 50 discount gives 900, and 400 paid in advance leaves 500 due.
        register(token, "Ravi Kumar", listOf(300.0, 650.0), discount = 50.0, advance = 400.0)
        logIn()
        waitText("Ravi Kumar")
        click("Ravi Kumar")
        for (s in listOf("T300.0 · ₹300.00", "T650.0 · ₹650.00", "₹400.00 · Cash", "Sub total: ₹950.00", "Discount: ₹50.00",
            "Total: ₹900.00", "Paid: ₹400.00", "Due: ₹500.00")) waitText(s)
        click("Collect") // a blank amount goes out as 0
        waitText("Amount must be above 0")
        type("Amount", "200")
        click("UPI")
        click("Collect")
        // 200 by UPI takes the due from 500 to 300, and the refetched detail shows the new due and
        // the payment line.
        waitText("✅ Collected! New due: ₹300.00")
        waitText("Due: ₹300.00")
        waitText("₹200.00 · UPI")
        click("Print token")
        // Robolectric records started activities instead of launching them, so the VIEW intent can
        // be read back.
        val app = shadowOf(ctx as Application)
        rule.waitUntil(5000) { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Fetches the token page from the intent's URL and checks that it names the patient.
        val page = OkHttpClient().newCall(Request.Builder().url(intent.dataString!!).build()).execute().body!!.string()
        assertTrue(page, page.contains("Ravi Kumar"))
    }
}
