/*
 * Upload result: a required success flag, with message, auth flag and path all nullable.
 */
package com.telmevio.clinic.net

data class UploadPrescResp(
    val ok: Boolean,
    val msg: String?,
    val auth: Boolean?,
    val path: String?
)
