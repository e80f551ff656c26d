/*
 * Checks how the prescription queue treats an unknown patient, a lost session, overlapping passes
 * and a refused upload. Each case shows up as the pending count, an entry's retries, the stored
 * bytes or the stub's upload count.
 */
package com.telmevio.clinic.net

import android.content.Context
import com.telmevio.clinic.AppTest
import com.telmevio.clinic.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.ClinicStub

/** The queue's rules; a successful upload is seen in StartTest and RegisterTest. */
class PrescriptionQueueTest : AppTest() {
    @Test fun unknownPatientIsDroppedAtOnceAndALostTokenPausesThePass() {
        val token = apiToken()
        Session.save(ctx, token, "Asha Rao", "City Lab", "staff")
        // Patient 4242 was never registered, so the server refuses the upload.
        PrescriptionQueue.enqueue(ctx, 4242, byteArrayOf(1), "rx.png")
        rule.waitUntil(5000) { PrescriptionQueue.pendingCount(ctx) == 0 } // a retry would keep it queued

        val id = register(token, "Ravi Kumar", listOf(300.0))
        // A token the stub does not know makes the pass fail for lack of a session.
        Session.save(ctx, "lost", "Asha Rao", "City Lab", "staff")
        PrescriptionQueue.enqueue(ctx, id, byteArrayOf(1), "rx.png")
        PrescriptionQueue::class.java.getDeclaredMethod("uploadPending", Context::class.java)
            .apply { isAccessible = true }.invoke(PrescriptionQueue, ctx) // one whole pass, here
        // The lost session leaves the retry count at zero, and nothing is stored.
        assertEquals(0, PrescriptionQueue.all(ctx).single().retries)
        assertNull(ClinicStub.patients.single().prescription)
    }

    @Test fun overlappingPassesUploadOnceAndARefusalCostsARetry() {
        val token = apiToken()
        Session.save(ctx, token, "Asha Rao", "City Lab", "staff")
        val id = register(token, "Ravi Kumar", listOf(300.0))
        PrescriptionQueue.enqueue(ctx, id, byteArrayOf(1), "rx.png")
        // uploadAll runs alongside any pass that enqueue may have started, and the stub must still
        // count a single upload.
        PrescriptionQueue.uploadAll(ctx)
        rule.waitUntil(5000) { PrescriptionQueue.pendingCount(ctx) == 0 }
        Thread.sleep(500)
        assertEquals(1, ClinicStub.uploads)

        PrescriptionQueue.enqueue(ctx, id, byteArrayOf(), "rx.png") // refused, and not for a lost session
        rule.waitUntil(5000) { PrescriptionQueue.all(ctx).single().retries == 1 }
    }
}
