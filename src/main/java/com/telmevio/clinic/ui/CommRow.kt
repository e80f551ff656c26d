/*
 * Pairs an agent with editable percentage and amount text values.
 */
package com.telmevio.clinic.ui

import com.telmevio.clinic.net.AgentOpt

/**
 * Both text fields are mutable, so equals and hashCode change after edits.
 */
data class CommRow(val agent: AgentOpt, var perc: String, var amount: String)
