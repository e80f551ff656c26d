/*
 * Reports a success flag plus a nullable expired flag, message, expiry_date text and auth flag.
 */
package com.telmevio.clinic.net

data class ExpiredResp(val ok: Boolean, val expired: Boolean?, val msg: String?, val expiry_date: String?, val auth: Boolean?)
