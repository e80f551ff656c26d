/*
 * Starts the app logged out, then with a saved session, and checks the dashboard and the
 * prescription queue. An upload queued before any token exists stays pending. After the recreate,
 * the test waits for the queue to empty and for the stub to hold the bytes.
 */
package com.telmevio.clinic

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.telmevio.clinic.net.PrescriptionQueue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.ClinicStub

/** The start example (see README): MainActivity against the stand-in, printing what the screen shows. */
class StartTest : AppTest() {
    @Test fun startShowsLoginThenWithATokenTheDashboardAndRetriesTheQueue() {
        waitText("Log in")
        // Dumps the semantics tree to the test output.
        println(rule.onRoot().printToString())
        val token = apiToken()
        val id = register(token, "Ravi Kumar", listOf(300.0))
        PrescriptionQueue.enqueue(ctx, id, byteArrayOf(7, 8, 9), "rx.jpg") // no token saved yet: it waits
        Thread.sleep(500)
        assertEquals(1, PrescriptionQueue.pendingCount(ctx))
        // Saving a session and recreating the activity makes the app start logged in.
        Session.save(ctx, token, "Asha Rao", "City Lab", "staff")
        rule.activityRule.scenario.recreate()
        waitText("Today's patients: 1")
        rule.waitUntil(5000) { PrescriptionQueue.pendingCount(ctx) == 0 }
        assertArrayEquals(byteArrayOf(7, 8, 9), ClinicStub.patients.single().prescription)
        println(rule.onRoot().printToString())
    }
}
