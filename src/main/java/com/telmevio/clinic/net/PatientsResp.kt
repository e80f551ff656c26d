/*
 * Wraps one page of patient summaries with status, message, auth and has_more flags.
 */
package com.telmevio.clinic.net

data class PatientsResp(
    val ok: Boolean,
    val msg: String?,
    val auth: Boolean?,

    val patients: List<PatientItem>?,

    val page: Int?,
    val has_more: Boolean?
)
