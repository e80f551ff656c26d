/*
 * Wraps success, message and auth flags with an optional PatientFull record.
 */
package com.telmevio.clinic.net

data class DetailResp(
    val ok: Boolean, val msg: String?,
    val auth: Boolean?,
    val patient: PatientFull?
)
