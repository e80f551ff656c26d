/*
 * Summary row for one patient: contact, date, amounts and report, without line-item lists.
 */
package com.telmevio.clinic.net

data class PatientItem(
    val id: Int,
    val name: String?,
    val mobile: String?,
    val date: String?,
    val total: Double,
    val paid: Double,
    val due: Double,
    val report: String?
)
