/*
 * Submits a payment for one patient using the amount and method held in Compose state, then
 * reports the outcome through collectMsgState. Success clears the amount field and bumps the
 * reload counter. A rejected call shows the server message, and any exception shows a network
 * error.
 */
package com.telmevio.clinic.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmevio.clinic.Session
import com.telmevio.clinic.net.ClinicApi
import kotlinx.coroutines.CoroutineScope

internal class CollectPaymentLambda(
    private val ctx: Context,
    private val patientId: Int,
    private val collectAmtState: MutableState<String>,
    private val collectMethodState: MutableState<String>,
    private val collectMsgState: MutableState<String>,
    private val reloadState: MutableIntState,
    private val busyState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Amount text that does not parse, such as "12a" or an empty field, is sent as 0.0.
            val r = ClinicApi.instance.collectPayment(
                token = Session.token(ctx),
                patientId = patientId,
                amount = collectAmtState.value.toDoubleOrNull() ?: 0.0,
                method = collectMethodState.value,
            )
            if (r.ok) {
                collectMsgState.value = "✅ Collected! New due: ${money(r.due ?: 0.0)}"
                collectAmtState.value = ""
                reloadState.intValue = reloadState.intValue + 1
            } else {
                collectMsgState.value = r.msg ?: "Failed"
            }
        } catch (_: Exception) {
            collectMsgState.value = "Network error"
        }
        // Runs after success, rejection and exception alike, because the catch swallows every
        // Exception.
        busyState.value = false
    }
}
