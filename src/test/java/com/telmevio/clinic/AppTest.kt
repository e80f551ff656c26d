/*
 * Base class for the UI tests. Each test starts from ClinicStub.reset() and a fresh MainActivity.
 * Helpers wait for text, type into labelled fields and click. Others log in or register patients
 * straight through ClinicApi, skipping the screens. Server-facing helpers block with runBlocking
 * and fail the test through !! when the server refuses.
 */
package com.telmevio.clinic

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmevio.clinic.net.ClinicApi
import com.telmevio.clinic.net.RegisterReq
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ClinicStub
import java.time.LocalDate

/** MainActivity against a fresh stand-in server (stubs/), which is started before the activity. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0) val stub = object : ExternalResource() { override fun before() = ClinicStub.reset() }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Matches by substring across all nodes, so a line such as "Due: ₹500.00" is found inside
     * longer text.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 5000 ms and throws if the text never appears.
     */
    fun waitText(text: String) = rule.waitUntil(5000) { shown(text) }
    fun waitGone(text: String) = rule.waitUntil(5000) { !shown(text) }
    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** A test's own call pays the clinic up; then a token straight from the server. */
    fun apiToken(): String {
        // Pays the clinic up for 30 days before logging in. Without this the stub refuses the
        // login as expired, which StaffTest checks.
        ClinicStub.paidUntil = LocalDate.now().plusDays(30)
        // token!! turns a refused login into a test failure.
        return runBlocking { ClinicApi.instance.login(username = "reception", password = "lab123").token!! }
    }

    /**
     * Fills the on-screen form. With a wrong password the server's refusal appears instead of the
     * dashboard.
     */
    fun logIn(password: String = "lab123") {
        type("Username", "reception"); type("Password", password); click("Log in")
    }

    /**
     * Test names are T followed by the price, so 300.0 becomes T300.0, which the detail test looks
     * for.
     */
    fun register(token: String, name: String, prices: List<Double>, discount: Double = 0.0, advance: Double = 0.0) = runBlocking {
        ClinicApi.instance.registerPatient(RegisterReq(token = token, title = "Mr", name = name, gender = "Male", age = "40",
            age_type = "Years", mobile = "9876543210", address = "", doctor_name = "", test_names = prices.map { "T$it" },
            test_prices = prices, discount_amount = discount, advance_payment = advance, payment_method = "Cash",
            commission_agent_ids = emptyList(), commission_percs = emptyList(), commission_amounts = emptyList())).patient_id!!
    }
}
