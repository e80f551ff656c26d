/*
 * Bundles success, message and auth flags with a nullable v, expiry state and ClinicDash
 * dashboard.
 */
package com.telmevio.clinic.net

data class DashResp(
    val ok: Boolean, val msg: String?,
    val auth: Boolean?,
    val v: Int?, val expired: Boolean?, val expiry_date: String?,
    val dashboard: ClinicDash?
)
