/*
 * Holds one patient's complete record: details, billing figures, report and optional lists of
 * tests, payments and commissions.
 */
package com.telmevio.clinic.net

data class PatientFull(
    val id: Int,
    val name: String?,
    val mobile: String?,
    val gender: String?,
    val age: String?,
    val address: String?,
    val date: String?,
    val doctor: String?,
    val sub_total: Double,
    val discount: Double,
    val total: Double,
    val paid: Double,
    val due: Double,
    val report: String?,
    val tests: List<TestLine>?,
    val payments: List<PayLine>?,
    val commissions: List<CommLine>?
)
