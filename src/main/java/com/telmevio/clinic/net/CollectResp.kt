/*
 * Holds a reply's success flag, optional message and auth flag, plus nullable paid and due
 * amounts.
 */
package com.telmevio.clinic.net

data class CollectResp(
    val ok: Boolean, val msg: String?,
    val auth: Boolean?,
    val paid: Double?, val due: Double?
)
