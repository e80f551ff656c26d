/*
 * Pairs success and message with an optional token, UserInfo, expired flag and expiry_date text.
 */
package com.telmevio.clinic.net

data class LoginResp(
    val ok: Boolean, val msg: String?,
    val token: String?,
    val user: UserInfo?,
    val expired: Boolean?,
    val expiry_date: String?
)
