/*
 * Groups optional LabTest and AgentOpt lists and a commission_base string with success, message
 * and auth fields.
 */
package com.telmevio.clinic.net

data class LookupsResp(
    val ok: Boolean, val msg: String?,
    val auth: Boolean?,
    val tests: List<LabTest>?, val agents: List<AgentOpt>?,
    val commission_base: String?
)
