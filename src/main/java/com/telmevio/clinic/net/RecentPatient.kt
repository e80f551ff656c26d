/*
 * Holds a patient id, total and due amounts, and a name, mobile and date that may be null.
 */
package com.telmevio.clinic.net

data class RecentPatient(
    val id: Int,
    val name: String?,
    val mobile: String?,
    val date: String?,
    val total: Double,
    val due: Double
)
