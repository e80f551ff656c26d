/*
 * Holds the dashboard reply. Gson fills each property from the JSON key with the same snake_case
 * name. An absent numeric key is left at zero, and an absent nullable key is left null.
 */
package com.telmevio.clinic.net

data class ClinicDash(
    val clinic_name: String?,
    val user_name: String?,
    val role: String?,
    val today_patients: Int,
    val today_collection: Double,
    val month_collection: Double,
    val total_due: Double,
    val due_count: Int,
    val total_patients: Int,
    val wa_credits: Int,
    val recent_patients: List<RecentPatient>?,
    val timezone: String?,
    val server_time_local: String?,
    val expiry_date: String?
)
