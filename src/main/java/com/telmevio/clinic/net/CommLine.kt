/*
 * Describes one commission line: a nullable name and type, with non-null perc and amount values.
 */
package com.telmevio.clinic.net

data class CommLine(val name: String?, val type: String?, val perc: Double, val amount: Double)
