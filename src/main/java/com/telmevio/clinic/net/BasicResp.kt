/*
 * Holds a generic reply with an ok flag, an optional msg and an optional auth flag.
 */
package com.telmevio.clinic.net

data class BasicResp(
    val ok: Boolean,
    val msg: String?,
    val auth: Boolean?,
)
