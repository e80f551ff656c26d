/*
 * Holds one agent option with an id, an optional name and type, and perc.
 */
package com.telmevio.clinic.net

data class AgentOpt(
    val id: Int,
    val name: String?,
    val type: String?,
    val perc: Double,
)
