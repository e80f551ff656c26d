/*
 * Holds a user's role, clinic, permissions and expiry details, each of which may be null.
 */
package com.telmevio.clinic.net

data class UserInfo(
    val role: String?,
    val name: String?,
    val clinic_name: String?,
    val permissions: List<String>?,
    val expiry_date: String?,
    val days_left: Int?,
    val timezone: String?
)
