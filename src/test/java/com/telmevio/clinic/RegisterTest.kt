/*
 * Fills the register form through the UI and checks what the stub received. That covers the chosen
 * tests, one commission row, the advance, and the prescription bytes uploaded afterwards. A second
 * test shows that the server's refusal of an incomplete form appears on screen.
 */
package com.telmevio.clinic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.ClinicStub
import java.io.File

/** The register form, with a commission row and a prescription sent through the queue. */
class RegisterTest : AppTest() {
    private fun openForm() {
        apiToken()
        logIn()
        // The dashboard's zero count confirms the login before the tab switch.
        waitText("Total patients: 0")
        click("Register")
        // Test chips appear only once the lookups have loaded.
        waitText("Lipid Profile")
    }

    @Test fun registerWithTestsCommissionAndPrescription() {
        openForm()
        type("Name", "Ravi Kumar")
        click("CBC")
        click("Lipid Profile")
        type("Discount", "50")
        type("Advance", "400")
        click("Dr. Mehta") // 10% of the total, 900
        waitText("90.00")
        // Writes three known bytes to a cache file, to compare with what the stub receives.
        val image = File(ctx.cacheDir, "rx.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click("Pick prescription")
        val activity = shadowOf(rule.activity)
        // Answers the GetContent request with the file's URI, as a picker app would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitText("Prescription picked")
        click("Register patient")
        // #1001 is the id the stub gives its first patient, and a total of 900 less the 400
        // advance leaves 500 due.
        waitText("✅ Registered #1001 · Total ₹900.00 · Due ₹500.00")
        val p = ClinicStub.patients.single()
        assertEquals(listOf("CBC", "Lipid Profile"), p.req.test_names)
        assertEquals(listOf(1) to listOf(90.0), p.req.commission_agent_ids to p.req.commission_amounts)
        assertEquals(400.0, p.paid, 0.0)
        // The upload runs after the register reply, so the test waits for it.
        rule.waitUntil(5000) { p.prescription != null }
        assertArrayEquals(byteArrayOf(1, 2, 3), p.prescription)
    }

    @Test fun formWithoutANameIsRefused() {
        openForm()
        click("CBC")
        click("Register patient")
        // The form still sends the request and shows the refusal that comes back.
        waitText("Name and at least one test are required")
    }
}
