/*
 * Holds a registration result: a required ok flag, with message, auth, patient_id, total and due
 * all nullable.
 */
package com.telmevio.clinic.net

data class RegisterResp(
    val ok: Boolean,
    val msg: String?,
    val auth: Boolean?,
    val patient_id: Int?,
    val total: Double?,
    val due: Double?
)
